package com.obterex.sdk.core.imgloader.interfaces;

import android.graphics.Bitmap;

import androidx.annotation.WorkerThread;

import com.obterex.sdk.core.imgloader.Request;

/**
 * Steps of one image request. Only loadImage is marked to run off the main thread, so only it may
 * block.
 */
public interface IWorker {

    /**
     * 请求开始
     * @param request
     */
    void startWork(Request request);

    /**
     * 加载图片
     * @param request
     */
    @WorkerThread
    void loadImage(Request request);

    /**
     * 加载图片完成
     * @param request
     * @param bitmap
     */
    void loadImageComplete(Request request, Bitmap bitmap);

    /**
     * 更新UI
     * @param request
     * @param bitmap
     */
    void updateUI(Request request, Bitmap bitmap);

}
