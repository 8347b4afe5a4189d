/*
 * Holds ILifecycleCallback, the type FunSdk stores in its map. Each method mirrors one activity
 * event the host reports. onCreated gets only the saved state, without the activity, and every
 * implementation must supply all eleven methods.
 */
package com.milavia.sdk.base.lifecycle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Lifecycle events that FunSdk hands on to every registered callback.
 */
public final class FunLifecycle {

    private FunLifecycle() {
    }

    public interface ILifecycleCallback {
        void onCreated(Bundle savedInstanceState);

        void onStarted();

        void onRestarted();

        void onResumed();

        void onPaused();

        void onStopped();

        void onDestroyed();

        void onNewIntent(Intent intent);

        void onConfigurationChanged(Configuration newConfig);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
