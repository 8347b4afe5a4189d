/*
 * Mutable record of the current game role, server and session; every field starts as an empty
 * string, so readers see no null before the first update.
 */
package com.obterex.sdk.fpx.core.data;

public class FPXGameData
{
    public String roleId     = "";
    public String roleName   = "";
    public String roleLevel  = "";
    public String createTimeTs  = "";
    public String vipLevel   = "";
    public String serverId   = "";
    public String serverName = "";
    public String sessionId  = "";

    /**
     * All eight fields are copied, empty values included, so a partly filled argument blanks
     * existing values; a null argument throws.
     */
    void update(FPXGameData gameData)
    {
        roleId = gameData.roleId;
        roleName = gameData.roleName;
        roleLevel = gameData.roleLevel;
        createTimeTs = gameData.createTimeTs;
        vipLevel = gameData.vipLevel;
        serverId = gameData.serverId;
        serverName = gameData.serverName;
        sessionId = gameData.sessionId;
    }
}
