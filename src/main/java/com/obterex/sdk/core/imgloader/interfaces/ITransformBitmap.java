/*
 * Turns a request's decoded bitmap into another bitmap and supplies the key part naming that
 * change.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.core.imgloader.Request;

public interface ITransformBitmap {
    Bitmap transform(Request request, Bitmap bitmap);

    /**
     * Part of the memory cache key, so differently transformed results are cached apart.
     */
    String getKey(Request request);
}
