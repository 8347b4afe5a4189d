/*
 * Decodes bitmaps from a file descriptor, an asset path or a resource id, each in two passes. A
 * bounds-only decode fills outWidth and outHeight, calInSampleSize turns those and the target size
 * into a sample size, and a second decode produces the reduced bitmap. Decode failures are logged
 * and give null. to9Patch builds a nine-patch chunk by hand so a plain bitmap can be drawn as a
 * NinePatchDrawable.
 */
package com.obterex.sdk.img_loader;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FPDecoder {

    /**
     * 解码BitmapFactory.Options, 由于使用了fd, 所以不用文件读取两次
     *
     * @param fd                  fd
     * @param inPreferredConfig   {@link Bitmap.Config}
     * @param inScaleWidthPixels  缩放后的宽
     * @param inScaleHeightPixels 缩放后的高
     * @return {@link Bitmap}
     */
    public static Bitmap decodeFD(FileDescriptor fd, Bitmap.Config inPreferredConfig, int inScaleWidthPixels, int inScaleHeightPixels) {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = inPreferredConfig;
            opt.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this only fills opt.outWidth and opt.outHeight and
            // allocates no pixels.
            BitmapFactory.decodeFileDescriptor(fd, null, opt);
            opt.inSampleSize = calInSampleSize(opt, inScaleWidthPixels, inScaleHeightPixels);
            opt.inJustDecodeBounds = false;
            // The second pass decodes pixels at the computed sample size, using the same
            // descriptor.
            return BitmapFactory.decodeFileDescriptor(fd, null, opt);
        } catch (Exception e) {
            FunLog.w("[Decoder|decodeFD] decode failed", e);
        }

        return null;
    }

    public static Bitmap decodeFromAssets(String path, Bitmap.Config inPreferredConfig, int inScaleWidthPixels, int inScaleHeightPixels) {
        if (TextUtils.isEmpty(path)) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        InputStream is = null;
        InputStream isDup = null;
        opts.inJustDecodeBounds = true;
        Bitmap bitmap;
        try {
            is = FunSdk.getAppContext().getAssets().open(path, AssetManager.ACCESS_RANDOM);
            // A markable stream is marked at its full available length so reset can rewind it
            // after the bounds pass; otherwise a second stream is opened for the pixel pass.
            if (is.markSupported()) {
                is.mark(is.available());
            } else {
                isDup = FunSdk.getAppContext().getAssets().open(path);
            }
            BitmapFactory.decodeStream(is, null, opts);
            opts.inSampleSize = calInSampleSize(opts, inScaleWidthPixels, inScaleHeightPixels);
            opts.inPreferredConfig = inPreferredConfig;
            opts.inJustDecodeBounds = false;
            if (is.markSupported()) {
                is.reset();
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            } else {
                bitmap = BitmapFactory.decodeStream(isDup, null, opts);
            }
        } catch (Exception e) {
            FunLog.w("[Decoder|decodeFromAssets] decode stream failed", e);
            bitmap = null;
        } finally {
            // Both streams are closed whatever the outcome; isDup stays null when mark was
            // supported.
            FunIOUtil.close(is, isDup);
        }
        return bitmap;
    }

    public static Bitmap decodeFromRes(int resId, Bitmap.Config inPreferredConfig, int inScaleWidthPixels, int inScaleHeightPixels) {
        // 0 is not a valid Android resource id, so it returns null without decoding.
        if (resId == 0) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            final Resources res = FunSdk.getAppContext().getResources();
            BitmapFactory.decodeResource(res, resId, opts);
            opts.inSampleSize = calInSampleSize(opts, inScaleWidthPixels, inScaleHeightPixels);
            opts.inPreferredConfig = inPreferredConfig;
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, opts);
        } catch (Exception e) {
            FunLog.w("[Decoder|decodeFromRes] decode failed", e);
        }
        return null;
    }

    /**
     * bitmap转9-patch
     *
     * @param res     资源
     * @param bitmap  源图
     * @param xDivs   横向分割点
     * @param yDivs   纵向分割点
     * @param padding 内边距
     * @return {@link NinePatchDrawable}
     */
    public static Drawable to9Patch(
            Resources res, Bitmap bitmap, int[] xDivs, int[] yDivs, Rect padding) {
        // Calculate the buffer size.
        final int bufferSize = 32 +
                4 * (xDivs.length + yDivs.length + 1 * 9);
        // Initialize the buffer.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize)
                .order(ByteOrder.nativeOrder());

        // WasDeserialized.
        byteBuffer.put((byte) 1);
        // Number of xDivs
        byteBuffer.put((byte) xDivs.length);
        // Number of yDivs
        byteBuffer.put((byte) yDivs.length);
        // Number of colors. Define a 9 patch.
        byteBuffer.put((byte) 9);
        // 32 Bit align.
        byteBuffer.putInt(0);
        byteBuffer.putInt(0);

        // Padding
        if (padding == null)
        {
            byteBuffer.putInt(0);
            byteBuffer.putInt(0);
            byteBuffer.putInt(0);
            byteBuffer.putInt(0);

            // A null padding is written as four zero ints and replaced by an empty Rect, because
            // the padding object is also handed to NinePatchDrawable.
            padding = new Rect(0, 0, 0, 0);
        }
        else
        {
            // The chunk stores padding as left, right, top, bottom, not in the Rect's left, top,
            // right, bottom order.
            byteBuffer.putInt(padding.left);
            byteBuffer.putInt(padding.right);
            byteBuffer.putInt(padding.top);
            byteBuffer.putInt(padding.bottom);
        }

        // 32 bit align
        byteBuffer.putInt(0);

        // xDivs
        for (int xDiv : xDivs) {
            byteBuffer.putInt(xDiv);
        }

        // yDivs
        for (int yDiv : yDivs) {
            byteBuffer.putInt(yDiv);
        }

        // Default colors.
        for (int i = 0; i < 9; ++i) {
            byteBuffer.putInt(1);
        }

        // For two x divs and two y divs the array is 32 + 4 × (2 + 2 + 9) = 84 bytes, exactly what
        // was written: 4 header bytes, 7 ints, 4 div ints and 9 color ints.
        final byte[] chunk = byteBuffer.array();
        return new NinePatchDrawable(res, bitmap, chunk, padding, null);
    }

    /**
     * Keeps 1 unless the image exceeds the target in either dimension, then takes the smaller of
     * the two ratios truncated to int. For example, 1000×600 into 300×300 gives min(3.33, 2.0) =
     * 2. When only one side exceeds, the other ratio is below 1 and can truncate to 0, which
     * BitmapFactory treats as 1.
     */
    private static int calInSampleSize(BitmapFactory.Options opt, int inScaleWidthPixels, int inScaleHeightPixels) {
        int inSampleSize = 1;
        if (opt.outWidth > inScaleWidthPixels || opt.outHeight > inScaleHeightPixels) {
            inSampleSize = (int) Math.min(opt.outWidth / (float) inScaleWidthPixels, opt.outHeight / (float) inScaleHeightPixels);
        }
        return inSampleSize;
    }
}
