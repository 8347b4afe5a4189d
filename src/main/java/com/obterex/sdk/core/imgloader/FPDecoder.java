/*
 * Decodes bitmaps from file descriptors, assets and resources, each in two passes. The first pass
 * reads only the bounds; calInSampleSize turns them into a subsampling factor for the real decode
 * at the requested config. Any failure is logged and gives null. Also builds a NinePatchDrawable
 * from a bitmap and its divider arrays by packing them into a native-order byte buffer.
 */
package com.obterex.sdk.core.imgloader;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FPDecoder {

    public static Bitmap decodeFD(FileDescriptor fileDescriptor, Bitmap.Config bitmapConfig, int w, int h) {
        try {
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = bitmapConfig;
            // calculate
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opt);
            // The sample size is computed from the bounds pass; see calInSampleSize for the
            // arithmetic.
            opt.inSampleSize = calInSampleSize(opt, w, h);
            opt.inJustDecodeBounds = false;

            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opt);
        } catch (Exception e) {
            FPLog.w("[Decoder|decodeFD] decode failed", e);
        }
        return null;
    }

    public static Bitmap decodeFromAssets(String assetsPath, Bitmap.Config bitmapConfig, int w, int h) {
        if (TextUtils.isEmpty(assetsPath)) return null;
        InputStream assetStream = null, stream = null;
        try {
            Bitmap bmp = null;
            // get size
            final BitmapFactory.Options opt = new BitmapFactory.Options();

            opt.inJustDecodeBounds = true;
            // check stream path
            assetStream = FPSDK.getAppContext().getAssets().open(assetsPath, AssetManager.ACCESS_RANDOM);
            // The bounds pass consumes the stream, so the full decode either rewinds this stream
            // with mark and reset or opens the asset a second time.
            if (assetStream.markSupported()) {
                // need mark & reset
                assetStream.mark(assetStream.available()); // mark begin DON'T REMOVE
                stream = null; // use `assetStream`
            } else {
                // need reopen InputStream
                stream = FPSDK.getAppContext().getAssets().open(assetsPath);
            }

            BitmapFactory.decodeStream(assetStream, null, opt);
            opt.inSampleSize = calInSampleSize(opt, w, h);
            opt.inPreferredConfig = bitmapConfig;
            opt.inJustDecodeBounds = false;
            if (assetStream.markSupported()) {
                assetStream.reset(); // mark end DON'T REMOVE
                bmp = BitmapFactory.decodeStream(assetStream, null, opt);
            } else {
                // it's `stream` obj
                bmp = BitmapFactory.decodeStream(stream, null, opt);
            }
            return bmp;
        } catch (Exception e) {
            FPLog.w("[Decoder|decodeFromAssets] decode stream failed", e);
        } finally {
            FPIOUtil.close(assetStream, stream);
        }
        return null;
    }

    public static Bitmap decodeFromRes(int drawableId, Bitmap.Config bitmapConfig, int w, int h) {
        // Resource id 0 is never valid on Android, so it returns null without decoding.
        if (drawableId == 0) return null;

        Bitmap bmp = null;
        try {
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            Resources resources = FPSDK.getAppContext().getResources();
            // calculate
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, drawableId, opt);
            opt.inSampleSize = calInSampleSize(opt, w, h);
            opt.inPreferredConfig = bitmapConfig;
            opt.inJustDecodeBounds = false;

            bmp = BitmapFactory.decodeResource(resources, drawableId, opt);
        } catch (Exception e) {
            FPLog.w("[Decoder|decodeFromRes] decode failed", e);
        }

        return bmp;
    }

    public static Drawable to9Patch(Resources resources, Bitmap bitmap,
                             int[] xDivs, int[] yDivs, Rect padding) {
        // Each divider is written as a 4-byte int.
        int divX = xDivs.length * 4;
        int divY = yDivs.length * 4;

        // The size equals exactly what is written: 4 bytes, 8, 16 of padding, 4, the dividers and
        // 36. With 2 x and 2 y dividers that is 8 + 8 + 68 = 84 bytes.
        ByteBuffer buff = ByteBuffer.allocate(divX + divY + 36 + 32)
                .order(ByteOrder.nativeOrder());
        buff.put((byte) 1).put((byte) xDivs.length).put((byte) yDivs.length)
                .put((byte) 9).putInt(0).putInt(0);

        if (null == padding) {
            buff.putInt(0).putInt(0).putInt(0).putInt(0);
            // A null padding is written as zeros, and a zero Rect is passed to the drawable as
            // well.
            padding = new Rect(0, 0, 0, 0);
        } else {
            buff.putInt(padding.left).putInt(padding.right)
                    .putInt(padding.top).putInt(padding.bottom);
        }

        buff.putInt(0);

        for (int a : xDivs) buff.putInt(a);
        for (int a : yDivs) buff.putInt(a);
        for (int i = 0; i < 9; i++) buff.putInt(1);

        // The buffer is filled to its end, so the backing array holds exactly the written bytes.
        byte[] ninePatchArray = buff.array();

        return new NinePatchDrawable(resources, bitmap, ninePatchArray, padding, null);
    }

    /**
     * Returns the floor of the smaller width or height ratio when either side exceeds the request,
     * otherwise 1. For 4000x3000 to 1000x1000, the ratios 4 and 3 give 3, which BitmapFactory
     * rounds down to the power of two 2. For 1200x800, the ratios 1.2 and 0.8 give 0, which
     * BitmapFactory treats as 1.
     */
    private static int calInSampleSize(BitmapFactory.Options options, int reqW, int reqH) {
        int bW = options.outWidth;
        int bH = options.outHeight;
        if (bW > reqW || bH > reqH) {
            return (int) Math.min(bW / (float) reqW, bH / (float) reqH);
        }
        return 1;
    }
}
