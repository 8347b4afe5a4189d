/*
 * Static entry point that creates load requests and sends decode and download work through two
 * separate TaskLimiters over one shared executor.
 */
package com.obterex.sdk.core.imgloader;

import com.obterex.sdk.core.imgloader.interfaces.IDownloader;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;
import com.obterex.sdk.core.utils.thread.limiter.TaskLimiter;

import java.io.OutputStream;

/**
 * Entry of the image loader: load(path).into(view) or .asFile().into(IFileReady). Paths are
 * "http(s)://...", "android_asset://name" or "file://path". Decoding and downloading run on the
 * shared executor, each limited to a few tasks at once.
 */
public final class FPLoader {
    private static final int MAX_TASKS = 3;
    /**
     * Each limiter counts its own tasks, so downloads do not use up decoding slots, even though
     * both use the same executor.
     */
    private static final TaskLimiter LOAD_LIMITER = new TaskLimiter(MAX_TASKS, FPThreadUtil.executor());
    private static final TaskLimiter DOWNLOAD_LIMITER = new TaskLimiter(MAX_TASKS, FPThreadUtil.executor());
    private static final IDownloader DOWNLOADER = new FPDownloader();

    private FPLoader() {
    }

    public static Request load(String path) {
        return new Request(path);
    }

    public static IDownloader downloaderImpl() {
        return DOWNLOADER;
    }

    /**
     * Uses the same downloader instance that downloaderImpl returns.
     */
    public static boolean download(String url, OutputStream outputStream) {
        return DOWNLOADER.download(url, outputStream);
    }

    /**
     * Package-private, so only the loader's own requests queue decode tasks here.
     */
    static void startLoadImage(Runnable task) {
        LOAD_LIMITER.exec(task);
    }

    public static void startDownload(Runnable task) {
        DOWNLOAD_LIMITER.exec(task);
    }
}
