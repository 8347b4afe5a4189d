/*
 * syncServerTime records a server timestamp together with the monotonic clock reading at that
 * moment, and getServerTime adds the monotonic time elapsed since then. Both methods lock the
 * class, so the two fields are always read and written as a pair.
 */
package com.obterex.sdk.core.utils;

import android.os.SystemClock;

/**
 * Server clock kept as the server time at the last sync plus the time elapsed since, so changes to
 * the device clock do not move it.
 */
public final class FPTime {
    private static long sServerTimeAtSync;
    /**
     * -1 means "never synced"; elapsedRealtime is never negative, so any sync replaces it.
     */
    private static long sElapsedAtSync = -1L;

    private FPTime() {
    }

    public static synchronized void syncServerTime(long serverTimeMillis) {
        sServerTimeAtSync = serverTimeMillis;
        sElapsedAtSync = SystemClock.elapsedRealtime();
    }

    /**
     * @return the server time in ms, or the device time before the first sync
     */
    public static synchronized long getServerTime() {
        if (sElapsedAtSync < 0) {
            return System.currentTimeMillis();
        }
        // Example: synced to 1,000,000 when elapsedRealtime was 5,000; at 8,000 this returns
        // 1,003,000.
        return sServerTimeAtSync + (SystemClock.elapsedRealtime() - sElapsedAtSync);
    }
}
