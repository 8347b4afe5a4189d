/*
 * Process-wide singleton that keeps two things. Once register runs, it holds, through lifecycle
 * callbacks, a list of every activity created and not yet destroyed. Separately it keeps a weak
 * reference to the activity the game sets. The list holds strong references that only
 * onActivityDestroyed releases, so register should run once, early, on the Application; a second
 * call would add each activity twice.
 */
package com.obterex.sdk.fpx.core.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.milavia.sdk.base.log.FunLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities of the process and the game activity that modules open views on.
 */
public final class ActivityStackManager {

    /**
     * Holder class: the JVM builds the instance on the first getInstance, thread-safely and
     * without explicit locking.
     */
    private static class InstanceImpl {
        private static final ActivityStackManager mInstance = new ActivityStackManager();
    }

    public static ActivityStackManager getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Every access in this class locks the list itself, since lifecycle callbacks and callers may
     * run on different threads.
     */
    private final List<Activity> mActivities = new ArrayList<>();
    /**
     * Weak so a finished game activity can still be collected; nothing here clears it on destroy.
     */
    private WeakReference<Activity> mGameActivity;

    private ActivityStackManager() {
    }

    /**
     * Tracks every activity from create to destroy.
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (mActivities) {
                    // Added at creation, before the activity is shown, so it is listed even if it
                    // is never resumed.
                    mActivities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (mActivities) {
                    mActivities.remove(activity);
                }
            }
        });
    }

    public void setGameActivity(Activity activity) {
        FunLog.d("[ActivityStackManager|setGameActivity] {0}", activity);
        // Replaces any earlier game activity; a null argument yields a reference whose get returns
        // null.
        mGameActivity = new WeakReference<>(activity);
    }

    /**
     * Null until the game activity is set, or after it has been collected.
     */
    public Activity getGameActivity() {
        return mGameActivity == null ? null : mGameActivity.get();
    }
}
