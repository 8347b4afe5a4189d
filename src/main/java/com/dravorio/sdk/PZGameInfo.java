/*
 * Game details the game fills in for setGameInfo. Every field starts as an empty string rather
 * than null, so readers need no null check unless a setter is given null.
 */
package com.dravorio.sdk;

/**
 * 游戏信息，由游戏填写
 */
public class PZGameInfo {

    private String gameLanguage = "";   // 游戏语言
    private String gameVersion = "";    // 游戏版本
    private String resVersion = "";     // 游戏资源版本

    public String getGameLanguage() {
        return gameLanguage;
    }

    public void setGameLanguage(String gameLanguage) {
        this.gameLanguage = gameLanguage;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }
}
