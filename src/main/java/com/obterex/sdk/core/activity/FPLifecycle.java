/*
 * Uninstantiable holder of the callback interface through which FPSDK dispatches activity events
 * and activity results.
 */
package com.obterex.sdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity lifecycle as FPSDK forwards it to the callbacks registered with
 * FPSDK.registerLifecycleCallback.
 */
public final class FPLifecycle {

    private FPLifecycle() {
    }

    /**
     * Implementers must supply all eleven methods, including onConfigurationChanged,
     * onActivityResult and onRequestPermissionResult, which receive no Activity.
     */
    public interface ILifecycleCallback {
        void onCreated(Activity activity, Bundle savedInstanceState);

        void onNewIntent(Activity activity, Intent intent);

        void onStarted(Activity activity);

        void onRestarted(Activity activity);

        void onResumed(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);

        void onConfigurationChanged(Configuration newConfig);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
