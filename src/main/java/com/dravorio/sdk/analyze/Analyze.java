/*
 * Sends app lifecycle, login, tutorial and payment events to each enabled analytics backend. Every
 * method checks a per-plugin flag through Utils.isSupported, or for Facebook a non-empty app id,
 * and calls only the backends that pass. traceLaunch uses a SharedPreferences flag so first-launch
 * events go out only until that flag is cleared. traceLogin stores the user in PZAppData before
 * reporting and finishes by pushing the FCM device token to the server.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.adjust.PZAdjustHelper;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.fcm.FcmUtils;
import com.dravorio.sdk.fcm.PZFirebaseMessagingService;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.Utils;

import org.json.JSONObject;

public class Analyze {
    /**
     * Preference key and file for the first-launch flag; a missing key reads as true, which marks
     * the first launch.
     */
    private static final String EVENT_KEY = "first_launch";
    private static final String EVENT_PREFS = "event_prefs";

    /**
     * The MBI monitor is initialized on every launch, before the first-launch check.
     */
    public static void traceLaunch(Context context) {
        if(Utils.isSupported(PZType.PZPlugin.PZ_MBI)){
            PZMonitor.init(context);
        }
        // 获取是否首次启动
        if (context.getSharedPreferences(EVENT_PREFS, Context.MODE_PRIVATE).getBoolean(EVENT_KEY, true)) {
            // Adjust and AppsFlyer first-launch events are sent before the flag is set to false,
            // so any later call takes the else branch.
            if(Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)){
                PZAdjustHelper.traceEvent(PZChannelConfig.getInstance().getFirstLaunchEventToken_ADJ(),
                        PZAccount.getInstance().getCurrentUserInfo(), null);
            }
            if(Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)){
                PZAppsflyerHelper.traceFirstLaunch();
            }
            // 更新标记
            context.getSharedPreferences(EVENT_PREFS, Context.MODE_PRIVATE).edit().putBoolean(EVENT_KEY, false).apply();
        } else {
            Logger.i("Not first launch, only post rum event.");
        }
    }

    /**
     * Adjust session callback parameters are added before the Adjust login event, so that event
     * and later ones carry client_uuid and fpid.
     */
    public static void traceLogin(Context context, PZUserInfo userInfo) {
        PZAppData.setUserInfo(userInfo);
        if(Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)){
            //全局覆盖所有事件
            Adjust.addSessionCallbackParameter("client_uuid", userInfo.getClientId());
            Adjust.addSessionCallbackParameter("fpid", userInfo.getUserId());
            PZAdjustHelper.traceEvent(PZChannelConfig.getInstance().getLoginEventToken_ADJ(),
                    PZAccount.getInstance().getCurrentUserInfo(), null);
        }

        if(Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)){
            PZAppsflyerHelper.traceLogin(userInfo);
        }

        // Firebase receives the device install id together with both user ids in the login bundle.
        Bundle bundle = new Bundle();
        bundle.putString("device_id", PZDevice.getDeviceInstallId(context));
        bundle.putString("fpid", userInfo.getUserId());
        bundle.putString("client_uuid",userInfo.getClientId());
        if (Utils.isSupported(PZType.PZPlugin.PZ_FIREBASE)){
            PZFirebaseHelper.getInstance(context).traceLoginEvent(bundle);
        }

        if (Utils.isSupported(PZType.PZPlugin.PZ_MBI)) {
            // The user id is set before launch end and session start are tracked, and new_user is
            // sent only when isNew is true.
            PZAnalyticsSDK.setUserId(userInfo.getUserId());
            PZAnalyticsSDK.trackLaunchEnd();
            PZAnalyticsSDK.trackSessionStart();
            if (userInfo.isNew()) {
                PZAnalyticsSDK.track("new_user");
            }
        }

        // 同步token
        FcmUtils.pushDeviceTokenToServer(PZFirebaseMessagingService.deviceToken);
    }

    public static void traceCompleteTutorial(Context context) {
        if(Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)){
            PZAdjustHelper.traceEvent(PZChannelConfig.getInstance().getCompleteTutorialEventToken_ADJ(),
                    PZAccount.getInstance().getCurrentUserInfo(), null);
        }

        if(Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)){
            PZAppsflyerHelper.traceCompleteTutorial();
        }

        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
            PZFacebookHelper.getInstance().traceEvent("fb_mobile_tutorial_completion", null);
        }

        if (Utils.isSupported(PZType.PZPlugin.PZ_FIREBASE)){
            PZFirebaseHelper.getInstance(context).traceTutorialCompleteEvent();
        }
    }


    public static void tracePaymentStart(Context context, PZProduct product) {
        if(Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)){
            PZAppsflyerHelper.tracePaymentStart(product);
        }

        if (Utils.isSupported(PZType.PZPlugin.PZ_FIREBASE)){
            PZFirebaseHelper.getInstance(context).traceEvent("payment_start", null);
        }
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
            PZFacebookHelper.getInstance().traceEvent("fb_mobile_initiated_checkout", null);
        }

        if(Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)){
            // This overload takes an extra trailing argument, passed as null here and as the order
            // in tracePayment.
            PZAdjustHelper.traceEvent(PZChannelConfig.getInstance().getPaymentStartToken(),
                    PZAccount.getInstance().getCurrentUserInfo(), null, null);
        }
    }

    /**
     * 提交支付事件
     */
    public static void tracePayment(Context context, PZOrder order) {
        // 提交监控数据
        if (Utils.isSupported(PZType.PZPlugin.PZ_MBI)) {
            // Runs first, and trackPZPayEvent catches its own exceptions, so a failure there does
            // not stop the remaining backends.
            trackPZPayEvent(order);
        }

        if(Utils.isSupported(PZType.PZPlugin.PZ_ADJUST)) {
            PZAdjustHelper.traceEvent(PZChannelConfig.getInstance().getPaymentEventToken(),
                    PZAccount.getInstance().getCurrentUserInfo(), null, order);
        }

        if(Utils.isSupported(PZType.PZPlugin.PZ_APPSFLYER)){
            PZAppsflyerHelper.tracePurchase(order);
        }

        Bundle bundle = new Bundle();
        bundle.putString("transactionId", order.getTransactionId());
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
            // Revenue and currency are put into the bundle only after this call, so at the time of
            // the call it holds just transactionId.
            PZFacebookHelper.getInstance().tracePurchase(order.getAmount(), order.getCurrency(), bundle);
        }

        bundle.putFloat("revenue", order.getAmount());
        bundle.putString("currency", order.getCurrency());
        if (Utils.isSupported(PZType.PZPlugin.PZ_FIREBASE)){
            PZFirebaseHelper.getInstance(context).tracePurchaseEvent(bundle);
        }
    }

    /**
     * Builds the MBI payment properties with a fixed processor of "googleplay" and an empty
     * product type; any exception from building or sending is printed and swallowed.
     */
    private static void trackPZPayEvent(PZOrder order) {
        try {
            JSONObject property = new JSONObject();
            property.put("currency", order.getCurrency());
            property.put("price", order.getAmount());
            property.put("transaction_id", order.getTransactionId());
            property.put("payment_processor", "googleplay");
            property.put("iap_product_id", order.getProductId());
            property.put("iap_product_name", order.getProductName());
            property.put("iap_product_type", "");
            PZAnalyticsSDK.trackPayment(property);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes straight through to PZRUMHelper without any plugin check.
     */
    public static void tracePurchaseDetail(String head, String detailed, String orderId){
        PZRUMHelper.getInstance().tracePurchaseDetail(head, detailed, orderId);
    }
}
