/*
 * Public static entry point that forwards every call to one shared FPSDKCore instance. The host
 * app calls init and setAppContext at startup and registers its listeners and handlers. It must
 * forward its Activity lifecycle and result callbacks through the propagation methods. Those calls
 * record the current Activity, track foreground state, deliver deep links and reach registered
 * lifecycle callbacks.
 */
package com.obterex.sdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.obterex.sdk.core.activity.FPLifecycle;
import com.obterex.sdk.core.info.FPPlayerInfo;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.log.ILogAgent;

import java.util.Map;

@SuppressWarnings("WeakerAccess")
public final class FPSDK {
    public interface AppInForegroundListener {
        void onAppInForeground(boolean isInForeground);
    }
    public interface GameServerLoginListener{
        void onGameServerLogin();
    }
    public interface DeepLinkHandler {
        /**
         * 该方法与Activity Intent相关
         *
         * @param intentData 启动Activity的Intent所携带的data
         */
        void receiveDeepLinkMessage(String intentData);
    }

    /**
     * Created once when the class loads; every static method here delegates to it.
     */
    @SuppressLint("StaticFieldLeak")
    private static final FPSDKCore sdkCore = new FPSDKCore();

    public static void init(String data) {
        sdkCore.init(data);
    }

    public static void setAppContext(Context appContext) {
        sdkCore.setAppContext(appContext);
    }

    /**
     * Falls back to the recorded Activity's application context when setAppContext was never
     * called, so one of the two must happen first.
     */
    public static Context getAppContext() {
        return sdkCore.getAppContext();
    }

    /**
     * Null until onCreated, onNewIntent or onResumed has been forwarded.
     */
    public static Activity getActivity() {
        return sdkCore.getActivity();
    }

    /**
     * Set true on each forwarded onResumed and false on each onPaused.
     */
    public static boolean isAppInForeground() {
        return FPSDKCore.isAppInForeground;
    }

    public static void setLogAgent(ILogAgent agent) {
        sdkCore.setLogAgent(agent);
    }

    /**
     * Both trace overloads are dropped with a warning while no log agent is set.
     */
    public static void trace(@NonNull String logAgent, @NonNull String event) {
        sdkCore.trace(logAgent, event, null);
    }

    public static void trace(@NonNull String logAgent, @NonNull String event, Map<String, Object> values) {
        sdkCore.trace(logAgent, event, values);
    }

    public static void setLogAgentExtData(@NonNull String key, Object value) {
        sdkCore.setLogAgentExtData(key, value);
    }

    /**
     * Callbacks are keyed; registering again with an equal key replaces the earlier callback.
     */
    public static void registerLifecycleCallback(Object key, FPLifecycle.ILifecycleCallback callback) {
        sdkCore.registerLifecycleCallback(key, callback);
    }
    public static void unregisterLifecycleCallback(Object key) {
        sdkCore.unregisterLifecycleCallback(key);
    }
    public static void setLogEnable(boolean enable) {
        FPLog.setLogEnable(enable);
    }

    /**
     * If deep-link data was already read at an earlier resume, the new handler receives it at
     * once.
     */
    public static void setDeepLinkHandler(DeepLinkHandler handler) {
        sdkCore.setDeepLinkHandler(handler);
    }

    /**
     * The listener learns the current state immediately, then again on every forwarded resume and
     * pause.
     */
    public static void setAppInForegroundListener(AppInForegroundListener listener) {
        sdkCore.setAppInForegroundListener(listener);
    }

    /**
     * Listeners accumulate and are never removed; each setGameServerLogin call notifies all of
     * them.
     */
    public static void registerGameServerLoginListener(GameServerLoginListener listener){
        sdkCore.registerGameServerLogin(listener);
    }
    public static void setGameServerLogin(FPPlayerInfo playerInfo){
        sdkCore.setGameServerLogin(playerInfo);
    }

    /* propagation */

    public static void onCreated(Activity activity, Bundle savedInstanceState) {
        sdkCore.onCreated(activity, savedInstanceState);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        sdkCore.onNewIntent(activity, intent);
    }

    public static void onStarted(Activity activity) {
        sdkCore.onStarted(activity);
    }

    public static void onRestarted(Activity activity) {
        sdkCore.onRestarted(activity);
    }

    public static void onResumed(Activity activity) {
        sdkCore.onResumed(activity);
    }

    public static void onPaused(Activity activity) {
        sdkCore.onPaused(activity);
    }

    public static void onStopped(Activity activity) {
        sdkCore.onStopped(activity);
    }

    public static void onDestroyed(Activity activity) {
        sdkCore.onDestroyed(activity);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        sdkCore.onConfigurationChanged(newConfig);
    }

    /**
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkCore.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        sdkCore.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
