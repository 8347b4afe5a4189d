/*
 * Contract of the image loader's two cache levels: files on disk, fetched through getFileFromNet
 * and read back by key, and decoded bitmaps held in memory by key, with removal of one memory
 * entry or all of them.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.core.imgloader.Request;

import java.io.File;

/**
 * Disk and memory cache of the image loader; disk entries are keyed by Request.sourceKey.
 */
public interface ICache {
    File getFileFromDisk(String key);

    /**
     * Downloads the request's source into the disk cache under key, then hands the file (null on
     * failure) to every request waiting for that key.
     */
    void getFileFromNet(String key, Request r);

    Bitmap getBitmapFromDisk(String key, Request r);

    void addToMemoryCache(String key, Bitmap bitmap);

    Bitmap getBitmapFromMemory(String key);

    Bitmap removeFromMemory(String key);

    void clearAllMemory();

    File getDiskCacheDir();
}
