/*
 * Singleton behind FPX that holds the framework's startup state and routes calls to
 * BaseWrapperManager. The expected order is attachBaseContext and appOnCreate from the
 * Application, then onCreate from the game activity, then init. init sets isInit, which unlocks
 * call and the FunSdk lifecycle forwarding and makes attachBaseContext do nothing from then on.
 * Wrapper results return through one fixed OnWrapperListener, which logs them and forwards them to
 * the OnFPXListener that init stored.
 */
package com.obterex.sdk.fpx.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.base.LifecycleCallback;
import com.obterex.sdk.fpx.core.base.OnFPXListener;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.HashMap;
import java.util.Map;

public class FPXInternal {

    private Context mContext;
    /**
     * Set once by init and never reset.
     */
    private boolean isInit = false;
    private OnFPXListener fpxListener;
    /**
     * Built with the instance, so the wrapper manager always gets the same listener. It reads
     * fpxListener at callback time, so if init was given a null listener, results are only logged.
     */
    private final OnWrapperListener wrapperListener = ((wrapperName, wrapperFunc, result) -> {
        FunLog.i("callback SDKListener: " + wrapperName + ", " + wrapperFunc);
        FunLog.v("result: " + result);
        if (fpxListener != null) {
            fpxListener.callback(wrapperName, wrapperFunc, result);
        }
    });

    private FPXInternal() {
    }

    public static FPXInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    private boolean isInit() {
        return isInit;
    }

    void init(Map<String, Object> params, OnFPXListener listener) {
        // A second call returns at once and keeps the first listener and params.
        if (isInit()) return;
        isInit = true;
        fpxListener = listener;
        // init wrapper manager; the wrappers take the game's params as text
        Map<String, String> wrapperParams = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null" and the number 3 into
                // "3", so wrappers never receive null values.
                wrapperParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        BaseWrapperManager.getInstance().init(wrapperParams, wrapperListener);
        // set lifecycle callback
        FunSdk.registerLifecycleCallback("FPXInternal", new LifecycleCallback());
    }

    public void attachBaseContext(Application application, Context context) {
        // Ignored once init has run, so wrappers attach only during startup.
        if (isInit()) return;
        BaseWrapperManager.getInstance().attachBaseContext(application, context);
    }

    void appOnCreate(Context context) {
        // Stored for getContext, which returns null until the Application's onCreate has run.
        mContext = context;
        BaseWrapperManager.getInstance().appOnCreate(context);
    }

    Object call(String wrapperName, String wrapperFunc, Map<String, ? extends Object> params) {
        // Each guard logs and returns null, which the typed FPX calls turn into 0, false or an
        // empty string.
        if (!isInit()) {
            FunLog.e("FPX must init begin, please check!");
            return null;
        }
        if (TextUtils.isEmpty(wrapperName)) {
            FunLog.e("call wrapperName is empty, please check!");
            return null;
        }
        if (TextUtils.isEmpty(wrapperFunc)) {
            FunLog.e("call funcName is empty, please check!");
            return null;
        }
        // Copies the params into a new HashMap, so changes a wrapper makes to its map do not reach
        // the caller's map. Null or empty input becomes an empty map rather than null.
        Map<String, Object> wrapperParams = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
                wrapperParams.put(entry.getKey(), entry.getValue());
            }
        }
        return BaseWrapperManager.getInstance().call(wrapperName, wrapperFunc, wrapperParams);
    }

    /**
     * Not gated by isInit, because the game activity must be known before init; the CMS module,
     * for example, reads it.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        FunSdk.onCreated(activity, savedInstanceState);
        ActivityStackManager.getInstance().setGameActivity(activity);
    }

    public void onStart() {
        // Lifecycle events that arrive before init are dropped, not queued for later.
        if (!isInit()) return;
        FunSdk.onStarted();
    }

    public void onResume() {
        if (!isInit()) return;
        FunSdk.onResumed();
    }

    public void onPause() {
        if (!isInit()) return;
        FunSdk.onPaused();
    }

    public void onStop() {
        if (!isInit()) return;
        FunSdk.onStopped();
    }

    public void onRestart() {
        if (!isInit()) return;
        FunSdk.onRestarted();
    }

    public void onNewIntent(Intent intent) {
        if (!isInit()) return;
        FunSdk.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInit()) return;
        FunSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isInit()) return;
        FunSdk.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (!isInit()) return;
        FunSdk.onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        if (!isInit()) return;
        FunSdk.onDestroyed();
    }

    /**
     * Needs no init and returns true only for the back key while
     * FunViewManager.isConsumeBackPressed reports true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (FunViewManager.isConsumeBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public Context getContext() {
        return mContext;
    }

    private static class InstanceImpl {
        private static final FPXInternal mInstance = new FPXInternal();
    }
}
