/*
 * Role details the game passes to enterGame when a player enters. The string fields start empty
 * rather than null. createTime is a long that stays 0 until it is set, and the code fixes no unit
 * for it.
 */
package com.dravorio.sdk;

/**
 * 游戏角色信息，由游戏在进入游戏时填写
 */
public class PZPlayer {

    private String playerId = "";       // 角色id
    private String playerName = "";     // 角色名
    private long createTime;            // 角色创建时间
    private String serverId = "";       // 服务器id
    /**
     * level and vipLevel are strings, so a numeric level has to be turned into text by the caller.
     */
    private String level = "";          // 等级
    private String vipLevel = "";       // vip等级

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
