/*
 * Runs the account operations (device, session-key, social and email login, reset, switch, bind,
 * update-bind, unbind and order history). Each builds a JSON body on top of PZAppData.toJSON(),
 * posts it synchronously inside a task on ThreadPoolManager.SINGLE_EXECUTOR, and passes a
 * non-empty response to parseResponse with an operation code from 1 to 9. parseResponse branches
 * on the server's code. It either builds, saves and reports a PZUserInfo through
 * handleOperateSuccess, or routes the error through handleOperateFailed to the listener callback
 * for that operation. No network or an empty response falls back to the offline path, which
 * restores the user saved in SharedPreferences when the config allows it. Login state, the current
 * user and the offline retry context are static; the pending social user, social type, login type
 * and trace fields belong to the instance and are overwritten by each call.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZFirebaseHelper;
import com.dravorio.sdk.analyze.PZMonitor;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZMessage;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.dravorio.sdk.utils.Utils;
import com.dravorio.sdk.vk.PZVKHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing here is synchronized. Each request method captures its arguments in a lambda, but
 * parseResponse and the success and failure handlers also read instance fields (mSocialUser,
 * mSocialType, env, login_type) that the next call may already have overwritten. The operation
 * codes used throughout are 1 device login, 2 session-key login, 3 social login, 4 reset, 5
 * switch, 6 bind, 7 update bind, 8 unbind and 9 email login or registration.
 */
@SuppressWarnings("ConstantConditions")
public class AccountRequest {

    /**
     * Wraps a message with the environment label. For example, env "prod" gives "(prod) Login
     * successful !". If no response has carried an env field yet, env is null and String.format
     * prints "(null) Login successful !".
     */
    private static final String FORMAT_MESSAGE_INFO = "(%s) %s";

    /**
     * Set to true only in parseResponseData, after a response that reaches the success or
     * user-building path. Nothing in this class clears it, and the offline paths never set it.
     */
    private static boolean isLogin;

    /**
     * The user for the running session. It is replaced by every successful response, every offline
     * login and every offline reset. It stays null until one of those runs or getCurrentUserInfo
     * is called. switchAccountExecute, buildSocialDataForRequest, buildEmailForRequest and
     * doQueryHistoryOrders dereference it directly.
     */
    private static PZUserInfo currentUserInfo;

    /**
     * Remembered by handleOfflineLogin and handleOfflineReset so that mOnNetStateChangeListener
     * can replay an automatic login with the same activity once the network returns.
     */
    private static Activity offlineActivity;

    /**
     * The listener from the last offline login or offline reset. A GlobalAccountListener given to
     * handleOfflineReset is kept here too and receives the retried login's callbacks.
     */
    private static AccountListener offlineAccountListener;

    /**
     * Set by both offline paths and cleared by parseResponseData. The reconnect retry therefore
     * keeps firing on each reconnect only until one online response has been parsed into a user.
     */
    private static boolean isOfflineLogin;

    /**
     * The social user from the latest social login, switch, bind, update-bind or unbind call.
     * Because the response handlers read it after the request returns, a newer call replaces the
     * user that an older pending response will attach.
     */
    private PZSocialUser mSocialUser;

    /**
     * Read by handleMonitor to label failed social operations, and by the 20018 branch and
     * handleOperateFailed to build the user passed to the listener.
     */
    private int mSocialType;

    /**
     * ret_code and msg are filled from each response, sent to PZRUMHelper, then set back to null.
     * env is written only when a response contains "env" and is never cleared, so later messages
     * carry the last environment seen.
     */
    private String ret_code, msg, env;

    /**
     * Supplies the game id for request bodies and the switch that decides whether the offline
     * fallback is allowed.
     */
    private final AccountConfig mAccountConfig;

    /**
     * Decides the SharedPreferences key under which the next user is saved. parseResponse sets it
     * from the response's "payload", and saveLocalUserInfo resets it to TYPE_GUEST after every
     * write. A save with no parsed payload before it therefore lands under the guest key.
     */
    private int login_type = PZType.TYPE_GUEST;

    /**
     * Reacts to connectivity changes. A disconnect is only logged; a reconnect may restart login
     * (see below).
     */
    static PZNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener mOnNetStateChangeListener =
            new PZNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener() {
                @Override
                public void onNetDisconnected() {
                    Logger.i("Network disconnected !");
                }

                @Override
                public void onNetConnected(final NetworkInfo networkInfo) {
                    Logger.i("Network connected !");
                    // isOfflineLogin is true only after an offline fallback that has not yet been
                    // followed by a parsed online response. In that case an automatic login is
                    // started again through AccountProcess with the stored activity and listener.
                    if (isOfflineLogin) {
                        AccountProcess.getInstance().handleLogin(offlineActivity, PZType.TYPE_AUTO,
                                offlineAccountListener);
                    }
                }
            };

    /**
     * Lazily creates an empty user so callers never get null. That empty instance becomes the
     * shared currentUserInfo until a login replaces it.
     */
    static PZUserInfo getCurrentUserInfo() {
        if (currentUserInfo == null) {
            currentUserInfo = new PZUserInfo();
        }
        return currentUserInfo;
    }

    /**
     * Returns the persisted user if one is stored, otherwise a new user holding only the device
     * UUID. Unlike handleOfflineLogin, it neither saves that new user nor changes currentUserInfo.
     */
    static PZUserInfo getOfflineUser(Context context) {
        PZUserInfo userInfo = readLocalUserInfo(context);
        if (userInfo == null) {
            userInfo = new PZUserInfo();
            userInfo.setClientId(PZUtils.getDeviceUUID(context));
        }
        return userInfo;
    }

    /**
     * Only the config is captured here; everything else is static or set by the request methods.
     */
    AccountRequest(AccountConfig accountConfig) {
        this.mAccountConfig = accountConfig;
    }

    public static boolean isLogin() {
        return isLogin;
    }

