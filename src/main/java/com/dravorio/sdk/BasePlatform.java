/*
 * Base of the platform API: lifecycle hooks from BaseAppLifecycle plus abstract account, payment,
 * analytics, social and crash-report methods that the concrete platform supplies. onCreate runs a
 * one-time start for each new Application before passing the activity on. That start sets up app
 * data, then AppsFlyer and the MBI pipeline only when their plugins are supported and configured.
 * onStart and onStop let the base class handle the activity first and then tell PZAnalyticsSDK.
 * enterGame and setGameInfo here only log their argument.
 */
package com.dravorio.sdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.account.AccountListener;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.mbi.PZDataConfig;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The platform's lifecycle base and API. The first onCreate also runs the Puzzle SDK's process
 * start: app data, AppsFlyer and the MBI pipeline.
 */
public abstract class BasePlatform extends BaseAppLifecycle {

    /**
     * Returned by getBaseLibraryVersion; it is separate from getSDKVersion, which subclasses
     * supply and which PZAppData.initData receives.
     */
    private static final String BASE_LIBRARY_VERSION = "1.0.0";
    /** The store channel: payments go through Google Play. */
    private static final String CHANNEL = "GooglePlay";

    /** The application the process start ran for: one per process. */
    private static Application sStartedApplication;

    @Override
    public void onCreate(Activity activity) {
        // Compared by identity: a second activity in the same process finds the same Application
        // and skips the start, while a different Application object runs it again.
        if (sStartedApplication != activity.getApplication()) {
            // Recorded before onProcessStart runs, so a start that throws is not repeated by the
            // next activity.
            sStartedApplication = activity.getApplication();
            onProcessStart(sStartedApplication);
        }
        // The process start comes before super.onCreate, so whatever the base class does on create
        // already finds app data and analytics set up.
        super.onCreate(activity);
    }

    private void onProcessStart(Application application) {
        PZChannelConfig config = PZChannelConfig.getInstance();
        // onApplicationCreate must precede initData, which takes the game id, this platform's SDK
        // version and the GooglePlay channel.
        PZAppData.onApplicationCreate(application);
        PZAppData.initData(config.getGameId(), getSDKVersion(), CHANNEL);
        // AppsFlyer starts only when its plugin is supported and a dev key is configured; an empty
        // or missing key skips it with no message.
        if (Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER) && !TextUtils.isEmpty(config.getAppsFlyerDevKey())) {
            PZAppsflyerHelper.onAppCreate(application, config.getAppsFlyerDevKey());
        }
        // MBI needs only plugin support; its tag, key and url are passed from the channel config
        // as they are.
        if (Utils.isSupported(PZType.PZPlugin.PZ_MBI)) {
            // The MBI tag also names the stream the events are stored under.
            PZAnalyticsSDK.onCreate(new PZDataConfig(application, config.getTag_MBI(), config.getTag_MBI(),
                    config.getKey_MBI(), config.getUrl_MBI()));
        }
    }

    @Override
    public void onStart(Activity activity) {
        // The base class handles the activity before PZAnalyticsSDK is told; onStop keeps the same
        // order.
        super.onStart(activity);
        PZAnalyticsSDK.onStart();
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        PZAnalyticsSDK.onStop();
    }

    /**
     * Here it only logs the player; overriding it is the way to act on one.
     */
    public void enterGame(PZPlayer player) {
        Logger.i("Execute enterGame method. player=" + player);
    }

    /**
     * Here it only logs the info; PZGameInfo's fields are empty strings unless the game set them.
     */
    public void setGameInfo(PZGameInfo info) {
        Logger.i("Execute setGameInfo method. info=" + info);
    }

    public String getBaseLibraryVersion() {
        return BASE_LIBRARY_VERSION;
    }

    public abstract void SDKInit(PZSDKListener listener);

    public abstract boolean isBound(int type);

    public abstract void login(int pzType, AccountListener listener);

    public abstract void login(String accountId);

    public abstract void resetAccount();

    public abstract void switchAccount(int pzType, boolean reuseSession);

    public abstract void bindAccount(int pzType, boolean reuseSession);

    public abstract void updateBind(int pzType);

    public abstract void resetAccount(String accountId);

    @Deprecated
    public abstract void unbindAccount(int type);

    public abstract PZUserInfo getOfflineUser();

    public abstract PZUserInfo getCurrentUserInfo();

    public abstract void localizedProducts(List<String> productIds);

    public abstract void pay(Activity context, PZProduct product);

    public abstract void historyOrders(int type, OnHistoryOrdersListener listener);

    public abstract String getSDKVersion();

    public abstract boolean isConnected(int pzType);

    public abstract void disconnect(int type);

    public abstract String getAdjustAttribution();

    public abstract void showWebView(String url, boolean local, String title, WebViewListener listener);

    public abstract void showSurvey(String surveyUrl, JSONObject surveyArgs, SurveyListener surveyListener);

    public abstract void storeReview();

    public abstract void storeDetails();

    public abstract void traceEvent(int eventType, String eventName, String eventAttr);

    public abstract Map<String, Object> getBIAttrs();

    public abstract void traceCompleteTutorial();

    public abstract void setUserProperties(Map<String, Object> attrs);

    public abstract void setSessionTimeoutDuration(long seconds);

    public abstract String getMBIProperties();

    public abstract String getMBIBasics();

    public abstract String getAPFBaseAttrs();

    public abstract String getPushDeviceTokenMessage();

    public abstract void showCommunity(int communityType);

    public abstract void shareLink(int type, String url, String message, ShareLinkListener listener);

    public abstract void sharePhoto(int type, byte[] array, int resId, String title, String message,
                                    String url, SharePhotoListener listener);

    public abstract void setAvatarSize(int width, int height);

    public abstract void friends(int type, FriendListener listener);

    public abstract void invite(String link, String title, GameRequestListener listener);

    public abstract void request(String message, String objectId, String title, List<String> userIds,
                                 int menuStyle, GameRequestListener listener);

    public abstract String getKPIAttrs();

    public abstract String getConfigAttrs();

    public abstract String getCurrentUserId();

    public abstract String getCurrentClientId();

    public abstract String getDeviceId();

    public abstract void setRUMHandleEvent(RUMHandleEvent listener);

    public abstract void setCrashUserId(String value);

    public abstract void setCrashCustomKey(Map<String, Object> map);

    public abstract void recordException(String name, String reason, String stackTrace);

    public abstract void exit();
}
