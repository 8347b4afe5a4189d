/*
 * Thread helpers: one lazily created background pool shared by every caller, and a way to get work
 * onto the Android main thread.
 */
package com.milavia.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtil {
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService sExecutor;

    private ThreadUtil() {
    }

    /**
     * The shared background executor, created on first use.
     */
    public static synchronized ExecutorService executor() {
        // Synchronized so that concurrent first calls still create only one pool; a cached pool
        // starts threads on demand and reuses idle ones.
        if (sExecutor == null) {
            sExecutor = Executors.newCachedThreadPool();
        }
        return sExecutor;
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUI(Runnable runnable) {
        // On the main thread the runnable finishes before runOnUI returns; from any other thread
        // it runs later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUIHandler.post(runnable);
        }
    }
}
