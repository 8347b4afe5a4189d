/*
 * Turns a request's decoded bitmap into a Drawable rather than a bitmap, and supplies the key part
 * naming that change.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obterex.sdk.core.imgloader.Request;

public interface ITransformDrawable {
    Drawable transform(Request request, Bitmap bitmap);

    /**
     * Part of the memory cache key, so differently transformed results are cached apart.
     */
    String getKey(Request request);
}
