/*
 * Forwards Activity lifecycle, result, permission, configuration and key callbacks to
 * IActivityLifecycle listeners. The listeners sit in one static list shared by every instance.
 * Each callback logs, then calls every registered listener in registration order. onCreate,
 * onRestart, onStart and onResume also record the activity in mActivity. onKeyDown consumes the
 * back key itself and stops at the first listener that handles any other key.
 */
package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.dravorio.sdk.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseAppLifecycle implements IActivityLifecycle {

    /**
     * Static, so listeners registered through addActivityLifecycle receive callbacks from every
     * instance until removed. CopyOnWriteArrayList lets a listener add or remove listeners while a
     * loop is running, without a ConcurrentModificationException.
     */
    protected static List<IActivityLifecycle> activityLifecycles = new CopyOnWriteArrayList<>();
    /**
     * Updated only by create, restart, start and resume; pause, stop and destroy leave the last
     * activity in place.
     */
    protected Activity mActivity;

    @Override
    public void onCreate(Activity activity) {
        Logger.i("Execute onCreate method. activity=" + activity);
        mActivity = activity;

        // The loop works on a snapshot of the list, so a listener added during this call first
        // hears from the next event.
        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onCreate(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.i("Execute onRestart method. activity=" + activity);
        mActivity = activity;

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onRestart(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        Logger.i("Execute onStart method. activity=" + activity);
        mActivity = activity;

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        Logger.i("Execute onResume method. activity=" + activity);
        mActivity = activity;

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Logger.i("Execute onPause method. activity=" + activity);

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        Logger.i("Execute onStop method. activity=" + activity);

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onStop(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.i("Execute onNewIntent method. intent=" + intent);

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("Execute onActivityResult method. requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.i("Execute onRequestPermissionsResult method. requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.i("Execute onConfigurationChanged method. newConfig=" + newConfig);

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns true before any listener is asked, so listeners never receive
        // KEYCODE_BACK. Any other key, such as KEYCODE_VOLUME_UP, goes to the listeners in order.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            // The first listener returning true consumes the key, and the listeners after it are
            // not called; false comes back only if none handles it.
            if (lifecycle.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.i("Execute onDestroy method. activity=" + activity);

        for (IActivityLifecycle lifecycle : activityLifecycles) {
            lifecycle.onDestroy(activity);
        }
    }

    /**
     * Registration is skipped if an equal listener is already present, so a listener registered
     * twice still gets each callback only once.
     */
    public static void addActivityLifecycle(IActivityLifecycle activityLifecycle) {
        if (!activityLifecycles.contains(activityLifecycle)) {
            activityLifecycles.add(activityLifecycle);
        }
    }

    /**
     * Removing a listener that was never registered leaves the list unchanged.
     */
    public static void removeActivityLifecycle(IActivityLifecycle activityLifecycle) {
        activityLifecycles.remove(activityLifecycle);
    }
}