    /**
     * Reads back what saveLocalUserInfo wrote. PZ_ACCOUNT_TYPE holds the last saved account type
     * as an int, and the user JSON is stored under that type's decimal string. Only the most
     * recently saved type is looked up, even if entries for other types remain.
     */
    public static PZUserInfo readLocalUserInfo(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(Constants.PZ_ACCOUNT_PREFS,
                Context.MODE_PRIVATE);
        // With nothing stored, the type falls back to TYPE_GUEST and the guest entry is read.
        String type = String.valueOf(preferences.getInt(Constants.PZ_ACCOUNT_TYPE, PZType.TYPE_GUEST));
        String jsonString = preferences.getString(type, null);
        // Returns null both when no entry exists and when Gson cannot parse the stored JSON; the
        // exception is only printed.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new Gson().fromJson(jsonString, PZUserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // Copies the request body with credential fields masked so they never reach the log.
    private static String toLogString(JSONObject jsonObject) {
        try {
            // Round-trips through toString to get a separate object, so masking never changes the
            // body that is posted afterwards.
            JSONObject copy = new JSONObject(jsonObject.toString());
            // Only these top-level keys are replaced. Values nested inside bindInfo, and keys such
            // as "code" or "fpid", are logged as they are.
            for (String key : new String[]{"password", "sessionKey", "accessToken", "tokenSecret"}) {
                if (copy.has(key)) {
                    copy.put(key, "***");
                }
            }
            return copy.toString();
        } catch (JSONException e) {
            // If the body cannot be re-parsed, the log line gets an empty string instead of the
            // unmasked body.
            return "";
        }
    }

    /**
     * Logs in with a stored session key and fpid as operation 2. Without network, or when the post
     * returns an empty body, it falls back to handleOfflineLogin.
     */
    void doSessionKeyLogin(final Activity activity, final String sessionKey, final String fpid,
                           final AccountListener accountListener) {
        // Checked on the calling thread, so in the offline case the listener is called before this
        // method returns. Otherwise the listener is called from within the executor's task.
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available, doSessionKeyLogin.");
            handleOfflineLogin(activity, accountListener);
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = PZAppData.toJSON();
            try {
                jsonObject.put("gameId", mAccountConfig.getGameId());
                jsonObject.put("deviceId", PZDevice.getDeviceInstallId(activity));
                jsonObject.put("deviceUuid", PZDevice.getUniquePseudoID());
                jsonObject.put("clientUuid", PZUtils.getDeviceUUID(activity));
                // Sends the account type that readLocalUserInfo would pick: the last type saved in
                // preferences, or TYPE_GUEST when none is stored.
                jsonObject.put("payload", String.valueOf(activity.getSharedPreferences(
                        Constants.PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE).getInt(Constants.PZ_ACCOUNT_TYPE, PZType.TYPE_GUEST)));
                jsonObject.put("sessionKey", sessionKey);
                jsonObject.put("fpid", fpid);
                jsonObject.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.i("PZAccount session key login requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.sessionKeyLoginUrl, jsonObject);
            Logger.i("PZAccount session key login response=" + result);

            if (!TextUtils.isEmpty(result)) {
                // Operation 2 selects the "Session Login successful !" message and, on success,
                // the Analyze.traceLogin call.
                parseResponse(activity, 2, result, accountListener);
            } else {
                handleOfflineLogin(activity, accountListener);
            }
        });
    }

    /**
     * Guest login by device as operation 1. The payload is always TYPE_GUEST, so a successful save
     * goes under the guest key unless the response's payload says otherwise.
     */
    void doLogin(final Activity activity, final String deviceId, final AccountListener accountListener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available. doLogin");
            handleOfflineLogin(activity, accountListener);
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = PZAppData.toJSON();
            try {
                jsonObject.put("gameId", mAccountConfig.getGameId());
                // An explicit deviceId wins; null or empty falls back to the install id from
                // PZDevice.
                if (!TextUtils.isEmpty(deviceId)) {
                    jsonObject.put("deviceId", deviceId);
                } else {
                    jsonObject.put("deviceId", PZDevice.getDeviceInstallId(activity));
                }
                jsonObject.put("deviceUuid", PZDevice.getUniquePseudoID());
                jsonObject.put("clientUuid", PZUtils.getDeviceUUID(activity));
                jsonObject.put("payload", String.valueOf(PZType.TYPE_GUEST));
                jsonObject.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.i("PZAccount login requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.accountLoginUrl, jsonObject);
            Logger.i("PZAccount login response=" + result);

            if (!TextUtils.isEmpty(result)) {
                // An empty body is treated like a missing network and goes through the offline
                // fallback.
                parseResponse(activity, 1, result, accountListener);
            } else {
                handleOfflineLogin(activity, accountListener);
            }
        });
    }


    /**
     * Logs in with a provider token as operation 3. There is no network pre-check. An empty
     * response goes to handleRelateSocialOperateFailed with 10000, which logs out of the provider
     * and then runs handleOfflineLogin.
     */
    void socialLoginExecute(final Activity activity, final int socialType, final PZSocialUser socialUser,
                            final AccountListener accountListener) {
        // Stored on the instance because handleOperateSuccess and handleOperateFailed read these
        // fields after the response arrives: the token is copied into the parsed bindings, and the
        // type picks the provider to log out of.
        this.mSocialUser = socialUser;
        this.mSocialType = socialType;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            Map<String, String> deviceInfo = new HashMap<>();
            deviceInfo.put("gameId", mAccountConfig.getGameId());
            deviceInfo.put("deviceId", PZDevice.getDeviceInstallId(activity));
            deviceInfo.put("clientUuid", PZUtils.getNewDeviceUUID());
            JSONObject jsonObject = buildSocialDataForRequest(mSocialType, mSocialUser, deviceInfo);
            Logger.i("PZAccount socialLogin requestJsonString=" + toLogString(jsonObject));

            String result;
            // The channel config chooses between two endpoints; the body sent is identical for
            // both.
            if (PZChannelConfig.getInstance().isAutoBind()) {
                result = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginUrl, jsonObject);
            } else {
                result = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginNotAutoBindUrl, jsonObject);
            }
            Logger.i("PZAccount socialLogin response=" + result);

