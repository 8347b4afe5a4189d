/*
 * Keeps one process-wide application context and a keyed set of lifecycle callbacks. It forwards
 * each activity event the host reports to every registered callback, in registration order.
 * Nothing here listens for activity events itself; the host must call the on* methods from its own
 * activity. Dispatch works on a snapshot taken under the map lock, so a callback that registers
 * another during an event does not disturb the running loop, and the new one only sees later
 * events.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static facade of the Fun base SDK: the app context, the log switch and the lifecycle callbacks
 * that the host's activity events are handed on to.
 */
public final class FunSdk {
    /**
     * Keyed by a caller-chosen object, so registering the same key again replaces its callback.
     */
    private static final Map<Object, FunLifecycle.ILifecycleCallback> sLifecycleCallbacks = new LinkedHashMap<>();
    /**
     * Null until setAppContext is called; setAppContext(null) clears it again.
     */
    private static Context sAppContext;

    private FunSdk() {
    }

    /**
     * Keeps the application context; a base context that has none yet is kept as it is.
     */
    public static void setAppContext(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        sAppContext = appContext != null ? appContext : context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setLogEnable(boolean enable) {
        // Only switches FunLog output on or off; nothing else reads the flag.
        FunLog.setLogEnable(enable);
    }

    public static void registerLifecycleCallback(Object key, FunLifecycle.ILifecycleCallback callback) {
        synchronized (sLifecycleCallbacks) {
            // A replaced key keeps its original place in the LinkedHashMap order. Registering null
            // keeps the key in the map, but callbacks() skips it, so that key receives no events.
            sLifecycleCallbacks.put(key, callback);
        }
    }

    private static List<FunLifecycle.ILifecycleCallback> callbacks() {
        synchronized (sLifecycleCallbacks) {
            // Copied inside the lock and iterated outside it, so callbacks run without holding the
            // lock and may register others.
            List<FunLifecycle.ILifecycleCallback> list = new ArrayList<>(sLifecycleCallbacks.size());
            for (FunLifecycle.ILifecycleCallback callback : sLifecycleCallbacks.values()) {
                if (callback != null) list.add(callback);
            }
            return list;
        }
    }

    /* propagation */

    public static void onCreated(Activity activity, Bundle savedInstanceState) {
        // The activity argument is not passed on; callbacks receive only the saved state.
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) callback.onCreated(savedInstanceState);
    }

    public static void onStarted() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) callback.onStarted();
    }

    public static void onRestarted() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) callback.onRestarted();
    }

    public static void onResumed() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) callback.onResumed();
    }

    public static void onPaused() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) callback.onPaused();
    }

    public static void onStopped() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) callback.onStopped();
    }

    public static void onDestroyed() {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) callback.onDestroyed();
    }

    public static void onNewIntent(Intent intent) {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) callback.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every callback gets the same request code, result code and data, whichever one started
        // the request.
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (FunLifecycle.ILifecycleCallback callback : callbacks()) callback.onConfigurationChanged(newConfig);
    }
}
