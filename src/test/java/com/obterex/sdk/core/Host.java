/*
 * Stands in for process start and the running main looper: start makes Robolectric create the
 * SDK's content provider by acquiring a client for its authority, and until polls a condition
 * while idling the main looper.
 */
package com.obterex.sdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the test host does for the tests: the process start and running the main looper.
 */
public final class Host {
    /**
     * Android creates the manifest's providers at process start; Robolectric does so on first use.
     */
    public static void start() {
        // Acquiring the client creates the provider; the client is closed at once because only
        // that side effect is needed.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.dravorio.sdk.fun_sdk_provider").close();
    }

    /**
     * Runs the main looper until a condition set by background work holds (5 s at most).
     */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling comes before each check, so callbacks that background work posted to the main
            // looper can make the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // The short sleep gives background threads time between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait counts as the condition never holding.
                return false;
            }
        }
    }
}
