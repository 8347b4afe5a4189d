/*
 * Holds the account preference keys and builds every passport endpoint URL from one base: the
 * configured account URL if set, otherwise the channel's passport URL, otherwise a built-in host
 * chosen by the channel environment. Each URL constant calls getAccountBaseUrl once when the class
 * is initialised, so changes to the inputs after that do not reach those constants.
 */
package com.dravorio.sdk.account;

import android.text.TextUtils;

import com.dravorio.sdk.utils.PZChannelConfig;

public class Constants {

    /**
     * Name of the private preferences file. AccountProcess.autoLogin reads the last login type
     * from it under PZ_ACCOUNT_TYPE.
     */
    public static final String PZ_ACCOUNT_PREFS = "com.dravorio.sdk.account";
    public static final String PZ_ACCOUNT_TYPE = "type";

    /**
     * API path appended to whichever base host is chosen.
     */
    private static final String path = "/api/v2";

    private static final String accountBaseDevUrl = "http://dev-passport.puzzleplusgames.net:8080";
    private static final String accountBaseTestUrl = "https://test-passport.puzzleplusgames.net";
    private static final String accountBaseUrl = "https://passport.puzzleplusgames.net";
    /**
     * When non-empty, this takes priority over the channel's passport URL.
     */
    public static String accountConfigUrl;
    /**
     * Filled as a side effect of getAccountBaseUrl, and only when a base URL string is found. It
     * keeps every comma-separated host.
     */
    public static String[] accountBaseUrlList;
    /**
     * Example: "h1,h2" splits into two hosts and gives "h1/api/v2", while "h1" gives "h1/api/v2".
     */
    private static String getAccountBaseUrl() {

        String url;
        if (!TextUtils.isEmpty(accountConfigUrl)) {
            url = accountConfigUrl;
        } else {
            url = PZChannelConfig.getInstance().getPassportUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            accountBaseUrlList = url.split(",");
            if (accountBaseUrlList.length > 1) {
                return accountBaseUrlList[0] + path;
            } else {
                return url + path;
            }
        }

        // Used only when no URL string is configured. Env 1 selects the test host, 2 the dev host,
        // 0 the production host, and any other value returns null.
        switch (PZChannelConfig.getInstance().getEnv()) {
            case 1:
                return accountBaseTestUrl + path;

            case 2:
                return accountBaseDevUrl + path;

            case 0:
                return accountBaseUrl + path;

                default:
                    return null;
        }
    }

    /**
     * Each constant recomputes the base by calling getAccountBaseUrl again, once, during class
     * initialisation.
     */
    public static final String checkNetworkState = getAccountBaseUrl() + "/get_response_time";

    public static final String historyPaidUrl = getAccountBaseUrl() + "/get_pay_infos";
    //获取帐号
    public static final String accountAcquireUrl = getAccountBaseUrl() + "/get_client_uuid";
    //普通登录
    public static final String accountLoginUrl = getAccountBaseUrl() + "/login";

    public static final String accountNewAccountUrl = getAccountBaseUrl() + "/new_account";
    //切换帐号
    public static final String accountSwitchAccountUrl = getAccountBaseUrl() + "/switch";
    //帐号绑定
    public static final String accountBindUrl = getAccountBaseUrl() + "/bind";
    //解绑
    public static final String accountUnbindUrl = getAccountBaseUrl() + "/unbind";
    //第三方帐号登录
    public static final String accountSocialLoginUrl = getAccountBaseUrl() + "/social_login";

    public static final String accountSocialLoginNotAutoBindUrl = getAccountBaseUrl() + "/social_login_not_bind";
    //更新账号绑定
    public static final String accountUpdateBindUrl = getAccountBaseUrl() + "/update_bind";

    public static final String sessionKeyLoginUrl = getAccountBaseUrl() + "/session_login";

    public static final String ACCOUNT_REGISTER_URL = getAccountBaseUrl() + "/register_directly";

    public static final String ACCOUNT_LOGIN_URL = getAccountBaseUrl() + "/login_directly";

    public static final String ACCOUNT_BIND_PHONE_URL = getAccountBaseUrl() + "/user/ptuser/phone/binding";

    public static final String ACCOUNT_GET_CODE_URL = getAccountBaseUrl() + "/send_captcha";

    public static final String ACCOUNT_RESET_PASSWORD_URL = getAccountBaseUrl() + "/find_password";


}
