/*
 * Holds player and server ids; update merges each field on its own, so an other with playerId "p2"
 * and a null serverId changes only playerId.
 */
package com.obterex.sdk.core.info;

/**
 * Player data the host hands to FPInfo; update merges the non-null fields of another instance.
 */
public final class FPPlayerInfo {
    public String playerId;
    public String serverId;

    public void update(FPPlayerInfo other) {
        if (other == null) return;
        if (other.playerId != null) playerId = other.playerId;
        if (other.serverId != null) serverId = other.serverId;
    }
}