            if (!TextUtils.isEmpty(result)) {
                parseResponse(activity, 3, result, accountListener);
            } else {
                handleRelateSocialOperateFailed(activity, 3, 10000,
                        "Social login request, http connect error !", mSocialUser, true, mSocialType, accountListener);
            }
        });
    }

    /**
     * Asks the server for a fresh guest account as operation 4. An empty clientUuid is replaced by
     * PZUtils.getNewDeviceUUID(). No network, or an empty response, goes to handleOfflineReset
     * with the original argument.
     */
    void resetAccountExecute(final Activity activity, final String clientUuid,
                             final GlobalAccountListener accountListener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            handleOfflineReset(activity, clientUuid, accountListener);
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = PZAppData.toJSON();
            try {
                jsonObject.put("gameId", mAccountConfig.getGameId());
                jsonObject.put("deviceId", PZDevice.getDeviceInstallId(activity));
                jsonObject.put("deviceUuid", PZDevice.getUniquePseudoID());
                jsonObject.put("payload", String.valueOf(PZType.TYPE_GUEST));
                if (TextUtils.isEmpty(clientUuid)) {
                    jsonObject.put("clientUuid", PZUtils.getNewDeviceUUID());
                } else {
                    jsonObject.put("clientUuid", clientUuid);
                }
                jsonObject.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.i("PZAccount resetAccount requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.accountNewAccountUrl, jsonObject);
            Logger.i("PZAccount resetAccount response=" + result);

            if (!TextUtils.isEmpty(result)) {
                // Operation 4 casts the listener to GlobalAccountListener to call onResetFinish.
                parseResponse(activity, 4, result, accountListener);
            } else {
                handleOfflineReset(activity, clientUuid, accountListener);
            }
        });
    }

    /**
     * Switches to the account tied to a social identity as operation 5, sending the current user's
     * client id with it. An empty response logs out of the provider and calls
     * onSwitchAccountFinish with 10000 and a user holding only the attempted binding.
     */
    void switchAccountExecute(final Activity activity, final int socialType, final PZSocialUser socialUser,
                              final GlobalAccountListener accountListener) {
        this.mSocialUser = socialUser;
        this.mSocialType = socialType;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            Map<String, String> deviceInfo = new HashMap<>();
            deviceInfo.put("gameId", mAccountConfig.getGameId());
            deviceInfo.put("deviceId", PZDevice.getDeviceInstallId(activity));
            // currentUserInfo must already be set by a login or by getCurrentUserInfo; otherwise
            // this task throws a NullPointerException before any request is sent.
            deviceInfo.put("clientUuid", currentUserInfo.getClientId());
            JSONObject jsonObject = buildSocialDataForRequest(socialType, socialUser, deviceInfo);
            Logger.i("PZAccount switchAccount requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.accountSwitchAccountUrl, jsonObject);
            Logger.i("PZAccount switchAccount response=" + result);

            if (!TextUtils.isEmpty(result)) {
                parseResponse(activity, 5, result, accountListener);
            } else {
                handleRelateSocialOperateFailed(activity, 5, 10000,
                        "Switch account request, http connect error !", socialUser, true, socialType, accountListener);
            }
        });
    }

    /**
     * Binds a social identity to the current account as operation 6. Null deviceInfo makes
     * buildSocialDataForRequest identify the account by currentUserInfo's clientUuid and
     * sessionKey. Both success and failure end in onBindFinish.
     */
    void bindAccountExecute(final Activity activity, final int socialType, final PZSocialUser socialUser,
                            final GlobalAccountListener accountListener) {
        this.mSocialUser = socialUser;
        this.mSocialType = socialType;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = buildSocialDataForRequest(socialType, socialUser, null);
            Logger.i("PZAccount bindAccount requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.accountBindUrl, jsonObject);
            Logger.i("PZAccount bindAccount response=" + result);

            if (!TextUtils.isEmpty(result)) {
                parseResponse(activity, 6, result, accountListener);
            } else {
                handleRelateSocialOperateFailed(activity, 6, 10000,
                        "Bind account request, http connect error !", socialUser, true, socialType, accountListener);
            }
        });
    }

    /**
     * Same body as a bind, posted to the update-bind endpoint as operation 7. Success is reported
     * through onBindFinish with "Update bind successful !".
     */
    void executeUpdateBind(final Activity activity, final int socialType, final PZSocialUser socialUser,
                            final GlobalAccountListener accountListener) {
        this.mSocialUser = socialUser;
        this.mSocialType = socialType;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = buildSocialDataForRequest(socialType, socialUser, null);
            Logger.i("PZAccount updateBind requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.accountUpdateBindUrl, jsonObject);
            Logger.i("PZAccount updateBind response=" + result);

            if (!TextUtils.isEmpty(result)) {
                parseResponse(activity, 7, result, accountListener);
            } else {
                // The empty-response case passes 6. handleRelateSocialOperateFailed has a case 6
                // but none for 7, so this logs out of the provider and reaches onBindFinish with
                // 10000.
                handleRelateSocialOperateFailed(activity, 6, 10000,
                        "Update bind request, http connect error !", socialUser, true, socialType, accountListener);
            }
        });
    }
    /**
     * Removes a social binding as operation 8. Success always logs out of Facebook before
     * onUnbindFinish is called.
     */
    void unbindAccountExecute(final Activity activity, final int socialType, final PZSocialUser socialUser,
                              final GlobalAccountListener accountListener) {
        this.mSocialUser = socialUser;
        this.mSocialType = socialType;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = buildSocialDataForRequest(socialType, socialUser, null);
            Logger.i("PZAccount unbindAccount requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.accountUnbindUrl, jsonObject);
            Logger.i("PZAccount unbindAccount response=" + result);

            if (!TextUtils.isEmpty(result)) {
                parseResponse(activity, 8, result, accountListener);
            } else {
                // isLogout is false, so a failed unbind keeps the provider session and only calls
                // onUnbindFinish with 10000.
                handleRelateSocialOperateFailed(activity, 8, 10000,
                        "Unbind account request, http connect error !", socialUser, false, socialType, accountListener);
            }
        });
    }

    /**
     * Registers an email account with a verification code. The password is sent as Utils.md5 of
     * the input, and the email doubles as the binding id. The response is handled as operation 9.
     */
    void doEmailRegister(final Activity activity, final String email, final String password, final String code,
                         final AccountListener accountListener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = PZAppData.toJSON();
            try {
                jsonObject.put("bindType", PZType.TYPE_EMAIL);
                jsonObject.put("bindKey", email);
                jsonObject.put("password", Utils.md5(password));
                jsonObject.put("code", code);

                jsonObject.put("gameId", mAccountConfig.getGameId());
                jsonObject.put("clientUuid", PZUtils.getDeviceUUID(activity));
                jsonObject.put("payload", String.valueOf(PZType.TYPE_EMAIL));
                JSONObject bindInfo = new JSONObject();
                bindInfo.put("email", email);
                bindInfo.put("id", email);
                bindInfo.put("name", "");
                bindInfo.put("avatar", "");
                jsonObject.put("bindInfo", bindInfo);
                jsonObject.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.i("PZAccount emailLogin requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.ACCOUNT_REGISTER_URL, jsonObject);
            Logger.i("PZAccount emailLogin response=" + result);

            // Operation 9 shares the login callbacks, so a successful registration reaches
            // onLoginFinish with "Email Login successful !" and is traced as a login.
            if (!TextUtils.isEmpty(result)) {
                parseResponse(activity, 9, result, accountListener);
            } else {
                // There is no offline fallback here. mDisposed is reset and onLoginFinish receives
                // -1 with a null user.
                PZAccount.mDisposed = false;
                if (accountListener != null) {
                    accountListener.onLoginFinish(-1, "null response!", null);
                }
            }
        });
    }

    /**
     * Email login. isSwitch chooses how success is reported: as a switch (operation 5,
     * onSwitchAccountFinish) or as a login (operation 9, onLoginFinish). Both are traced as
     * logins.
     */
    void doEmailLogin(final Activity activity, final String email, final String password,
                      final boolean isSwitch, final GlobalAccountListener accountListener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = PZAppData.toJSON();
            try {
                jsonObject.put("clientUuid", PZUtils.getDeviceUUID(activity));
                jsonObject.put("deviceUuid", PZDevice.getUniquePseudoID());
                jsonObject.put("payload", String.valueOf(PZType.TYPE_EMAIL));
                jsonObject.put("bindType", PZType.TYPE_EMAIL);
                jsonObject.put("bindKey", email);
                jsonObject.put("password", Utils.md5(password));
                jsonObject.put("gameId", mAccountConfig.getGameId());
                JSONObject bindInfo = new JSONObject();
                bindInfo.put("email", email);
                bindInfo.put("id", email);
                bindInfo.put("name", "");
                bindInfo.put("avatar", "");
                jsonObject.put("bindInfo", bindInfo);
                jsonObject.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.i("PZAccount emailLogin requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.ACCOUNT_LOGIN_URL, jsonObject);
            Logger.i("PZAccount emailLogin response=" + result);

            if (!TextUtils.isEmpty(result)) {
                if (isSwitch) {
                    parseResponse(activity, 5, result, accountListener);
                } else {
                    parseResponse(activity, 9, result, accountListener);
                }
            } else {
                // An empty response uses the login fallback, so the listener gets onLoginFinish
                // (20000 or 10000) even when isSwitch is true.
                handleOfflineLogin(activity, accountListener);
            }
        });
    }

    /**
     * Binds an email to the current account, posted to the same endpoint as social binds. A
     * non-null accountListener is required, because the empty-response branch calls onBindFinish
     * on it directly with -1 and the userInfo argument. currentUserInfo must also be set, since
     * buildEmailForRequest reads it.
     */
    void bindEmailExecute(final Activity activity, final PZUserInfo userInfo, final String email, final String password,
                          final String code, final GlobalAccountListener accountListener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {

            JSONObject jsonObject = buildEmailForRequest(userInfo, email, password, code);
            Logger.i("PZAccount bindAccount requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.accountBindUrl, jsonObject);
            Logger.i("PZAccount bindAccount response=" + result);

            if (!TextUtils.isEmpty(result)) {
                parseResponse(activity, 6, result, accountListener);
            } else {
                accountListener.onBindFinish(-1, "Bind failed. ", userInfo);
            }
        });
    }

    /**
     * Handles every account response except order history. It reads code, payload and env,
     * dispatches on code, then traces the request to PZRUMHelper and clears the trace values. For
     * example, {"code":0,"payload":"3","data":{...}} sets login_type to 3, calls
     * handleOperateSuccess, and saveLocalUserInfo stores the user under key "3".
     */
    private void parseResponse(final Activity activity, final int what, final String response,
                               final AccountListener accountListener) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A body without "code" reads as 0 through optInt and takes the success branch.
            int retCode = jsonObject.optInt("code");
            String type = jsonObject.optString("payload");
            if (!TextUtils.isEmpty(type)) {
                login_type = Integer.parseInt(type);
            }
            // env is overwritten only when present, so the prefix on later messages can come from
            // an earlier response.
            if (jsonObject.has("env")) {
                env = jsonObject.optString("env");
            }
            switch (retCode) {
                case 0:
                    handleOperateSuccess(activity, jsonObject.optString("data"), what, accountListener);
                    break;
                // Clears only the stored sessionKey and keeps the rest of the saved user, then
                // restarts login through AccountProcess.autoLogin with the same listener. The save
                // uses the login_type just parsed from this response.
                case 20014:
                    PZUserInfo userInfo = readLocalUserInfo(activity);
                    if (userInfo != null) {
                        userInfo.setSessionKey("");
                        saveLocalUserInfo(activity, userInfo);
                    }
                    AccountProcess.getInstance().autoLogin(activity, accountListener);
                    break;
                // Reports the bind result with the fpid and clientUuid from data, plus the pending
                // social user. The listener must be a GlobalAccountListener, or the cast throws
                // ClassCastException.
                case 20018:
                    PZAccount.mDisposed = false;
                    PZUserInfo bindInfo = parseBindResponse(jsonObject.optString("data"));
                    bindInfo.setBindInfo(mSocialType, mSocialUser);
                    if (accountListener != null) {
                        ((GlobalAccountListener) accountListener).onBindFinish(retCode,
                                PZMessage.getErrorMsg(activity, retCode), bindInfo);
                    }
                    break;
                // Passes the server's msg through unchanged, without the env prefix, and a null
                // user.
                case 990001:
                    PZAccount.mDisposed = false;
                    msg = jsonObject.optString("msg");
                    if (accountListener != null) {
                        accountListener.onLoginFinish(retCode, msg, null);
                    }
                    break;
                // Any other code goes to the failure callback for the operation, then is reported
                // to PZMonitor together with the last requested URL.
                default:
                    handleOperateFailed(activity, what, retCode, accountListener);
                    handleMonitor(activity, what, retCode, OkHttpUtils.url);
                    break;
            }
            // Set after the callbacks so the trace below carries the response's code and msg. This
            // replaces the msg already given to the listener in the 990001 branch with the same
            // value.
            ret_code = String.valueOf(retCode);
            msg = jsonObject.optString("msg");
        } catch (JSONException e) {
            // A body that is not JSON is reported as 20011 through the same failure path. ret_code
            // stays null, and msg describes the exception for the trace.
            e.printStackTrace();
            msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
            handleOperateFailed(activity, what, 20011, accountListener);
        }
        // url, http_status and cost are static values left by the last OkHttpUtils request. They
        // are cleared after tracing so the next trace does not repeat them.
        PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code,
                msg, OkHttpUtils.cost);
        OkHttpUtils.http_status = null;
        OkHttpUtils.cost = null;
        ret_code = null;
        msg = null;
    }

    /**
     * Parses and saves the user, clears PZAccount.mDisposed, then calls the listener method for
     * the operation. Only social login, switch and bind (3, 5, 6) pass mSocialUser, so only they
     * copy the provider token into each parsed binding.
     */
    private void handleOperateSuccess(final Activity activity, final String result, final int what,
                                      final AccountListener accountListener) {
        if (what == 3 || what == 5 || what == 6) {
            currentUserInfo = parseResponseData(activity, result, mSocialUser);
        } else {
            currentUserInfo = parseResponseData(activity, result, null);
        }

        // Cleared before any callback, as on every completion path in this class, so the listener
        // already sees the flag reset.
        PZAccount.mDisposed = false;
        switch (what) {
            case 1:
                if (accountListener != null) {
                    accountListener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Login successful !"),
                            currentUserInfo);
                }
                break;
            case 2:
                if (accountListener != null) {
                    accountListener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Session Login successful !"),
                            currentUserInfo);
                }
                break;
            case 3:
                if (accountListener != null) {
                    accountListener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Social Login successful !"),
                            currentUserInfo);
                }
                break;
            case 4:
                if (accountListener != null) {
                    ((GlobalAccountListener) accountListener).onResetFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Reset account successful !"),
                            currentUserInfo);
                }
                break;
            case 5:
                if (accountListener != null) {
                    accountListener.onSwitchAccountFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Switch account successful !"),
                            currentUserInfo);
                }
                break;
            case 6:
                if (accountListener != null) {
                    ((GlobalAccountListener) accountListener).onBindFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Bind account successful !"),
                            currentUserInfo);
                }
                break;
            case 7:
                if (accountListener != null) {
                    ((GlobalAccountListener) accountListener).onBindFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Update bind successful !"),
                            currentUserInfo);
                }
                break;
            case 8:
                // Runs whatever mSocialType is, so unbinding any provider also ends the Facebook
                // session.
                PZFacebookHelper.getInstance().logout();
                if (accountListener != null) {
                    ((GlobalAccountListener) accountListener).onUnbindFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Unbind account successful !"),
                            currentUserInfo);
                }
                break;
            case 9:
                if (accountListener != null) {
                    accountListener.onLoginFinish(0,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Email Login successful !"),
                            currentUserInfo);
                }
                break;
            default:
                break;
        }
        // Bind, update-bind and unbind (6, 7, 8) are not traced as logins. Email registration and
        // email switch are traced, because they arrive as 9 and 5.
        if (what == 1 || what == 2 || what == 3 || what == 4
                || what == 5 || what == 9) {
            Analyze.traceLogin(activity, currentUserInfo);
        }
    }

    /**
     * Maps an error code to the operation's failure callback. For example, a bind (6) failing with
     * code c logs out of the provider in mSocialType, then calls onBindFinish(c, "(env) " +
     * PZMessage.getErrorMsg(c), a user holding only that binding). With a null listener nothing is
     * called, but mDisposed is still cleared.
     */
    private void handleOperateFailed(final Activity activity, final int what, final int errorCode,
                                     final AccountListener accountListener) {
        PZAccount.mDisposed = false;
        if (accountListener != null) {
            switch (what) {
                case 1:
                case 2:
                case 9:
                    accountListener.onLoginFinish(errorCode,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, errorCode)), null);
                    break;
                // A social login failure logs out of the provider and then falls back to
                // handleOfflineLogin. The listener therefore receives 20000 with the stored user,
                // or 10000, never the server's code.
                case 3:
                    handleRelateSocialOperateFailed(activity, 3, errorCode,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, errorCode)),
                            mSocialUser, true, mSocialType, accountListener);
                    break;
                case 4:
                    ((GlobalAccountListener) accountListener).onResetFinish(errorCode,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, errorCode)), null);
                    break;
                case 5:
                    handleRelateSocialOperateFailed(activity, 5, errorCode,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, errorCode)),
                            mSocialUser, true, mSocialType, accountListener);
                    break;
                // Update bind (7) reuses the bind path, because handleRelateSocialOperateFailed
                // only has a case for 6.
                case 6:
                case 7:
                    handleRelateSocialOperateFailed(activity, 6, errorCode,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, errorCode)),
                            mSocialUser, true, mSocialType, accountListener);
                    break;
                case 8:
                    // Only this code ends the Facebook session on an unbind failure; otherwise
                    // isLogout is false and the provider session stays.
                    if (errorCode == 20019) {
                        PZFacebookHelper.getInstance().logout();
                    }
                    handleRelateSocialOperateFailed(activity, 8, errorCode,
                            String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, PZMessage.getErrorMsg(activity, errorCode)),
                            mSocialUser, false, mSocialType, accountListener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports a failed response to PZMonitor. For social operations (3, 5 to 8) the account label
     * comes from mSocialType; other operations send an empty label.
     */
    private void handleMonitor(Activity activity, int what, int errorCode, String requestUrl) {
        String opType = PZMonitor.CodeMap.getType(what);
        String errorMsg = PZMessage.getErrorMsg(activity, errorCode);
        if (what == 3 || what == 5
                || what == 6 || what == 7
                || what == 8) {
            PZMonitor.reportAccount(opType,
                    errorCode, errorMsg, OkHttpUtils.url, PZMonitor.CodeMap.getType(mSocialType));
        } else {
            PZMonitor.reportAccount(opType,
                    errorCode, errorMsg, OkHttpUtils.url, "");
        }
    }

    /**
     * Turns the data object into a user, saves it, sets the Firebase user id and marks the session
     * as online. A JSON error partway through keeps the fields already set; that partial user is
     * still saved and returned, and the flags are still set. Empty data gives an empty saved user.
     */
    private PZUserInfo parseResponseData(Context context, String data, PZSocialUser socialUser) {
        PZUserInfo userInfo = new PZUserInfo();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);

            userInfo.setUserId(jsonObject.optString("fpid"));
            userInfo.setSessionKey(jsonObject.optString("sessionKey"));
            userInfo.setUserIdCreateTs(jsonObject.optLong("createTimeMs"));
            userInfo.setClientId(jsonObject.optString("clientUuid"));
            userInfo.setNew(jsonObject.optBoolean("isNew"));

            PZUserInfo.PZGameParams params = new PZUserInfo.PZGameParams();
            // Missing server fields become "" for host and port and 0 for status.
            params.setHost(jsonObject.has("serverHost") ? jsonObject.optString("serverHost") : "");
            params.setPort(jsonObject.has("serverPort") ? jsonObject.optString("serverPort") : "");
            params.setStatus(jsonObject.has("serverStatus") ? jsonObject.optInt("serverStatus") : 0);
            userInfo.setGameParams(params);

            // Stores the server's clientUuid through PZUtils.setDeviceUuid before the bindings are
            // read.
            PZUtils.setDeviceUuid(context, userInfo.getClientId());

            JSONArray bindInfos = jsonObject.optJSONArray("bindInfos");
            if (bindInfos != null && bindInfos.length() > 0) {
                for (int i = 0; i < bindInfos.length(); i++) {
                    // Each element is re-parsed from its string form, and bindInfo is parsed from
                    // optString. This accepts bindInfo either as a nested object or as a
                    // JSON-encoded string. bindType arrives as a string and is converted with
                    // Integer.parseInt.
                    JSONObject socialObj = new JSONObject(bindInfos.get(i).toString());
                    int bindType = Integer.parseInt(socialObj.optString("bindType"));
                    JSONObject socialInfo = new JSONObject(socialObj.optString("bindInfo"));
                    PZSocialUser user = new PZSocialUser();
                    user.id = socialInfo.optString("id");
                    user.name = socialInfo.optString("name");
                    user.email = socialInfo.optString("email");
                    user.avatar = socialInfo.optString("avatar");
                    // Responses carry no provider token, so it is copied from the user that
                    // started the request. Every binding in the list gets that same token.
                    if (socialUser != null) {
                        user.token = socialUser.token;
                    }
                    userInfo.setBindInfo(bindType, user);
                }
            } else {
                Logger.i("Current user not bound facebook !");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached even after a JSON error above, so the stored user and login flags always reflect
        // this call.
        saveLocalUserInfo(context, userInfo);
        PZFirebaseHelper.getInstance(context).setUserId(userInfo.getUserId());
        isLogin = true;
        // Stops the reconnect listener from retrying an automatic login.
        isOfflineLogin = false;

        return userInfo;
    }

    /**
     * Reads only fpid and clientUuid. On a JSON error it returns an empty user, never null, so the
     * caller can attach the binding without a null check.
     */
    private PZUserInfo parseBindResponse(String data) {
        PZUserInfo userInfo = new PZUserInfo();

        try {
            JSONObject jsonObject = new JSONObject(data);
            userInfo.setUserId(jsonObject.optString("fpid"));
            userInfo.setClientId(jsonObject.optString("clientUuid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Shared failure path for social operations. It optionally logs out of the provider, then
     * passes the listener a user holding just the attempted binding. For example, a failed switch
     * (5) with TYPE_GOOGLE and isLogout true calls PZGoogleHelper.logout(activity), then
     * onSwitchAccountFinish(code, msg, a user with the Google binding).
     */
    private void handleRelateSocialOperateFailed(final Activity activity, final int what, final int errorCode,
                                                 final String errMsg, PZSocialUser socialUser, boolean isLogout,
                                                 int socialType, AccountListener listener) {

        if (isLogout) {
            switch (socialType) {
                case PZType.TYPE_FACEBOOK:
                    PZFacebookHelper.getInstance().logout();
                    break;
                case PZType.TYPE_GOOGLE:
                    PZGoogleHelper.getInstance().logout(activity);
                    break;
                case PZType.TYPE_TWITTER:
                    PZTwitterHelper.getInstance().logout();
                    break;
                case PZType.TYPE_VK:
                    PZVKHelper.getInstance().logout();
                    break;
                // Other types, email for instance, have no provider session to end here.
                default:
                    break;
            }
        }

        if (listener != null) {
            PZUserInfo userInfo = new PZUserInfo();
            userInfo.setBindInfo(socialType, socialUser);
            switch (what) {
                case 3:
                    // Social login (3) does not report errorCode. The offline fallback sends 20000
                    // with the stored user when offline mode is enabled, or 10000 with null
                    // otherwise.
                    handleOfflineLogin(activity, listener);
                    break;
                // Bind, switch and unbind require a GlobalAccountListener; any other listener type
                // fails the cast.
                case 6:
                    ((GlobalAccountListener) listener).onBindFinish(errorCode, errMsg, userInfo);
                    break;
                case 5:
                    ((GlobalAccountListener) listener).onSwitchAccountFinish(errorCode, errMsg, userInfo);
                    break;
                case 8:
                    ((GlobalAccountListener) listener).onUnbindFinish(errorCode, errMsg, userInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Offline fallback for login. When enabled, it records the activity and listener for the
     * reconnect retry, restores or creates the local user as currentUserInfo, and reports 20000.
     * When disabled, it reports 10000 with a null user, and nothing is kept for a retry.
     */
    public void handleOfflineLogin(final Activity activity, final AccountListener accountListener) {
        if (mAccountConfig.isOfflineEnable()) {
            Logger.i("PZAccount login offlineMode.");
            isOfflineLogin = true;
            offlineActivity = activity;
            offlineAccountListener = accountListener;

            // Replaces any user already held, so the copy saved on disk wins over the in-memory
            // one.
            currentUserInfo = readLocalUserInfo(activity);
            if (currentUserInfo == null) {
                currentUserInfo = new PZUserInfo();
                // On a first offline start the user holds only the device UUID. It is saved under
                // the current login_type, so the next offline start restores the same id.
                currentUserInfo.setClientId(PZUtils.getDeviceUUID(activity));
                saveLocalUserInfo(activity, currentUserInfo);
            }

            PZAccount.mDisposed = false;
            if (accountListener != null) {
                accountListener.onLoginFinish(20000, "Offline login successful !",
                        currentUserInfo);
            }
        } else {
            PZAccount.mDisposed = false;
            if (accountListener != null) {
                accountListener.onLoginFinish(10000,
                        "Account login request, http connect error !", null);
            }
        }
    }

    /**
     * Offline fallback for reset. When enabled, it builds a brand-new user with the given
     * clientUuid, or PZUtils.refreshDeviceUUID() when none is given, saves it, arms the reconnect
     * retry and reports 20000. When disabled, it reports 10000 with a null user.
     */
    private void handleOfflineReset(final Activity activity, final String clientUuid,
                                    final GlobalAccountListener accountListener) {
        if (mAccountConfig.isOfflineEnable()) {
            Logger.i("PZAccount reset offlineMode.");
            isOfflineLogin = true;
            offlineActivity = activity;
            offlineAccountListener = accountListener;
            currentUserInfo = new PZUserInfo();

            if (TextUtils.isEmpty(clientUuid)) {
                currentUserInfo.setClientId(PZUtils.refreshDeviceUUID(activity));
            } else {
                currentUserInfo.setClientId(clientUuid);
            }
            saveLocalUserInfo(activity, currentUserInfo);

            if (accountListener != null) {
                accountListener.onResetFinish(20000,
                        "Offline reset account successful !", currentUserInfo);
            }
        } else {
            if (accountListener != null) {
                accountListener.onResetFinish(10000,
                        "Account reset request, http connect error !", null);
            }
        }
    }

    /**
     * Writes the user as Gson JSON under String.valueOf(login_type) and records that type under
     * PZ_ACCOUNT_TYPE; this is the pair readLocalUserInfo reads back. For example, login_type 3
     * stores the JSON under "3" and the int 3. A later guest save points PZ_ACCOUNT_TYPE back to
     * TYPE_GUEST, while the entry under "3" stays.
     */
    private void saveLocalUserInfo(final Context context, final PZUserInfo userInfo) {
        try {
            final SharedPreferences preferences = context.getSharedPreferences(Constants.PZ_ACCOUNT_PREFS,
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            String type = String.valueOf(login_type);
            String jsonString = new Gson().toJson(userInfo);
            editor.putInt(Constants.PZ_ACCOUNT_TYPE, login_type);
            editor.putString(type, jsonString);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so an immediate readLocalUserInfo in the same process sees the new
            // values.
            editor.apply();
            // Reset so a parsed payload decides the key for only one save.
            login_type = PZType.TYPE_GUEST;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the body for social login, switch, bind, update-bind and unbind. When deviceInfo is
     * given, its entries are copied in as they are. When it is null, the account is identified by
     * currentUserInfo's clientUuid and sessionKey, so currentUserInfo must be set. payload and
     * bindType both carry the social type: payload as a string, bindType as an int.
     */
    private JSONObject buildSocialDataForRequest(final int type, final PZSocialUser socialUser,
                                                 final Map<String, String> deviceInfo) {
        JSONObject jsonObject = PZAppData.toJSON();

        try {
            if (deviceInfo != null) {
                for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            } else {
                jsonObject.put("clientUuid", currentUserInfo.getClientId());
                jsonObject.put("sessionKey", currentUserInfo.getSessionKey());
            }

            jsonObject.put("deviceUuid", PZDevice.getUniquePseudoID());
            jsonObject.put("payload", String.valueOf(type));
            jsonObject.put("bindType", type);
            // socialUser must not be null; its token is sent as accessToken, which toLogString
            // masks.
            jsonObject.put("accessToken", socialUser.token);
            // Twitter is the only type that sends a tokenSecret alongside the token.
            if (type == PZType.TYPE_TWITTER) {
                jsonObject.put("tokenSecret", socialUser.tokenSecret);
            }
            JSONObject bindInfo = new JSONObject();
            bindInfo.put("id", socialUser.id);
            bindInfo.put("name", socialUser.name);
            bindInfo.put("email", socialUser.email);
            bindInfo.put("avatar", socialUser.avatar);
            jsonObject.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);
            jsonObject.put("bindInfo", bindInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Queries paid orders for a product type using the current session key. It bypasses
     * parseResponse, so it reads the code, traces and clears the values itself. The listener is
     * called once: 10000 when there is no network or no body, 0 with the orders, the server's code
     * and msg on other codes, or 20011 when the body is not JSON.
     */
    void doQueryHistoryOrders(final Activity activity, final int productType,
                                final OnHistoryOrdersListener historyOrdersListener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            if (historyOrdersListener != null) {
                historyOrdersListener.onHistoryOrders(10000,
                        "Query history orders request, http connect error !", null);
            }
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = PZAppData.toJSON();
            try {
                jsonObject.put("gameId", mAccountConfig.getGameId());
                jsonObject.put("deviceId", PZDevice.getDeviceInstallId(activity));
                jsonObject.put("deviceUuid", PZDevice.getUniquePseudoID());
                // If currentUserInfo is null, the exception is caught below, and this field and
                // the ones after it are left out of the body that is still posted.
                jsonObject.put("sessionKey", currentUserInfo.getSessionKey());
                jsonObject.put("productType", productType);
                jsonObject.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.i("PZAccount query history orders requestJsonString=" + toLogString(jsonObject));

            String result = OkHttpUtils.syncPostRequest(Constants.historyPaidUrl, jsonObject);
            Logger.i("PZAccount query history orders response=" + result);

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int retCode = obj.optInt("code");
                    if (retCode == 0) {
                        // Can be null when data lacks a payInfos array or is not JSON, so a
                        // success callback may carry a null list.
                        List<PZOrder> orders = parseHistoryOrdersResponse(obj.optString("data"));
                        if (historyOrdersListener != null) {
                            historyOrdersListener.onHistoryOrders(0,
                                    "Query history orders successful !", orders);
                        }
                    } else {
                        if (historyOrdersListener != null) {
                            historyOrdersListener.onHistoryOrders(retCode, obj.optString("msg"), null);
                        }
                    }
                    ret_code = String.valueOf(retCode);
                    msg = obj.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                    if (historyOrdersListener != null) {
                        historyOrdersListener.onHistoryOrders(20011,
                                "parse data exception !", null);
                    }
                }
                // Traced and cleared only when a body arrived, the same way parseResponse does it.
                PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code,
                        msg, OkHttpUtils.cost);
                OkHttpUtils.http_status = null;
                OkHttpUtils.cost = null;
                ret_code = null;
                msg = null;
            } else {
                if (historyOrdersListener != null) {
                    historyOrdersListener.onHistoryOrders(10000,
                            "Query history orders request, http connect error !", null);
                }
            }
        });
    }

    /**
     * Returns null when data is not JSON or has no payInfos array; entries that are not objects
     * are skipped.
     */
    private List<PZOrder> parseHistoryOrdersResponse(final String data) {
        List<PZOrder> orders = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("payInfos")) {
                JSONArray jsonArray = jsonObject.optJSONArray("payInfos");
                if (jsonArray != null) {
                    int jsonLength = jsonArray.length();
                    orders = new ArrayList<>(jsonLength);
                    for (int i = 0; i < jsonLength; ++i) {
                        JSONObject orderObj = jsonArray.optJSONObject(i);
                        if (orderObj != null) {
                            PZOrder order = new PZOrder();
                            order.setOrderId(orderObj.optString("order_id"));
                            order.setProductId(orderObj.optString("product_id"));
                            order.setTransactionId(orderObj.optString("transaction_id"));
                            order.setPayload(orderObj.optString("payload"));
                            // amount is read as a string and converted with Float.parseFloat. A
                            // missing or non-numeric amount throws, and the catch returns the
                            // orders gathered so far. For example, three entries where the second
                            // has amount "abc" yield a list holding only the first order.
                            order.setAmount(Float.parseFloat(orderObj.optString("amount")));
                            order.setCurrency(orderObj.optString("currency"));
                            orders.add(order);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orders;
    }

    /**
     * Builds the body for an email bind. The account is identified by currentUserInfo's clientUuid
     * and sessionKey, the password is sent as md5, msgType marks the code as an email-bind
     * verification, and accessToken is the session key of the userInfo argument rather than of
     * currentUserInfo.
     */
    private JSONObject buildEmailForRequest(final PZUserInfo userInfo, final String email, final String password,
                                            final String code) {
        JSONObject jsonObject = PZAppData.toJSON();

        try {
            jsonObject.put("clientUuid", currentUserInfo.getClientId());
            jsonObject.put("sessionKey", currentUserInfo.getSessionKey());
            jsonObject.put("deviceUuid", PZDevice.getUniquePseudoID());
            jsonObject.put("payload", String.valueOf(PZType.TYPE_EMAIL));
            jsonObject.put("bindType", PZType.TYPE_EMAIL);
            jsonObject.put("msgType", SMSType.BIND_EMAIL.getType());
            jsonObject.put("code", code);
            jsonObject.put("password", Utils.md5(password));
            jsonObject.put("accessToken", userInfo.getSessionKey());

            // The binding's id and email are both the email address; name and avatar are sent
            // empty.
            JSONObject bindInfo = new JSONObject();
            bindInfo.put("id", email);
            bindInfo.put("name", "");
            bindInfo.put("email", email);
            bindInfo.put("avatar", "");
            jsonObject.put("http_tag", OkHttpUtils.LOGIN_HTTP_TAG);
            jsonObject.put("bindInfo", bindInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
