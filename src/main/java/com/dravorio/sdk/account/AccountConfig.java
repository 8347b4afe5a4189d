/*
 * Holds account settings with getters and setters. Every field starts null or false, so a setter
 * that is never called leaves offline login, debug and friends off.
 */
package com.dravorio.sdk.account;

/**
 * Account settings that PZPlatform copies from the channel config before PZAccount.init.
 */
public class AccountConfig {

    private String gameId;

    private String gameSecret;

    private boolean offlineEnable;

    private boolean debug;

    private boolean needFriends;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * gameSecret has a setter only, so code outside the class cannot read it back through this
     * type.
     */
    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isNeedFriends() {
        return needFriends;
    }

    public void setNeedFriends(boolean needFriends) {
        this.needFriends = needFriends;
    }
}
