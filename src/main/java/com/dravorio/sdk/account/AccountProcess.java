/*
 * Runs the account flows behind PZAccount: login by saved session, guest, device id or social
 * platform; switching, binding, rebinding and unbinding social accounts; and the email flows. Each
 * social flow first checks the network and, where needed, the login state. It then starts the
 * platform helper's sign-in with a callback. A successful callback hands the social user to the
 * matching AccountRequest call, and a failed one goes to the listener and to PZMonitor. All server
 * work uses the one AccountRequest created in initialize, so initialize must run before any flow.
 */
package com.dravorio.sdk.account;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.PZType.PZLoginType;
import com.dravorio.sdk.analyze.PZMonitor;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.Utils;
import com.dravorio.sdk.vk.PZVKHelper;

import java.util.Locale;

public class AccountProcess {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile AccountProcess _instance;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static AccountProcess getInstance() {
        if (_instance == null) {
            synchronized (AccountProcess.class) {
                if (_instance == null) {
                    _instance = new AccountProcess();
                }
            }
        }
        return _instance;
    }

    /**
     * Null until initialize runs. Every flow that reaches the server dereferences it.
     */
    private AccountRequest mAccountRequest;
    /**
     * Copied from config.isDebug() on each initialize.
     */
    private boolean isSandbox;

    /**
     * Synchronized on the singleton. A second call replaces the request object with one built from
     * the new config.
     */
    synchronized void initialize(AccountConfig config) {
        isSandbox = config.isDebug();

        mAccountRequest = new AccountRequest(config);
    }

    /**
     * Codes not listed here (UI, Line, email and others) do nothing and never call the listener.
     * Social codes are also dropped silently when Utils.isSupported rejects them.
     */
    void handleLogin(Activity activity, @PZLoginType int type, AccountListener listener) {
        switch (type) {
            case PZType.TYPE_AUTO:
                session_key_login(activity, listener);
                break;

            case PZType.TYPE_GUEST:
                guestLogin(activity, listener);
                break;

            case PZType.TYPE_FACEBOOK:
            case PZType.TYPE_TWITTER:
            case PZType.TYPE_VK:
            case PZType.TYPE_GOOGLE:
                if (Utils.isSupported(type)) {
                    socialLogin(activity, type, listener);
                }
                break;
        }
    }

    /**
     * Falls back to autoLogin when no local user is stored, or when the stored session key or user
     * id is empty. Only a complete pair goes to the session-key request.
     */
    void session_key_login(Activity activity, AccountListener listener) {
        PZUserInfo userInfo = AccountRequest.readLocalUserInfo(activity);

        if (userInfo == null) {
            autoLogin(activity, listener);
            return;
        }

        String sessionKey = userInfo.getSessionKey();
        String userId = userInfo.getUserId();
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(userId)) {
            autoLogin(activity, listener);
            return;
        }

