/*
 * Contract for an event pipeline. It is configured with a PZDataConfig, follows the host's start,
 * pause, resume and stop callbacks, and can be switched off. It queues plain and monitor events
 * and exposes the current session and launch ids.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;

import org.json.JSONObject;

/**
 * What PZAnalyticsInstance drives: lifecycle, event tracking and the MBI ids.
 */
public interface IEventHandler {

    void init(PZDataConfig pzDataConfig);

    Context getContext();

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void track(String eventName);

    void track(String eventName, JSONObject properties);

    void track(String eventName, JSONObject properties, JSONObject details);

    void trackMonitor(String eventName, JSONObject clientProperties, JSONObject serverProperties);

    String getMBISessionId();

    String getMBILaunchId();
}
