/*
 * Wraps Firebase Analytics and Crashlytics behind a process-wide singleton. The context given to
 * the first getInstance call creates the FirebaseAnalytics instance, and contexts passed later are
 * ignored. Analytics calls catch exceptions and print their stack traces. Crashlytics calls first
 * check by reflection that the Crashlytics class can be loaded and skip their work when it can't.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravorio.sdk.utils.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PZFirebaseHelper {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads see a
     * fully constructed instance.
     */
    private static volatile PZFirebaseHelper _instance = null;

    private PZFirebaseHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Only the first call creates the instance; the second null check inside the lock stops two
     * threads from both constructing one.
     */
    public static PZFirebaseHelper getInstance(Context context) {
        if (_instance == null) {
            synchronized (PZFirebaseHelper.class) {
                if (_instance == null) {
                    _instance = new PZFirebaseHelper(context);
                }
            }
        }
        return _instance;
    }

    /**
     * The same id also goes to Crashlytics through setCrashUserId, which does nothing when
     * Crashlytics can't be loaded.
     */
    public void setUserId(String userId) {
        try {
            mFirebaseAnalytics.setUserId(userId);
            setCrashUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCrashUserId(String userId){
        if (!checkCrashlyticsEnv()) return;
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    /**
     * A null or empty map returns at once; each value goes through String.valueOf, so a null value
     * is sent as "null", and an exception stops the remaining entries.
     */
    public void setUserProperties(Map<String, Object> userProperties) {
        if (userProperties == null || userProperties.size() == 0) return;
        try {
            for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
                mFirebaseAnalytics.setUserProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        try {
            mFirebaseAnalytics.setSessionTimeoutDuration(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null extras is replaced by an empty Bundle before logging.
     */
    public void traceEvent(String eventName, Bundle extras){
        if (extras == null) extras = new Bundle();
        try {
            mFirebaseAnalytics.logEvent(eventName, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void traceLoginEvent(Bundle extras){
        if (extras == null) extras = new Bundle();
        try {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void traceTutorialCompleteEvent(){
        try {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void tracePurchaseEvent(Bundle extras){
        if (extras == null) extras = new Bundle();
        try {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of objects with class, method, file and line; missing strings become ""
     * and a missing line becomes 0. For example
     * [{"class":"A","method":"m","file":"A.java","line":12}] gives one frame A.m(A.java:12). The
     * built frames replace the new Exception's own trace, and invalid JSON is caught, so nothing
     * is recorded.
     */
    public void recordException(String type, String message, String stackTraceJson){
        if (!checkCrashlyticsEnv()) return;
        try {
            JSONArray jsonArray = new JSONArray(stackTraceJson);
            int len = jsonArray.length();
            StackTraceElement[] stackTraceElements = new StackTraceElement[len];
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                StackTraceElement stackTraceElement = new StackTraceElement(jsonObject.optString("class"),
                        jsonObject.optString("method"), jsonObject.optString("file"),
                        jsonObject.optInt("line"));
                stackTraceElements[i] = stackTraceElement;
            }
            Exception throwable = new Exception(message);
            throwable.setStackTrace(stackTraceElements);
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the setCustomKey overload from the value's runtime type; values of any other type, and
     * null values, are skipped.
     */
    public void setCrashCustomKey(Map<String, Object> extra){
        if (!checkCrashlyticsEnv()) return;
        if(extra != null){
            for(Map.Entry<String, Object> entry : extra.entrySet()) {
                if (entry.getValue() instanceof String){
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(),
                            entry.getValue().toString());
                } else if (entry.getValue() instanceof Boolean){
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(),
                            Boolean.parseBoolean(entry.getValue().toString()));
                } else if (entry.getValue() instanceof Integer){
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(),
                            Integer.parseInt(entry.getValue().toString()));
                } else if (entry.getValue() instanceof Float){
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(),
                            Float.parseFloat(entry.getValue().toString()));
                } else if (entry.getValue() instanceof Double){
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(),
                            Double.parseDouble(entry.getValue().toString()));
                } else if (entry.getValue() instanceof Long){
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey().toString(),
                            Long.parseLong(entry.getValue().toString()));
                }
            }
        }
    }

    /**
     * Loads the Crashlytics class by name and logs a warning when it is not found.
     */
    private boolean checkCrashlyticsEnv(){
        try{
            Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");
        }catch (ClassNotFoundException exception){
            Logger.w("Not found class 'com.google.firebase.crashlytics.FirebaseCrashlytics'");
            return false;
        }
        return true;
    }
}
