/*
 * Holds the game id; update takes another instance's id only when non-null, so partial updates
 * never clear it.
 */
package com.obterex.sdk.core.info;

/**
 * Game data the host hands to FPInfo; update merges the non-null fields of another instance.
 */
public final class FPGameInfo {
    public String gameId;

    public void update(FPGameInfo other) {
        if (other == null) return;
        if (other.gameId != null) gameId = other.gameId;
    }
}
