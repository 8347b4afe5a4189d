/*
 * Holds one shared single-thread executor. Its daemon thread, named "PZSDK.single", runs tasks one
 * at a time and does not by itself keep the JVM running.
 */
package com.dravorio.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：SINGLE_EXECUTOR runs the SDK's requests one after another, in the order given.
 */
public class ThreadPoolManager {

    public static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PZSDK.single");
        thread.setDaemon(true);
        return thread;
    });
}
