// Stand-in for the Adjust SDK (not served here): logs and keeps the session parameters and events it is given.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Adjust {
    private static final String TAG = "Adjust";

    public static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    /** The attribution the Adjust server gave this install; null until a test or the example sets one. */
    public static AdjustAttribution attribution;

    private Adjust() {
    }

    public static void addSessionCallbackParameter(String key, String value) {
        Log.i(TAG, "addSessionCallbackParameter " + key + "=" + value);
        sessionCallbackParameters.put(key, value);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.eventToken + " " + event.callbackParameters
                + " revenue=" + event.revenue + " " + event.currency);
        trackedEvents.add(event);
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }
}
