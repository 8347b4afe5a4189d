/*
 * Wraps the AppsFlyer library for the SDK. onAppCreate stores the Application, then initialises
 * and starts AppsFlyer with a listener that logs conversion and attribution results. App-open
 * attribution data is also forwarded to DeepLinkWrapper as JSON. The trace methods send named
 * events through traceEvent using the stored Application, so onAppCreate must come first.
 * getAPFBaseAttrs adds the AppsFlyer id and library version to the stored base attributes.
 */
package com.dravorio.sdk.appsflyer;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.deeplink.DeepLinkWrapper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class PZAppsflyerHelper {
    /**
     * Null until onAppCreate runs; it is passed to every AppsFlyerLib call in this class.
     */
    private static Application mApplication;

    public static void onAppCreate(@NonNull Application application, @NonNull String devKey) {
        mApplication = application;
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Logger.d("onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger.d("onConversionDataFail error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
                for (String attrName : conversionDataMap.keySet())
                    Logger.d("onAppOpenAttribution attribute: " + attrName + " = " + conversionDataMap.get(attrName));
                try {
                    // The attribution map is serialised to JSON and stored in DeepLinkWrapper
                    // before dispatch() is called. Any exception from either step is printed and
                    // not rethrown out of the callback.
                    DeepLinkWrapper.mData = new Gson().toJson(conversionDataMap);
                    DeepLinkWrapper.dispatch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.d("onAttributionFailure error onAttributionFailure: " + errorMessage);
            }
        };
        // init registers the dev key and listener and must come before start, which begins
        // tracking for this Application.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, mApplication);
        AppsFlyerLib.getInstance().start(mApplication);
    }
    public static void traceEvent(@NonNull String eventName, @Nullable Map<String, Object> eventValue) {
        AppsFlyerLib.getInstance().logEvent(mApplication, eventName, eventValue);
    }

    public static void traceFirstLaunch() {
        traceEvent("App First Launch", null);
    }

    public static void traceLogin(PZUserInfo user) {
        // The customer user id is set before the Login event is logged, so that event already
        // carries the user's id; a null user throws here.
        AppsFlyerLib.getInstance().setCustomerUserId(user.getUserId());
        traceEvent("Login", null);
    }

    public static void traceCompleteTutorial() {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_success", true);

        traceEvent("af_tutorial_completion", eventValues);
    }

    public static void tracePaymentStart(@NonNull PZProduct product) {
        traceEvent("Payment Start", null);
    }

    public static void tracePurchase(@NonNull PZOrder order) {
        Map<String, Object> eventValues = new HashMap<>();
        // Each order is reported as one item (af_quantity 1); for an order amount of 4.99 in USD,
        // af_revenue is 4.99 and af_currency is "USD".
        eventValues.put("af_revenue", order.getAmount());
        eventValues.put("af_currency", order.getCurrency());
        eventValues.put("af_quantity", 1);
        eventValues.put("af_content_id", order.getProductId());
        eventValues.put("af_order_id", order.getOrderId());
        eventValues.put("af_receipt_id", order.getTransactionId());
        traceEvent("af_purchase", eventValues);
    }

    public static Map<String, Object> getAPFBaseAttrs() {
        // The two AppsFlyer keys are added to whatever map PZAppData returns; only when it returns
        // null is a new empty map used.
        Map<String, Object> attrMap = PZAppData.getAPFBaseAttrs();
        if (attrMap == null) {
            attrMap = new HashMap<>();
        }
        attrMap.put("appsflyer_id", getAppsFlyerId());
        attrMap.put("sdk_version", AppsFlyerLib.getInstance().getSdkVersion());
        return attrMap;
    }

    public static String getAppsFlyerId() {
        // Depends on mApplication, so it should only be called after onAppCreate.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(mApplication);
    }
    public static void updateServerUninstallToken(String token){
        AppsFlyerLib.getInstance().updateServerUninstallToken(mApplication, token);

    }


}
