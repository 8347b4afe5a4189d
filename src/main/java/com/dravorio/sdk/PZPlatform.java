/*
 * Routes a game's SDK calls to account, Google Play billing, push, analytics, social-sharing, web
 * view and survey helpers through one singleton that holds the game's PZConfig and the single
 * PZSDKListener. SDKInit must run first. It copies channel settings into a PZConfig and an
 * AccountConfig, then starts account and billing setup. Once an advertising id is stored (it is
 * fetched first if missing), it wires the push, notification, deep link and survey helpers and
 * reports success. Most other methods forward to a helper with the activity kept by the base
 * class. exit and the device-fingerprint callbacks use the stored listener, so they rely on
 * SDKInit having stored it.
 */
package com.dravorio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravorio.sdk.Listener.DeviceFingerListener;
import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.account.AccountConfig;
import com.dravorio.sdk.account.AccountListener;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZFirebaseHelper;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.fcm.PZFcmPush;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.notification.PZNotificationWrapper;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.survey.PZSurveyWrapper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.Convert;
import com.dravorio.sdk.utils.FanPage;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ShareUtils;
import com.dravorio.sdk.utils.Utils;
import com.dravorio.sdk.vk.PZVKHelper;
import com.dravorio.sdk.webview.PZWebViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PZPlatform extends BasePlatform {

    /**
     * Set only by SDKInit and never null-checked before use, so SDKInit must run before exit,
     * initDeviceFinger results or initialize report through it.
     */
    private PZSDKListener mSDKListener;

    /**
     * SDKInit replaces this with a new object, so anything set on a config that getConfig created
     * earlier is not carried over.
     */
    private PZConfig mConfig;

    /**
     * Private, so the holder's INSTANCE is the only instance ever built.
     */
    private PZPlatform() {

    }

    /**
     * @return 单例
     */
    public static PZPlatform getInstance() {
        // The holder class is initialized, and the instance built, the first time this line runs.
        // The JVM's class-initialization rules make that happen once, even across threads.
        return PZPlatformHolder.INSTANCE;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public PZConfig getConfig() {
        if (mConfig == null) {
            mConfig = new PZConfig();
        }
        return mConfig;
    }

    private static final class PZPlatformHolder {
        /**
         * The lint warning is suppressed because the instance reaches an Activity (mActivity)
         * through this static field for as long as the class is loaded.
         */
        @SuppressLint("StaticFieldLeak")
        private static PZPlatform INSTANCE = new PZPlatform();
    }

    /**
     * 初始化
     */
    @Override
    public void SDKInit(PZSDKListener listener) {
        // A fresh config is built on every call. Values set on a previous config, such as a
        // callback id from enterGame, are lost.
        mConfig = new PZConfig();
        mConfig.setDebug(PZChannelConfig.getInstance().isDebug());
        mConfig.setGameId(PZChannelConfig.getInstance().getGameId());
        mConfig.setGameSecret(PZChannelConfig.getInstance().getGameSecret());
        mConfig.setOfflineEnable(PZChannelConfig.getInstance().isOfflineEnable());
        // Stored before account and billing setup, since both are handed this same listener.
        mSDKListener = listener;
        Logger.i("BaseLibrary Version: " + getBaseLibraryVersion());
        Logger.i("Puzzle SDK Version >>>>>>" + getSDKVersion() + ", env="
                + PZChannelConfig.getInstance().getEnv()
                + ", explain: 0-product, 1-sandbox, 2-develop");

        // The account module gets its own config mirroring mConfig. It adds the friends flag,
        // which only the channel config supplies.
        AccountConfig config = new AccountConfig();
        config.setGameId(mConfig.getGameId());
        config.setGameSecret(mConfig.getGameSecret());
        config.setOfflineEnable(mConfig.isOfflineEnable());
        config.setDebug(mConfig.isDebug());
        config.setNeedFriends(PZChannelConfig.getInstance().isFriendsEnable());

        PZAccount.getInstance().init(mActivity, config, mSDKListener);

        // 初始化google IAP
        PZGooglePlayIAP.getInstance().initGooglePlay(mActivity, mConfig.isDebug(), mSDKListener);

        // initialize runs at once if an advertising id is already stored. Otherwise it runs from
        // the fetch callback, which runs it whatever id value it receives.
        if (TextUtils.isEmpty(PZDevice.getGooglePlayAdId(mActivity))) {
            PZDevice.initializeGooglePlayAdId(mActivity, new PZDevice.OnGooglePlayAdIdListener() {
                @Override
                public void onGooglePlayAdId(String advertisingId) {
                    initialize();
                }
            });
        } else {
            initialize();
        }

    }

    /**
     * Second phase of init, reached only through SDKInit. It ends by reporting status 0
     * unconditionally; no failure status is reported from here.
     */
    private void initialize() {
    	// 初始化 FCM
        if (mActivity.getResources().getIdentifier("google_app_id", "string", mActivity.getPackageName()) != 0) {
            PZFcmPush.getInstance().init(mActivity, mSDKListener);
        }
        // 初始化本地推送类
        PZNotificationWrapper.getInstance().setNotificationListener(mSDKListener);
        // 初始化deep link
        PZDeepLinkWrapper.setDeepLinkListener(mSDKListener);
        // 初始化Survey
        PZSurveyWrapper.getInstance().initialize();
        // 测试环境toast disabled设置
		Object obj = PZUtils.getMetaData(mActivity, "sandbox.toast.disabled");
		// The metadata value must be a boolean, or the cast throws ClassCastException. Absent
		// metadata leaves the toast enabled.
		boolean disabled = obj != null ? (boolean) obj : false;
        // Every env other than 0 shows the toast, and its text always says sandbox, so env 2 shows
        // the same text as env 1.
        if (PZChannelConfig.getInstance().getEnv() != 0 && !disabled) {
            // A Toast has to be shown from the UI thread. initialize can run from the
            // advertising-id callback as well as from the thread that called SDKInit.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, String.format(Locale.ENGLISH, "The app run %s environment !", "sandbox"), Toast.LENGTH_LONG).show();
                }
            });
        }
        // The launch is traced before the game is told init finished.
        Analyze.traceLaunch(mActivity);

        mSDKListener.onSDKInitFinish(0, "SDK Init successful.");
    }

	/**
	 * 初始化设备指纹
	 *
	 * @param jsonString
	 */
	public void initDeviceFinger(String jsonString) {
		try {
			// An empty argument falls back to the channel's fingerprint data. For example, "" with
			// channel data "{...}" uses the channel data.
			if (TextUtils.isEmpty(jsonString)) {
				if (!TextUtils.isEmpty(PZChannelConfig.getInstance()
						.getDeviceFingerConfigData())) {
					jsonString = PZChannelConfig.getInstance()
							.getDeviceFingerConfigData();
				} else {
					// Empty channel data is turned into null, so the single null check below
					// covers both empty cases.
					jsonString = null;
				}

			}
			// With no config from either source, the method logs and returns, and neither
			// fingerprint callback ever fires.
			if (jsonString == null) {
				Logger.e("PZPlatform: initDeviceFinger fail jsonConfig is null ");
				return;
			}
			Logger.e("PZPlatform: initDeviceFinger jsonConfig== " + jsonString);

			// Both results are forwarded unchanged to mSDKListener. The catch below covers only
			// what is thrown while this method runs, not callbacks that fire later.
			PZAppData.initDeviceFinger(jsonString, new DeviceFingerListener() {

				@Override
				public void onGetDeviceFingerIdSuccess(String data) {
					Logger.e("PZPlatform: initDeviceFinger onGetDeviceFingerIdSuccess："
							+ data);
                    mSDKListener.onGetDeviceFingerIdSuccess(data);
				}

				@Override
				public void onGetDeviceFingerTokenSuccess(String data) {
					Logger.e("PZPlatform: initDeviceFinger onGetDeviceFingerTokenSuccess："
							+ data);
                    mSDKListener.onGetDeviceFingerTokenSuccess(data);
				}
			});

		} catch (Throwable e) {
			Logger.e("PZPlatform: initDeviceFinger fail error :"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

    /**
     * Whether bound the account
     *
     * @param type
     */
    @Override
    public boolean isBound(int type) {
        return PZAccount.getInstance().isBound(type);
    }

    @Override
    public void login(int pzType, AccountListener listener) {
        // Login
        PZAccount.getInstance().login(mActivity, pzType, listener);
    }

    @Override
    public void login(String accountId) {
        // Overload taking an account id instead of a login type; it goes to the account module
        // with the held activity.
        PZAccount.getInstance().login(mActivity, accountId);
    }

    @Override
    public void resetAccount() {
        // Reset account
        PZAccount.getInstance().resetAccount(mActivity);
    }

    @Override
    public void switchAccount(int pzType, boolean reuseSession) {
        // Switch account
        PZAccount.getInstance().switchAccount(mActivity, pzType, reuseSession);
    }

    @Override
    public void bindAccount(int pzType, boolean reuseSession) {
        PZAccount.getInstance().bindAccount(mActivity, pzType, reuseSession);
    }

    @Override
    public void updateBind(int pzType) {
        PZAccount.getInstance().updateBind(mActivity, pzType);
    }

    @Override
    public void resetAccount(String accountId) {
        PZAccount.getInstance().resetAccount(mActivity, accountId);
    }

    @Override
    @Deprecated
    public void unbindAccount(int type) {
        // Unbind the account
        PZAccount.getInstance().unbindAccount(mActivity, type);
    }

    @Override
    public PZUserInfo getOfflineUser() {
        return PZAccount.getInstance().getOfflineUser(mActivity);
    }

    @Override
    public PZUserInfo getCurrentUserInfo() {
        return PZAccount.getInstance().getCurrentUserInfo();
    }

    @Override
    public void enterGame(PZPlayer player) {
        // The base class sees the player first, then PZAppData keeps it.
        super.enterGame(player);
        PZAppData.setPlayer(player);
        if (mConfig != null) {
            // The callback id becomes the player's server id, so server "s12" gives callback id
            // "s12". A null player or an empty server id falls back to the channel's callback id.
            // Nothing is set while mConfig is still null.
            if (player != null && !TextUtils.isEmpty(player.getServerId())) {
                mConfig.setCallbackId(player.getServerId());
            } else {
                mConfig.setCallbackId(PZChannelConfig.getInstance().getCallbackId());
            }
        }
        // Billing is notified last, after the player and callback id are recorded.
        PZGooglePlayIAP.getInstance().enterGame();
    }

    @Override
    public void localizedProducts(List<String> productIds) {
        PZGooglePlayIAP.getInstance().localizedProducts(productIds);
    }

    @Override
    public void pay(Activity context, PZProduct product) {
        // The payment start is traced before the billing flow is launched, so it is logged even if
        // the purchase later fails.
        Analyze.tracePaymentStart(context, product);
        PZGooglePlayIAP.getInstance().pay(context, product);
    }

    @Override
    public void historyOrders(int type, OnHistoryOrdersListener listener) {
        PZAccount.getInstance().historyOrders(mActivity, type, listener);
    }

    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
        // The base class is handled first, then the billing connection is disposed of.
        PZGooglePlayIAP.getInstance().dispose();
    }


    @Override
    public void setGameInfo(PZGameInfo info) {
        super.setGameInfo(info);
        PZAppData.setGameInfo(info);
    }

    /**
     * @return SDK version
     */
    @Override
    public String getSDKVersion() {
        // The SDK version reported is the one from the account module.
        return PZAccount.getInstance().getSdkVersion();
    }


    @Override
    public boolean isConnected(int pzType) {
        // Types the build doesn't support return false before dispatch. A supported type outside
        // the four cases below also returns false.
        if (!Utils.isSupported(pzType)) {
            return false;
        }
        boolean result = false;
        switch (pzType) {
            case PZType.TYPE_FACEBOOK:
                result = PZFacebookHelper.getInstance().isConnected();
                break;
            case PZType.TYPE_GOOGLE:
                result = PZGoogleHelper.getInstance().isConnected(getActivity());
                break;
            case PZType.TYPE_VK:
                result = PZVKHelper.getInstance().isConnected(getActivity());
                break;
            case PZType.TYPE_TWITTER:
                result = PZTwitterHelper.getInstance().isConnected();
                break;
        }
        return result;
    }

    @Override
    public void disconnect(int type) {
        // Unsupported types are a silent no-op, as are supported types without a case below.
        if (!Utils.isSupported(type)) {
            return;
        }
        switch (type) {
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().logout();
                break;
            case PZType.TYPE_GOOGLE:
                PZGoogleHelper.getInstance().logout(getActivity());
                break;
            case PZType.TYPE_VK:
                PZVKHelper.getInstance().logout();
                break;
            case PZType.TYPE_TWITTER:
                PZTwitterHelper.getInstance().logout();
                break;
        }
    }


    // region Statistical

    @Override
    public String getAdjustAttribution() {
        // Returns an empty string, not null, when the Adjust plugin is absent, so callers can use
        // the result without a null check.
        if (!Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)) {
            return "";
        }
        return PZAdjustHelper.getAdjustAttribution();
    }


    // endregion

    /**
     * @param url webView加载的网站URL
     */
    @Override
    public void showWebView(String url, boolean local, String title, WebViewListener listener) {
        PZWebViewHelper.showWebView(this.mActivity, url, local, title, listener);
    }

    /**
     * 显示Survey问卷
     *
     * @param surveyUrl   问卷url
     * @param surveyArgs  问卷参数
     * @param surveyListener  问卷回调
     */
    @Override
    public void showSurvey(String surveyUrl, JSONObject surveyArgs, SurveyListener surveyListener) {
        PZSurveyWrapper.getInstance().showSurvey(this.mActivity, surveyUrl, surveyArgs, surveyListener);
    }

    /**
     * 用户评论
     */
    @Override
    public void storeReview() {
        PZUtils.storeReview(mActivity);
    }

    /**
     * 应用详情
     */
    @Override
    public void storeDetails() {
        PZUtils.storeDetails(mActivity);
    }

    /**
     * 埋点事件
     *
     * @param eventType 埋点类型
     * @param eventName 埋点名称
     * @param eventAttr 埋点属性
     */
    @Override
    public void traceEvent(int eventType, String eventName, String eventAttr) {
        // eventType picks one backend: 1 Facebook, 2 Firebase, 3 Adjust, 6 MBI, 7 AppsFlyer. Any
        // other value does nothing. eventAttr is a JSON string, converted to a Bundle or a Map as
        // each backend needs.
        switch (eventType) {
            case 2: // Firebase
                PZFirebaseHelper.getInstance(mActivity).traceEvent(eventName, Convert.json2Bundle(eventAttr));
                break;
            case 1: // Facebook
                // Facebook events are silently dropped unless a Facebook app id is configured.
                if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
                    PZFacebookHelper.getInstance().traceEvent(eventName, Convert.json2Bundle(eventAttr));
                }
                break;
            case 3: // Adjust

                // return here has the same effect as break, because nothing follows the switch.
                if (!Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)) {
                    return;
                }
                // Adjust is the only backend that also receives the current user info with the
                // event.
                PZAdjustHelper.traceEvent(eventName, getCurrentUserInfo(), Convert.json2Map(eventAttr));
                break;
            case 7: // AppsFlyer
                if (!Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)) {
                    return;
                }
                PZAppsflyerHelper.traceEvent(eventName, Convert.json2Map(eventAttr));
                break;
            case 6: // MBI
                if (!Utils.isSupported(PZType.PZPlugin.PZ_MBI)) {
                    return;
                }
                try {
                    // Empty attributes track with null properties. Attributes that aren't valid
                    // JSON are logged, and the event is not sent.
                    if (!TextUtils.isEmpty(eventAttr)) {
                        PZAnalyticsSDK.track(eventName, new JSONObject(eventAttr));
                    } else {
                        PZAnalyticsSDK.track(eventName, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("PZPlatform:", "eventName:" + eventName + "\n" + " invalid params:" + eventAttr + "\n not a JSON");
                }
                break;
        }
    }

    /**
     * @return The MBI attributes
     */
    @Override
    public Map<String, Object> getBIAttrs() {
        // KPI attributes go in first and RUM attributes second, so on a duplicate key the RUM
        // value wins.
        Map<String, Object> result = new HashMap<>();
        result.putAll(PZAppData.getKPIAttrs());
        result.putAll(PZAppData.getRUMAttrs());
        return result;
    }

    // region KPI统计

    @Override
    public void traceCompleteTutorial() {
        Analyze.traceCompleteTutorial(mActivity);
    }

    /**
     * 设置用户属性
     *
     * @param attrs 用户属性
     */
    @Override
    public void setUserProperties(Map<String, Object> attrs) {
        PZFirebaseHelper.getInstance(mActivity).setUserProperties(attrs);
    }

    /**
     * 设置会话时长
     *
     * @param seconds 会话时长
     */
    @Override
    public void setSessionTimeoutDuration(long seconds) {
        PZFirebaseHelper.getInstance(mActivity).setSessionTimeoutDuration(seconds);
    }

    // endregion


    /**
     * @return MBI底层属性
     */
    @Override
    public String getMBIProperties() {
        JSONObject result = new JSONObject();
        // Every value is stringified, so the number 5 becomes "5". Each value must be non-null,
        // since toString is called on it and only JSONException is caught.
        for (Map.Entry<String, Object> entry : PZAnalyticsSDK.getMBIAttrs().entrySet()) {
            try {
                result.put(entry.getKey(), entry.getValue().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    @Override
    public String getMBIBasics() {
        JSONObject result = new JSONObject();
        try {
            // When MBI is unsupported, both ids are reported as empty strings, so the keys are
            // always present.
            if (Utils.isSupported(PZType.PZPlugin.PZ_MBI)) {
                result.put("session_id", PZAnalyticsSDK.getMBISessionId());
                result.put("launch_id", PZAnalyticsSDK.getMBILaunchId());
            } else {
                result.put("session_id", "");
                result.put("launch_id", "");
            }
            // Requires getCurrentUserInfo to return non-null, since only JSONException is caught.
            // data_version is a fixed "3.0".
            result.put("user_id", PZAccount.getInstance().getCurrentUserInfo().getUserId());
            result.put("data_version", "3.0");
            // app_id is the MBI tag up to its last ".client.bi", so "game.client.bi" gives "game".
            // A tag without that suffix (none when MBI is off) is taken whole.
            String tag = PZChannelConfig.getInstance().getTag_MBI();
            int suffix = tag.lastIndexOf(".client.bi");
            result.put("app_id", suffix < 0 ? tag : tag.substring(0, suffix));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }


    /**
     * @return APSFLYER底层属性
     */
    @Override
    public String getAPFBaseAttrs() {
        JSONObject result = new JSONObject();
        try {
            // The outer catch is of Throwable, so errors such as a missing AppsFlyer class end in
            // the log message below. The result is then "{}" or whatever entries were added before
            // the error.
            for (Map.Entry<String, Object> entry : PZAppsflyerHelper.getAPFBaseAttrs().entrySet()) {
                try {
                    result.put(entry.getKey(), entry.getValue().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable err) {
            Logger.e("PZPlatform:", "getAPFBaseAttrs: Appsflyer not import!");
        }
        return result.toString();
    }


    @Override
    public String getPushDeviceTokenMessage() {
        return PZFcmPush.getInstance().getPushDeviceTokenMessage();
    }

    @Override
    public void showCommunity(int communityType) {
        // Each community type reads its own page settings from the channel config. Other types
        // open nothing and give no feedback.
        switch (communityType) {
            case PZType.TYPE_FACEBOOK:
                FanPage.openFBFanPage(mActivity, PZChannelConfig.getInstance().getFacebookPageId(), PZChannelConfig.getInstance().getFacebookPagePath());
                break;
            case PZType.TYPE_INSTAGRAM:
                FanPage.openInsFanPage(mActivity, PZChannelConfig.getInstance().getInsPagePath());
                break;
            case PZType.TYPE_TWITTER:
                FanPage.openTwitterFanPage(mActivity, PZChannelConfig.getInstance().getTwitterFansPagePath());
                break;
            case PZType.TYPE_YOUTUBE:
                FanPage.openYouTubeFanPage(mActivity, PZChannelConfig.getInstance().getYoutubePageChannelId());
                break;
        }
    }

    // region 分享

    @Override
    public void shareLink(int type, String url, String message, ShareLinkListener listener) {
        // Types without a case below return without calling the listener.
        switch (type) {
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().shareLink(mActivity, url, message, listener);
                break;
            case PZType.TYPE_LINE:
                // Code 45001 is reported when LINE isn't installed, and no intent is sent.
                if (!PZUtils.checkApkExist(getActivity(), "jp.naver.line.android")) {
                    if (listener != null)
                        listener.shareLinkCallback(45001, "Line application is not installed");
                    return;
                }
                // Message and url, separated by a run of spaces, are sent URL-encoded.
                Uri uri = Uri.parse("line://msg/text/" + Uri.encode(message + "                                          " + url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
                // Success is reported as soon as the activity is started, not when the user
                // actually completes the share.
                if (listener != null)
                    listener.shareLinkCallback(0, "Share link by line success");
                break;
            case PZType.TYPE_TWITTER:
                if (!Utils.isSupported(PZType.PZPlugin.PZ_TWITTER)) {
                    if (listener != null) {
                        // Code 41003 is reported when the Twitter plugin is absent. Nothing is
                        // logged when listener is null.
                        listener.shareLinkCallback(41003, "Twitter is not support!");
                        Logger.i("Twitter is not support!");
                    }
                    return;
                }
                PZTwitterHelper.getInstance().shareLink(mActivity, message, url, listener);
                break;
            case PZType.TYPE_VK:
                // Code 45002 is reported when VK isn't installed.
                if (!PZUtils.checkApkExist(getActivity(), "com.vkontakte.android")) {
                    if (listener != null)
                        listener.shareLinkCallback(45002, "vk application is not installed");
                    return;
                }
                // The intent names no package, so Android resolves it among any app that handles
                // plain text. Only the url is sent, and message is not used.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                getActivity().startActivity(sendIntent);
                if (listener != null) listener.shareLinkCallback(0, "Share link by line success");
                break;
        }
    }


    @Override
    public void sharePhoto(int type, byte[] array, int resId, String title, String message,
                           String url, SharePhotoListener listener) {

        // array carries the image bytes. resId is read only for Facebook, and url only for
        // Twitter. Other types do nothing and never call the listener.
        switch (type) {
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().sharePhoto(mActivity, array, resId, title,
                        message, listener);
                break;
            case PZType.TYPE_INSTAGRAM:
                ShareUtils.sharePhotoByInstagram(mActivity, array, title, listener);
                break;
            case PZType.TYPE_LINE:
                ShareUtils.sharePhotoByLine(mActivity, array, title, listener);
                break;
            case PZType.TYPE_TWITTER:
                ShareUtils.sharePhotoByTwitter(mActivity, array, title, message, url, listener);
                break;
        }
    }

    // endregion

    // region FB
    @Override
    public void setAvatarSize(int width, int height) {
        PZFacebookHelper.getInstance().setAvatarSize(width, height);
    }

    @Override
    public void friends(int type, FriendListener listener) {
        // type is not read here; friends always come from Facebook.
        PZFacebookHelper.getInstance().findFriends(mActivity, listener);
    }

    @Override
    public void invite(String link, String title, GameRequestListener listener) {
        PZFacebookHelper.getInstance().gameInvite(mActivity, link, title, listener);
    }

    @Override
    public void request(String message, String objectId, String title, List<String> userIds, int menuStyle, GameRequestListener listener) {
        PZFacebookHelper.getInstance().gameRequest(mActivity, message, objectId, title, userIds, menuStyle, listener);
    }
    // endregion

    @Override
    public String getKPIAttrs() {
        // KPI attributes alone, as a JSON string. getBIAttrs also merges in the RUM attributes.
        return new JSONObject(PZAppData.getKPIAttrs()).toString();
    }

    @Override
    public String getConfigAttrs() {
        return PZChannelConfig.getInstance().getConfigContent();
    }

    @Override
    public String getCurrentUserId() {
        // Like getMBIBasics, this requires a non-null current user info.
        return PZAccount.getInstance().getCurrentUserInfo().getUserId();
    }

    @Override
    public String getCurrentClientId() {
        return PZAccount.getInstance().getCurrentUserInfo().getClientId();
    }

    @Override
    public String getDeviceId() {
        // Goes through the singleton, which yields the same activity as mActivity.
        return PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity());
    }

    // region Crashlytics

    @Override
    public void setRUMHandleEvent(RUMHandleEvent listener) {
        PZRUMHelper.getInstance().setRUMHandleEvent(listener);
    }

    @Override
    public void setCrashUserId(String value) {
        // Crash reporting calls all go through the Firebase helper, bound to the held activity.
        PZFirebaseHelper.getInstance(getInstance().getActivity()).setCrashUserId(value);
    }

    @Override
    public void setCrashCustomKey(Map<String, Object> map) {
        PZFirebaseHelper.getInstance(getInstance().getActivity()).setCrashCustomKey(map);
    }

    @Override
    public void recordException(String name, String reason, String stackTrace) {
        PZFirebaseHelper.getInstance(getInstance().getActivity()).recordException(name, reason, stackTrace);
    }

    // endregion


    @Override
    public void exit() {
        // Reports status 0 at once, with no cleanup. It needs SDKInit to have stored the listener.
        mSDKListener.onExitFinish(0, "exit");
    }
}
