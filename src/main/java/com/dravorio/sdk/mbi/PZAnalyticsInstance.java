/*
 * Gives the analytics calls an object that forwards lifecycle events, event tracking and id
 * lookups to one IEventHandler created in onCreate. Until onCreate receives a valid config, every
 * forwarding method does nothing, and the id getters return an empty string. The two user-id
 * setters are the exception: they write static EventHandler state directly, so they work before
 * onCreate.
 */
package com.dravorio.sdk.mbi;

import com.dravorio.sdk.utils.Logger;

import org.json.JSONObject;

public class PZAnalyticsInstance {
    private IEventHandler eventHandler;

    public void onCreate( PZDataConfig config) {
        if (config == null) {
            Logger.e("PZDataConfig missing");
            return;
        }
        if (!config.isValid()) {
            Logger.e( "PZDataConfig not initialized correctly");
            return;
        }
        // A second onCreate with a valid config re-initializes the existing handler instead of
        // replacing it, logs at error level, and still sends launch_start again.
        if (eventHandler != null) {
            this.eventHandler.init(config);
            Logger.e("MBI already initialized");
        } else {
            this.eventHandler = EventHandler.getInstance(config);
        }
        // A null or invalid config returns earlier, so launch_start is only tracked once a handler
        // exists.
        this.track("launch_start");
    }

    public void onStart() {
        if (!checkEventHandler()) return;
        this.eventHandler.onStart();
    }

    public void onStop() {
        if (!checkEventHandler()) return;
        this.eventHandler.onStop();
    }

    public void onPause() {
        if (!checkEventHandler()) return;
        this.eventHandler.onPause();
    }

    public void onResume() {
        if (!checkEventHandler()) return;
        this.eventHandler.onResume();
    }

    public void track(String event) {
        if (!checkEventHandler()) return;
        this.eventHandler.track(event);
    }

    public void track(String event, JSONObject properties) {
        if (!checkEventHandler()) return;
        this.eventHandler.track(event, properties);
    }

    public void track(String event, JSONObject properties, JSONObject extra_properties) {
        if (!checkEventHandler()) return;
        this.eventHandler.track(event, properties, extra_properties);
    }

    public void trackMonitor(String event, JSONObject properties, JSONObject extraProps) {
        if (!checkEventHandler()) return;
        this.eventHandler.trackMonitor(event, properties, extraProps);
    }

    public String getMBISession_Id() {
        // Callers get an empty string rather than null when no handler exists yet.
        if (!checkEventHandler()) return "";
        return this.eventHandler.getMBISessionId();
    }

    public String getMBILaunch_Id() {
        if (!checkEventHandler()) return "";
        return this.eventHandler.getMBILaunchId();
    }

    public void setAppsFlyerUserId( String appsFlyerId) {
        EventHandler.setAppsFlyerId(appsFlyerId);
    }

    public void setUserId( String userId) {
        EventHandler.setUserId(userId);
    }

    private boolean checkEventHandler() {
        return this.eventHandler != null;
    }
}
