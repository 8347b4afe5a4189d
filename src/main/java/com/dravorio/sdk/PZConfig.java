/*
 * Plain holder for SDK settings with getters and setters; booleans start false and strings null
 * until a setter runs.
 */
package com.dravorio.sdk;

/**
 * SDK配置, SDKInit 时从渠道配置填入
 */
public class PZConfig {

    private boolean debug;
    private String gameId;
    private String gameSecret;
    /**
     * Defaults to false, so offline play stays off unless a setter turns it on.
     */
    private boolean offlineEnable;
    private String callbackId;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    /**
     * 支付回调 id: 玩家所在服务器 id, 或渠道默认值
     */
    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
}
