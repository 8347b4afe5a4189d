/*
 * Provides two execution targets shared across the SDK: a handler bound to the main looper for UI
 * work, and one lazily created cached thread pool for background work.
 */
package com.obterex.sdk.core.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FPThreadUtil {
    /**
     * Bound to the main looper at class load, so it posts to the UI thread whichever thread first
     * touches this class.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private static volatile ExecutorService sExecutor;

    private FPThreadUtil() {
    }

    /**
     * Always posts, even from the UI thread, so the task runs after the current event.
     */
    public static void runOnUI(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The shared background executor of the FP core SDK.
     */
    public static ExecutorService executor() {
        // Double-checked locking: volatile publishes the pool once it is assigned, and the lock
        // ensures only one pool is created when threads race on first use.
        if (sExecutor == null) {
            synchronized (FPThreadUtil.class) {
                if (sExecutor == null) {
                    // A cached pool starts a thread when none is idle and reuses idle ones, so
                    // tasks never wait in a queue.
                    sExecutor = Executors.newCachedThreadPool();
                }
            }
        }
        return sExecutor;
    }
}
