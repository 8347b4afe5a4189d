/*
 * Implements every IActivityLifecycle callback as a no-op and onKeyDown as returning false.
 */
package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * Does nothing in each callback, so a listener overrides only the ones it needs.
 */
public class ActivityLifecycleAdapter implements IActivityLifecycle {

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    /**
     * onNewIntent and the result and configuration callbacks get no activity, unlike the lifecycle
     * steps.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // false leaves the key unconsumed, so the host goes on with its own key handling.
        return false;
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
