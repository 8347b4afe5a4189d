/*
 * Mutable record of the logged-in user's identifiers, ticket and login data.
 */
package com.obterex.sdk.fpx.core.data;

public class FPXUserData
{
    public String userId;
    public long userIdCreateTs;
    public String accountId;
    public String ticket;
    public String loginData;

    /**
     * Copies four fields; userIdCreateTs keeps its current value.
     */
    void update(FPXUserData userData)
    {
        accountId = userData.accountId;
        userId = userData.userId;
        ticket = userData.ticket;
        loginData = userData.loginData;
    }
}
