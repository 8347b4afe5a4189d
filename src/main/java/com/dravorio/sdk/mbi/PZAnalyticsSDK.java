/*
 * Exposes a static facade over one lazily created PZAnalyticsInstance and forwards each lifecycle,
 * tracking and id call to it. Calls made before a successful onCreate do nothing or return empty
 * ids. The exceptions are the user-id setters and getMBIAttrs, which read PZAppData directly. A
 * few helpers send fixed event names: session_start, launch_end with its duration, and payment.
 */
package com.dravorio.sdk.mbi;

import android.text.TextUtils;

import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PZAnalyticsSDK {
    private static PZAnalyticsInstance defaultInstance;

    public static void onCreate(PZDataConfig config) {
        getDefaultInstance().onCreate(config);
    }

    public static void onStart() {
        getDefaultInstance().onStart();
    }

    public static void onStop() {
        getDefaultInstance().onStop();
    }

    public static void onResume() {
        getDefaultInstance().onResume();
    }

    public static void onPause() {
        getDefaultInstance().onPause();
    }

    public static void trackSessionStart() {
        // session_start is sent only when PZAppData holds a non-empty user id; a null or empty id
        // is logged at debug level and nothing is tracked.
        if (TextUtils.isEmpty(PZAppData.getUserId())) {
            Logger.d("MBI:Not login,session start error!");
            return;
        }
        getDefaultInstance().track("session_start", null);
    }

    public static void trackLaunchEnd() {
        PZAnalyticsInstance instance = getDefaultInstance();
        JSONObject extra_prop = new JSONObject();
        try {
            // launch_length is the elapsed milliseconds since EventHandler.launch_start_time; for
            // example, a start of 1000 and a current time of 4500 give 3500.
            extra_prop.put("launch_length", System.currentTimeMillis() - EventHandler.launch_start_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        instance.track("launch_end", null, extra_prop);
    }

    public static void trackPayment(JSONObject extra_prop) {
        getDefaultInstance().track("payment", null, extra_prop);
    }

    public static Map<String, Object> getMBIAttrs() {
        return PZAppData.getMBIAttrs();
    }

    public static String getMBISessionId() {
        return getDefaultInstance().getMBISession_Id();
    }

    public static void setAppsFlyerUserID(String appsFlyerUserID) {
        getDefaultInstance().setAppsFlyerUserId(appsFlyerUserID);
    }

    public static void setUserId(String userId) {
        getDefaultInstance().setUserId(userId);
    }

    public static String getMBILaunchId() {
        return getDefaultInstance().getMBILaunch_Id();
    }

    public static void track(String event, JSONObject properties) {
        getDefaultInstance().track(event, properties);
    }

    public static void track(String event, JSONObject properties, JSONObject extra_properties) {
        getDefaultInstance().track(event, properties, extra_properties);
    }

    public static void trackMonitor(String event, JSONObject properties, JSONObject extraProps) {
        getDefaultInstance().trackMonitor(event, properties, extraProps);
    }

    public static void track(String event) {
        getDefaultInstance().track(event);
    }

    /**
     * Synchronized so that concurrent first calls create a single shared instance; every later
     * call returns that same object.
     */
    private static synchronized PZAnalyticsInstance getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new PZAnalyticsInstance();
        }
        return defaultInstance;
    }
}
