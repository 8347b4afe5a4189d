/*
 * Forwards each host activity lifecycle event received through FunLifecycle's callback interface
 * to the BaseWrapperManager singleton, one call per event, so every wrapper it manages sees the
 * same sequence of events; onCreated alone forwards nothing and drops the saved state bundle.
 */
package com.obterex.sdk.fpx.core.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

public class LifecycleCallback implements FunLifecycle.ILifecycleCallback
{
    @Override
    public void onCreated(Bundle savedInstanceState)
    {
    }

    @Override
    public void onStarted()
    {
        // The singleton is looked up on every event rather than cached, so each call reaches
        // whatever instance getInstance returns at that moment.
        BaseWrapperManager.getInstance().onStart();
    }

    @Override
    public void onRestarted()
    {
        BaseWrapperManager.getInstance().onRestart();
    }

    @Override
    public void onResumed()
    {
        BaseWrapperManager.getInstance().onResume();
    }

    @Override
    public void onPaused()
    {
        BaseWrapperManager.getInstance().onPause();
    }

    @Override
    public void onStopped()
    {
        BaseWrapperManager.getInstance().onStop();
    }

    @Override
    public void onDestroyed()
    {
        BaseWrapperManager.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        BaseWrapperManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        BaseWrapperManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        BaseWrapperManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the method name differs from the callback's (Permission versus Permissions); the
        // three arguments pass through unchanged.
        BaseWrapperManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
