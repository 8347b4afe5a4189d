/*
 * Builds failure reports for account, social login, product lookup, order and payment steps and
 * passes each to PZAnalyticsSDK.trackMonitor. Every public report method starts from getDetails(),
 * which fills the shared game, device, user and SDK fields with status "failure". It then adds the
 * fields for its own step and sends the result under a fixed event name; only reportAccount takes
 * its event name from the caller. init should run before any report, or app_version is read from
 * an unset field. CodeMap turns integer operation modes and channel types into the names used for
 * reports.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;

import com.dravorio.sdk.PZType;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PZMonitor {

    /**
     * Set only by init and read by getDetails for every report, so it holds null until init has
     * run.
     */
    private static String appVersion;

    /**
     * Reads the version name once; later reports reuse it without touching the Context again.
     */
    public static void init(Context context) {
        appVersion = Utils.getAppVersionName(context);
    }

    // API of user system

    public static void reportAccount(String opType, int httpCode, String message, String url, String type) {
        JSONObject details = getDetails();
        // If one put throws JSONException, the keys after it are skipped but the partial report is
        // still sent, because the catch only prints the trace.
        try {
            details.put("error_code", httpCode);
            details.put("error_message", message);
            details.put("url", url);
            details.put("channel", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // opType is used directly as the monitor event name, so each account operation is reported
        // under its own name, unlike the fixed names used by the other methods.
        PZAnalyticsSDK.trackMonitor(opType, details, null);
    }

    public static void reportSocialAuth(int httpCode, String message, String type){
        JSONObject details = getDetails();
        try {
            details.put("error_code", httpCode);
            details.put("error_message", message);
            details.put("channel", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZAnalyticsSDK.trackMonitor("social_auth", details, null);
    }

    public static void reportAcquireProduct(String message){
        JSONObject details = getDetails();
        try {
            details.put("error_message", message);
            // The payment-related reports all hard-code the channel "GooglePlay" instead of taking
            // it from the caller.
            details.put("channel", "GooglePlay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZAnalyticsSDK.trackMonitor("products", details, null);
    }


    public static void reportCreateOrder(int httpCode, String message, String url, PZProduct product) {
        JSONObject details = getDetails();
        try {
            details.put("error_code", httpCode);
            details.put("error_message", message);
            details.put("channel", "GooglePlay");
            // product must be non-null: a NullPointerException here is not a JSONException, so it
            // escapes the catch and no report is sent.
            details.put("product_id", product.getProductId());
            details.put("product_amount", product.getAmount());
            details.put("paid_amount", product.getPrice());
            details.put("product_currency", product.getCurrency());
            details.put("paid_currency", product.getCurrency());
            details.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZAnalyticsSDK.trackMonitor("create_order", details, null);
    }

    public static void reportPay(int httpCode, String message,  PZProduct product) {
        JSONObject details = getDetails();
        try {
            details.put("error_code", httpCode);
            details.put("error_message", message);
            details.put("channel", "GooglePlay");
            details.put("product_id", product.getProductId());
            details.put("product_amount", product.getAmount());
            details.put("paid_amount", product.getPrice());
            details.put("product_currency", product.getCurrency());
            details.put("paid_currency", product.getCurrency());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZAnalyticsSDK.trackMonitor("pay", details, null);
    }

    public static void reportVerifyOrder(int httpCode, String message, String url, PZOrder order) {
        JSONObject details = getDetails();
        try {
            details.put("error_code", httpCode);
            details.put("error_message", message);
            details.put("channel", "GooglePlay");
            // Both amount fields come from order.getAmount(), and both currency fields from
            // order.getCurrency().
            details.put("product_id", order.getProductId());
            details.put("product_amount", order.getAmount());
            details.put("paid_amount", order.getAmount());
            details.put("product_currency", order.getCurrency());
            details.put("paid_currency", order.getCurrency());
            details.put("order_id", order.getOrderId());
            details.put("transaction_id", order.getTransactionId());
            details.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZAnalyticsSDK.trackMonitor("payment_callback", details, null);
    }


    /**
     * A new object is built on each call, so reports never share state, and user_id and language
     * reflect the values at the moment of the report.
     */
    private static JSONObject getDetails() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("status", "failure");
            properties.put("game_id", PZChannelConfig.getInstance().getGameId());
            properties.put("lang", PZDevice.getLanguage(Locale.ENGLISH));
            // The SDK version is a literal string, so it changes only when this line is edited.
            properties.put("sdk_version", "2.7.9.1");
            properties.put("os", "Android");
            properties.put("os_version", PZDevice.getOsVersion());
            properties.put("user_id", PZAppData.getUserId());
            properties.put("device_type", PZDevice.getDeviceName());
            properties.put("app_version", appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * Operation modes 1 to 8 and the PZType channel constants share one key space. The keys must
     * stay distinct, because a later put with the same key replaces the earlier name.
     */
    public static class CodeMap {

        // Account operation modes and social channel types mapped to report names
        static Map<Integer, String> map = new HashMap<Integer, String>();
        static {
            map.put(1, "login");
            map.put(2, "session_login");
            map.put(3, "social_login");
            map.put(5, "switch_account");
            map.put(6, "bind");
            map.put(8, "unbind");
            map.put(7, "update_bind");
            map.put(4, "create_account");
            map.put(PZType.TYPE_FACEBOOK, "Facebook");

            map.put(PZType.TYPE_TWITTER, "Twitter");

            map.put(PZType.TYPE_VK, "VK");

            map.put(PZType.TYPE_GOOGLE, "Google");
        }

        /**
         * Returns null for any code not in the map, for example 9 or a negative value.
         */
        public static String getType(int code){
            return map.get(code);
        }
    }


}
