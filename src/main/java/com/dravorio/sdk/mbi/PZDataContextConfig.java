/*
 * Per-application holder for settings shared across streams; its only setting is how long stored
 * events are kept.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * MBI settings that belong to the application rather than to one PZDataConfig.
 */
public class PZDataContextConfig {

    /**
     * Stored events older than this (7 days) are dropped when the pipeline starts.
     */
    private static final long DATA_EXPIRATION = 7L * 24 * 60 * 60 * 1000;

    /**
     * Keyed by the application context and locked on the map, so all callers in one process get
     * the same instance.
     */
    private static final Map<Context, PZDataContextConfig> sInstances = new HashMap<>();

    private PZDataContextConfig() {
    }

    static PZDataContextConfig getInstance(Context context) {
        synchronized (sInstances) {
            Context appContext = context.getApplicationContext();
            PZDataContextConfig instance = sInstances.get(appContext);
            if (instance == null) {
                instance = new PZDataContextConfig();
                sInstances.put(appContext, instance);
            }
            return instance;
        }
    }

    /**
     * Works out to 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    long getDataExpiration() {
        return DATA_EXPIRATION;
    }
}
