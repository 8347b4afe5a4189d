/*
 * Callback through which a third-party sign-in reports its outcome.
 */
package com.dravorio.sdk.social;

/**
 * 第三方授权结果：code 0 为成功并带有用户，其余为平台错误码，用户为 null
 */
public interface PZSocialAuthListener {
    void onAuthFinish(int code, String message, PZSocialUser userInfo);
}
