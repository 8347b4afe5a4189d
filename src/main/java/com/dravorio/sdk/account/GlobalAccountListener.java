/*
 * Extends the login callbacks with bind, unbind and reset results, each carrying a code, a message
 * and a user.
 */
package com.dravorio.sdk.account;

/**
 * The account listener PZAccount.init keeps: adds the bind, unbind and new-account results.
 */
public interface GlobalAccountListener extends AccountListener {

    void onBindFinish(int code, String msg, PZUserInfo userInfo);

    void onUnbindFinish(int code, String msg, PZUserInfo userInfo);

    void onResetFinish(int code, String msg, PZUserInfo userInfo);
}
