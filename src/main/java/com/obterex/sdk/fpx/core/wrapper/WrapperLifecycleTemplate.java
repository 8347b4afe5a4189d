/*
 * The hooks mirror the Activity callbacks of the same names, parameters included, so a wrapper can
 * pass each one through unchanged.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;

/**
 * The lifecycle a module's implementation receives from its wrapper. Each method only logs;
 * implementations override what they need.
 */
public abstract class WrapperLifecycleTemplate {

    public void onStart() {
        // getClass() is resolved at runtime, so the log names the subclass, not this template; an
        // override that skips super loses this log line.
        FunLog.v(getClass().getSimpleName() + " onStart");
    }

    public void onResume() {
        FunLog.v(getClass().getSimpleName() + " onResume");
    }

    public void onPause() {
        FunLog.v(getClass().getSimpleName() + " onPause");
    }

    public void onStop() {
        FunLog.v(getClass().getSimpleName() + " onStop");
    }

    public void onRestart() {
        FunLog.v(getClass().getSimpleName() + " onRestart");
    }

    public void onNewIntent(Intent intent) {
        FunLog.v(getClass().getSimpleName() + " onNewIntent");
    }

    /**
     * requestCode, resultCode and data are ignored here; an override has to check requestCode
     * itself to tell its own results from others'.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FunLog.v(getClass().getSimpleName() + " onActivityResult");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FunLog.v(getClass().getSimpleName() + " onRequestPermissionsResult");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        FunLog.v(getClass().getSimpleName() + " onConfigurationChanged");
    }

    public void onDestroy() {
        FunLog.v(getClass().getSimpleName() + " onDestroy");
    }
}
