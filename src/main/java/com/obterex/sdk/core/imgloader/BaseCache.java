/*
 * Two-level image cache: a process-wide memory LruCache of bitmaps plus a per-instance disk cache
 * of downloaded files. Subclasses supply the disk directory and version, and the constructor opens
 * the disk cache. If opening fails, it logs the error and leaves the disk cache null. Concurrent
 * network loads of one key are merged: the first request downloads into a disk editor, later ones
 * join a waiting list, and all receive the same file, or null, through downloadComplete.
 */
package com.obterex.sdk.core.imgloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.obterex.sdk.core.imgloader.cache.DiskLruCache;
import com.obterex.sdk.core.imgloader.interfaces.ICache;
import com.obterex.sdk.core.log.FPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseCache implements ICache {
    // ------------------------------------------------- Cache -------------------------------
    private static LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8 / 2)
    ) {
        @Override protected int sizeOf(String key, Bitmap bitmap) {
            // Entry size in KB: a bitmap with 4000 row bytes and 500 rows counts as 2000000 / 1024
            // = 1953.
            return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
        }
    };
    private DiskLruCache mDiskCache;

    // ------------------------------------- In Net-Loading Task -----------------------------
    private LinkedHashMap<String, List<Request>> mCurrentNetTasks;

    /**
     * Synchronized with dispenseDownloadResult, so a request either joins a list before it is
     * removed or starts a new download.
     */
    private synchronized boolean checkIsNewTaskAndAddToList(Request r, String key) {
        if (mCurrentNetTasks == null) {
            mCurrentNetTasks = new LinkedHashMap<>();
        }

        List<Request> rs = mCurrentNetTasks.get(key);
        if (rs == null) {
            List<Request> list = new ArrayList<>();
            list.add(r);
            mCurrentNetTasks.put(key, list);
            // new task
            return true;
        } else {
            rs.add(r);
            // on loading
            return false;
        }
    }

    /**
     * Removing the whole list lets the next request for the key start a fresh download. Each
     * waiting request gets the same file, including null after a failure.
     */
    private synchronized void dispenseDownloadResult(String key, File file) {
        if (mCurrentNetTasks == null) return;

        List<Request> rs = mCurrentNetTasks.remove(key);

        if (rs == null || rs.isEmpty()) {
            FPLog.w("[BaseCache|dispenseDownloadResult] not found task queue: " + key);
            return;
        }
        for (Request r : rs) {
            r.downloadComplete(file);
        }
    }

    protected BaseCache() {
        try {
            mDiskCache = DiskLruCache.open(initDiskCacheDir(), getDiskCacheVersion(), Long.MAX_VALUE);
        } catch (Exception e) {
            FPLog.e("[BaseCache] create disk cache failed", e);
        }
    }

    @Override
    public File getFileFromDisk(String key) {
        // Without a disk cache (it could not be opened) nothing is cached on disk.
        return mDiskCache == null ? null : mDiskCache.getFile(key);
    }

    /**
     * Only the caller that created the list downloads; the others return at once and are served
     * when that download is dispensed.
     */
    @Override
    public void getFileFromNet(String key, Request r) {
        // check exist
        if (!checkIsNewTaskAndAddToList(r, key)) {
            return;
        }
        File file = null;
        try {
            DiskLruCache.Editor e = mDiskCache.edit(key);
            if (e == null) {
                FPLog.d("[BaseCache|getFileFromNet] read disk cache failed: " + r.mImgPath);
            } else {
                OutputStream os = e.newOutputStream();
                // The download writes into the editor's stream and is committed on success or
                // aborted on failure.
                if (FPLoader.download(r.mImgPath, os)) {
                    e.commit();
                } else {
                    e.abort();
                }
                mDiskCache.flush();/*may be no need*/
                file = e.getOutputFile();
            }
        } catch (Exception ex) {
            FPLog.w("[BaseCache|getFileFromNet] " + r.toString(), ex);
        }

        // Reached after exceptions too, so waiting requests are always released from the task
        // list.
        dispenseDownloadResult(key, file);
    }

    @Override
    public Bitmap getBitmapFromDisk(String key, Request r) {
        File file = getFileFromDisk(key);
        if (file == null) return null;

        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(file)) {
            // Decoded at the request's config and size; a decode failure is logged and yields
            // null.
            bitmap = FPDecoder.decodeFD(fis.getFD(), r.mBitmapConfig, r.mWidth, r.mHeight);
        } catch (Exception e) {
            FPLog.w("[BaseCache|loadBitmapFromDisk] decode failed: " + r, e);
        }
        return bitmap;
    }

    @Override
    public void addToMemoryCache(String key, Bitmap bitmap) {
        // Null bitmaps and empty keys are ignored, and an existing entry is kept rather than
        // replaced.
        if (bitmap != null && !TextUtils.isEmpty(key)) {
            if (getBitmapFromMemory(key) == null) {
                sMemoryCache.put(key, bitmap);
            }
        }
    }

    @Override
    public Bitmap getBitmapFromMemory(String key) {
        if (TextUtils.isEmpty(key)) return null;
        Bitmap b = sMemoryCache.get(key);
        // A recycled bitmap is dropped from the cache and reported as a miss.
        if (b != null && b.isRecycled()) {
            removeFromMemory(key);
            b = null;
        }
        return b;
    }

    @Override
    public Bitmap removeFromMemory(String key) {
        return TextUtils.isEmpty(key) ? null : sMemoryCache.remove(key);
    }

    @Override public void clearAllMemory() {
        sMemoryCache.evictAll();
    }

    @Override public File getDiskCacheDir() {
        return mDiskCache == null ? null : mDiskCache.getDirectory();
    }

    public abstract File initDiskCacheDir();
    public abstract String getDiskCacheVersion();
}
