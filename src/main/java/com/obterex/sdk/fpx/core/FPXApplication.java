/*
 * Application base class that starts the framework before any Activity exists. attachBaseContext
 * sets the FunSdk context, turns on logging, lets the wrappers attach and registers activity
 * tracking. onCreate then passes the application context on to the wrappers.
 */
package com.obterex.sdk.fpx.core;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;

public class FPXApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        FunSdk.setAppContext(base);
        FunSdk.setLogEnable(true);
        FunLog.d("call attachBaseContext");
        FPXInternal.getInstance().attachBaseContext(this, base);
        super.attachBaseContext(base);

        // register activity life cycle
        ActivityStackManager.getInstance().register(this);
    }

    @Override
    public void onCreate() {
        FPXInternal.getInstance().appOnCreate(getApplicationContext());
        super.onCreate();
    }
}
