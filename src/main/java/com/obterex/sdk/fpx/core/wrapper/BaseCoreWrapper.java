/*
 * Defines the base for every pluggable module: a subclass supplies its name, version, lifecycle
 * template and a string-dispatched callFunction. This class stores the listener given to init and
 * forwards each host lifecycle event to that template. BaseWrapperManager creates these objects,
 * calls attachBaseContext and appOnCreate on them, later calls init, and passes every lifecycle
 * event to each module in its cache.
 */
package com.obterex.sdk.fpx.core.wrapper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseCoreWrapper {

    /**
     * Assigned only in init, so it stays null, and getWrapperListener returns null, until the
     * manager's init chain reaches this module.
     */
    protected OnWrapperListener mWrapperListener;

    public BaseCoreWrapper() {

    }

    public abstract String getWrapperName();

    public abstract String getWrapperVersion();

    public abstract WrapperLifecycleTemplate getWrapperLifecycleTemplate();

    /**
     * The manager passes its global listener here, so every module reports through the same
     * callback object.
     */
    public void init(Map<String, String> params, OnWrapperListener listener) {
        FunLog.d(getWrapperName() + " init");
        this.mWrapperListener = listener;
    }

    public OnWrapperListener getWrapperListener() {
        return mWrapperListener;
    }

    /**
     * The default only logs. moduleConfig is this module's own entry from the module config file,
     * rendered as a JSON string, and the manager supplies it before init runs.
     */
    public void attachBaseContext(Application application, Context context, String moduleConfig) {
        FunLog.d(getWrapperName() + "  attachBaseContext ");
    }

    public void appOnCreate(Context context) {
        FunLog.d(getWrapperName() + "  appOnCreate ");
    }

    /**
     * The default returns a new empty list. The manager merges every module's list, and when all
     * of them are empty it never loads the permission module.
     */
    public List<PermissionInfo> providerPermission() {
        return new ArrayList<>();
    }

    /**
     * The manager's call routes to this method by module name and returns its result unchanged.
     */
    public abstract Object callFunction(String functionName, Map<String, Object> params);

    public void onStart() {
        // The getter runs once for the check and again for the call. A null template turns this
        // and every other forwarding method into a no-op, so a module with no lifecycle needs can
        // return null.
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onStart();
        }
    }

    public void onResume() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onResume();
        }
    }

    public void onPause() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onPause();
        }
    }

    public void onStop() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onStop();
        }
    }

    public void onRestart() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onConfigurationChanged(newConfig);
        }
    }

    public void onDestroy() {
        if (getWrapperLifecycleTemplate() != null) {
            getWrapperLifecycleTemplate().onDestroy();
        }
    }
}
