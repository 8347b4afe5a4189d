/*
 * Extends the login callbacks with account init and exit results, each a code with a message.
 */
package com.dravorio.sdk.account;

/**
 * Account init and exit results; PZSDKListener forwards the first to onSDKInitFinish.
 */
public interface ChinaAccountListener extends AccountListener {

    void onAccountInitFinish(int code, String msg);

    void onExitFinish(int code, String msg);
}
