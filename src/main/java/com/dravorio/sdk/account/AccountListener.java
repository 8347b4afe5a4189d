/*
 * Callback for login and account switch; both report a code, a message and a user.
 */
package com.dravorio.sdk.account;

/**
 * Login and switch results. A failed request gives a non-zero code and, mostly, a null user.
 */
public interface AccountListener {

    void onLoginFinish(int code, String msg, PZUserInfo userInfo);

    void onSwitchAccountFinish(int code, String msg, PZUserInfo userInfo);
}
