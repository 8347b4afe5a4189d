/*
 * Holds the user id; a null incoming instance, or a null id in it, leaves the current id
 * unchanged.
 */
package com.obterex.sdk.core.info;

/**
 * User data the host hands to FPInfo; update merges the non-null fields of another instance.
 */
public final class FPUserInfo {
    public String userId;

    public void update(FPUserInfo other) {
        if (other == null) return;
        if (other.userId != null) userId = other.userId;
    }
}