        mAccountRequest.doSessionKeyLogin(activity, sessionKey, userId, listener);
    }

    /**
     * The caller's platform uid is sent as is. guestLogin reuses this request with an empty uid.
     */
    void deviceLogin(Activity activity, String platformUid, AccountListener listener) {
        mAccountRequest.doLogin(activity, platformUid, listener);
    }

    private void guestLogin(Activity activity, AccountListener listener) {
        mAccountRequest.doLogin(activity, "", listener);
    }

    /**
     * Reads the last login type from the private account preferences and dispatches it again
     * through handleLogin. Example: on a fresh install no type is stored, so TYPE_GUEST (1) is
     * used and a guest login follows.
     */
    void autoLogin(Activity activity, AccountListener listener) {
        SharedPreferences preferences = activity.getSharedPreferences(
                Constants.PZ_ACCOUNT_PREFS, MODE_PRIVATE);
        int type = preferences.getInt(Constants.PZ_ACCOUNT_TYPE, PZType.TYPE_GUEST);

        handleLogin(activity, type, listener);
    }

    /**
     * When offline, this skips the platform sign-in and lets AccountRequest handle an offline
     * login instead.
     */
    private void socialLogin(Activity activity, int socialType, AccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available, socialLogin.");
            mAccountRequest.handleOfflineLogin(activity, listener);
            return;
        }
        // On a failed sign-in this callback clears PZAccount.mDisposed, because PZAccount.login
        // ignores new requests while that flag is set.
        PZSocialAuthListener authListener = (code, errorMessage, userInfo) -> {
            if (code == 0 && userInfo != null) {
                mAccountRequest.socialLoginExecute(activity, socialType, userInfo, listener);
            } else {
                if (listener != null) {
                    listener.onLoginFinish(code, errorMessage, null);
                }
                PZAccount.mDisposed = false;

                handleSocialAuthMonitor(code, errorMessage, socialType);
            }
        };
        // handleLogin only sends Facebook, Twitter, Google and VK here. UI, Line and email return
        // without calling the listener. Twitter uses acquireUserInfo where the others call login.
        switch (socialType) {
            case PZType.TYPE_UI:
            case PZType.TYPE_LINE:
            case PZType.TYPE_EMAIL:
                return;

            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().login(activity, authListener);
                break;

            case PZType.TYPE_TWITTER:
                PZTwitterHelper.getInstance().acquireUserInfo(activity, authListener);
                break;

            case PZType.TYPE_GOOGLE:
                PZGoogleHelper.getInstance().login(activity, authListener);
                break;

            case PZType.TYPE_VK:
                PZVKHelper.getInstance().login(activity, authListener);
                break;

            default:
                Logger.w("Only support facebook,google,vk and twitter social login !!");
                break;
        }
    }

    void resetAccount(Activity activity, String clientUuid, GlobalAccountListener listener) {
        mAccountRequest.resetAccountExecute(activity, clientUuid, listener);
    }

    /**
     * Offline gives code 10000 through the listener. An unsupported type returns with no callback
     * at all.
     */
    void switchAccount(Activity activity, int socialType, boolean reuseSession,
                       GlobalAccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            listener.onSwitchAccountFinish(10000,
                    "Net is not available!" + "Please try later.", null);
            return;
        }

        if (!Utils.isSupported(socialType)) {
            return;
        }
        // Unlike the login callback, this does not touch PZAccount.mDisposed.
        PZSocialAuthListener authListener = (code, errorMessage, userInfo) -> {
            if (code == 0 && userInfo != null) {
                mAccountRequest.switchAccountExecute(activity, socialType, userInfo, listener);
            } else {
                if (listener != null) {
                    listener.onSwitchAccountFinish(code, errorMessage, null);
                }
                handleSocialAuthMonitor(code, errorMessage, socialType);
            }
        };

        // Auto, guest, UI and email are not switch targets, so they fall out of the switch without
        // starting any sign-in.
        switch (socialType) {
            case PZType.TYPE_EMAIL:
            case PZType.TYPE_AUTO:
            case PZType.TYPE_GUEST:
            case PZType.TYPE_UI:
                break;

            // With reuseSession true, the current Facebook session is reused. Otherwise the session
            // is logged out first, so the login flow starts signed out. The other platforms follow
            // the same rule.
            case PZType.TYPE_FACEBOOK:
                if (reuseSession) {
                    PZFacebookHelper.getInstance().acquireUserInfo(activity, authListener);
                } else {
                    PZFacebookHelper.getInstance().logout();
                    PZFacebookHelper.getInstance().login(activity, authListener);
                }
                break;

            // Google, VK and Twitter follow the same pattern. They log out only when the session
            // is not reused, and then make the same sign-in call either way.
            case PZType.TYPE_GOOGLE:
                if (!reuseSession) {
                    PZGoogleHelper.getInstance().logout(activity);
                }
                PZGoogleHelper.getInstance().login(activity, authListener);
                break;

            case PZType.TYPE_VK:
                if (!reuseSession) {
                    PZVKHelper.getInstance().logout();
                }
                PZVKHelper.getInstance().login(activity, authListener);
                break;

            case PZType.TYPE_TWITTER:
                if (!reuseSession) {
                    PZTwitterHelper.getInstance().logout();
                }
                PZTwitterHelper.getInstance().acquireUserInfo(activity, authListener);
                break;

            default:
                Logger.w("Only support switch facebook,google vk or twitter!");
                break;
        }
    }

    /**
     * Requires both network (10000) and a logged-in user (21001) before any platform sign-in
     * starts, because binding attaches the social account to the current user.
     */
    void bindAccount(Activity activity, int socialType, boolean reuseSession,
                     GlobalAccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            listener.onBindFinish(10000,
                    "Net is not available!" + "Please try later.", null);
            return;
        }

        if (!PZAccount.getInstance().isLogin()) {
            if (listener != null) {
                listener.onBindFinish(21001,
                        "User not logged in !", null);
            }
            return;
        }

        if (!Utils.isSupported(socialType)) {
            return;
        }
        PZSocialAuthListener authListener = (code, errorMessage, userInfo) -> {
            if (code == 0 && userInfo != null) {
                mAccountRequest.bindAccountExecute(activity, socialType, userInfo, listener);
            } else {
                if (listener != null) {
                    listener.onBindFinish(code, errorMessage, null);
                }
                handleSocialAuthMonitor(code, errorMessage, socialType);
            }
        };

        // Dispatch matches switchAccount. A fresh sign-in is forced only when reuseSession is
        // false.
        switch (socialType) {
            case PZType.TYPE_EMAIL:
            case PZType.TYPE_UI:
            case PZType.TYPE_LINE:
                break;

            case PZType.TYPE_FACEBOOK:
                if (reuseSession) {
                    PZFacebookHelper.getInstance().acquireUserInfo(activity, authListener);
                } else {
                    PZFacebookHelper.getInstance().logout();
                    PZFacebookHelper.getInstance().login(activity, authListener);
                }
                break;

            case PZType.TYPE_GOOGLE:
                if (!reuseSession) {
                    PZGoogleHelper.getInstance().logout(activity);
                }
                PZGoogleHelper.getInstance().login(activity, authListener);
                break;

            case PZType.TYPE_VK:
                if (!reuseSession) {
                    PZVKHelper.getInstance().logout();
                }
                PZVKHelper.getInstance().login(activity, authListener);
                break;

            case PZType.TYPE_TWITTER:
                if (!reuseSession) {
                    PZTwitterHelper.getInstance().logout();
                }
                PZTwitterHelper.getInstance().acquireUserInfo(activity, authListener);
                break;

            default:
                Logger.w("Only support bind facebook google vk and twitter!");
                break;
        }
    }

    /**
     * Same checks as bindAccount, but no platform is logged out first. The existing platform
     * session is always reused, and the result goes to executeUpdateBind.
     */
    void updateBind(Activity activity, int socialType, GlobalAccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            listener.onBindFinish(10000,
                    "Net is not available!" + "Please try later.", null);
            return;
        }

        if (!PZAccount.getInstance().isLogin()) {
            if (listener != null) {
                listener.onBindFinish(21001,
                        "User not logged in !", null);
            }
            return;
        }

        if (!Utils.isSupported(socialType)) {
            return;
        }
        PZSocialAuthListener authListener = (code, errorMessage, userInfo) -> {
            if (code == 0 && userInfo != null) {
                mAccountRequest.executeUpdateBind(activity, socialType, userInfo, listener);
            } else {
                if (listener != null) {
                    listener.onBindFinish(code, errorMessage, null);
                }
                handleSocialAuthMonitor(code, errorMessage, socialType);
            }
        };

        switch (socialType) {
            case PZType.TYPE_EMAIL:
            case PZType.TYPE_UI:
            case PZType.TYPE_LINE:
                break;

            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().acquireUserInfo(activity, authListener);
                break;

            case PZType.TYPE_GOOGLE:
                PZGoogleHelper.getInstance().login(activity, authListener);
                break;

            case PZType.TYPE_VK:
                PZVKHelper.getInstance().login(activity, authListener);
                break;

            case PZType.TYPE_TWITTER:
                PZTwitterHelper.getInstance().acquireUserInfo(activity, authListener);
                break;

            default:
                Logger.w("Only support bind facebook,Google and twitter!");
                break;
        }
    }

    /**
     * Every platform is logged out and then signed in again, so the user has to prove they own the
     * account being unbound.
     */
    void unbindAccount(Activity activity, int socialType, GlobalAccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            listener.onUnbindFinish(10000,
                    "Net is not available!" + "Please try later.", null);
            return;
        }

        if (!Utils.isSupported(socialType)) {
            return;
        }
        PZSocialAuthListener authListener = (code, errorMessage, userInfo) -> {
            if (code == 0 && userInfo != null) {
                // Compares the newly signed-in social id with the one bound to the current user.
                // Example: bound Facebook id "A" and sign-in as "B" gives 20019, and no request is
                // sent.
                PZSocialUser socialUser = AccountRequest.getCurrentUserInfo().getBindInfo(socialType);
                if (socialUser != null) {
                    if (!socialUser.id.equals(userInfo.id)) {
                        listener.onUnbindFinish(20019,
                                "unbind social account do not match" + " with current social account", null);
                    } else {
                        mAccountRequest.unbindAccountExecute(activity, socialType, userInfo, listener);
                    }
                } else {
                    Logger.i(String.format(Locale.ENGLISH, "%s unbind userInfo message not found!", PZType.PZPlugin.getName(socialType)));
                    // No bind record for this platform on the current user means nothing can be
                    // unbound, so a platform-specific error is sent.
                    handleUserNotBind(socialType, listener);
                }
            } else {
                if (listener != null) {
                    listener.onUnbindFinish(code, errorMessage, null);
                }
                handleSocialAuthMonitor(code, errorMessage, socialType);
            }
        };

        if (socialType == PZType.TYPE_FACEBOOK) {
            PZFacebookHelper.getInstance().logout();
            PZFacebookHelper.getInstance().login(activity, authListener);
        } else if (socialType == PZType.TYPE_TWITTER) {
            PZTwitterHelper.getInstance().logout();
            PZTwitterHelper.getInstance().acquireUserInfo(activity, authListener);
        } else if (socialType == PZType.TYPE_GOOGLE) {
            PZGoogleHelper.getInstance().logout(activity);
            PZGoogleHelper.getInstance().login(activity, authListener);
        } else if (socialType == PZType.TYPE_VK) {
            PZVKHelper.getInstance().logout();
            PZVKHelper.getInstance().login(activity, authListener);
        } else {
            Logger.w("Only support unbind facebook,google,vk or twitter account !");
        }
    }

    /**
     * Each platform has its own not-bound code: Facebook 41001, Google 46001, VK 47001, Twitter
     * 42001. Other types produce no callback.
     */
    private void handleUserNotBind(int socialType, GlobalAccountListener listener) {
        if (listener == null) {
            return;
        }

        switch (socialType) {
            case PZType.TYPE_FACEBOOK:
                listener.onUnbindFinish(41001,
                        "Current user not bind Facebook !", null);
                break;

            case PZType.TYPE_GOOGLE:
                listener.onUnbindFinish(46001,
                        "Current user not bind Google !", null);
                break;

            case PZType.TYPE_VK:
                listener.onUnbindFinish(47001,
                        "Current user not bind VK !", null);
                break;

            case PZType.TYPE_TWITTER:
                listener.onUnbindFinish(42001,
                        "Current user not bind Twitter !", null);
                break;

            default:
                break;
        }
    }

    /**
     * Passes the currency type straight to AccountRequest, with no network or login check here.
     */
    void historyOrders(Activity activity, int currencyType, OnHistoryOrdersListener listener) {
        mAccountRequest.doQueryHistoryOrders(activity, currencyType, listener);
    }

    /**
     * When offline this only logs. The listener gets no callback, unlike emailLogin, which falls
     * back to an offline login.
     */
    void emailRegister(Activity activity, String email, String password, String countryCode, AccountListener listener){
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            return;
        }
        mAccountRequest.doEmailRegister(activity, email, password, countryCode, listener);
    }

    /**
     * tmpAccount is passed on unchanged to AccountRequest.doEmailLogin.
     */
    void emailLogin(Activity activity, String email, String password, boolean tmpAccount, GlobalAccountListener listener){
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            mAccountRequest.handleOfflineLogin(activity, listener);
            return;
        }
        mAccountRequest.doEmailLogin(activity, email, password, tmpAccount, listener);
    }

    /**
     * Binds the email to the user that PZAccount currently holds, so the login check must pass
     * first.
     */
    void emailBind(Activity activity, String email, String password, String countryCode, GlobalAccountListener listener){

        if (!PZNetUtils.isNetworkAvailable(activity)) {
            listener.onBindFinish(10000,
                    "Net is not available!" + "Please try later.", null);
            return;
        }

        if (!PZAccount.getInstance().isLogin()) {
            if (listener != null) {
                listener.onBindFinish(21001,
                        "User not logged in !", null);
            }
            return;
        }
        mAccountRequest.bindEmailExecute(activity, PZAccount.getInstance().getCurrentUserInfo(), email, password, countryCode, listener);
    }
    /**
     * Converts the social code with PZMonitor.CodeMap.getType before the auth failure is reported.
     */
    private void handleSocialAuthMonitor(int code, String errorMessage, int socialType) {
        PZMonitor.reportSocialAuth(code, errorMessage, PZMonitor.CodeMap.getType(socialType));
    }
}
