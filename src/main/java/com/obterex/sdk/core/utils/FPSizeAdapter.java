/*
 * Each obtain reads the current display metrics once and fixes one scale factor, so an instance
 * goes stale after rotation; realSize then maps any design length with that factor.
 */
package com.obterex.sdk.core.utils;

import android.util.DisplayMetrics;

import com.obterex.sdk.core.FPSDK;

/**
 * Scales sizes given on a design canvas to the screen, by the smaller of the width and height
 * ratios so a design-sized box always fits.
 */
public final class FPSizeAdapter {
    private final int mScHeight;
    private final float mScale;

    private FPSizeAdapter(int designW, int designH) {
        DisplayMetrics dm = FPSDK.getAppContext().getResources().getDisplayMetrics();
        mScHeight = dm.heightPixels;
        // Example: a 1080x1920 design on a 720x1600 screen gives min(0.667, 0.833) = 0.667, so
        // realSize(300) = 200; designW and designH must be positive.
        mScale = Math.min(dm.widthPixels / (float) designW, mScHeight / (float) designH);
    }

    public static FPSizeAdapter obtain(int designW, int designH) {
        return new FPSizeAdapter(designW, designH);
    }

    /**
     * @return designSize in screen pixels
     */
    public int realSize(int designSize) {
        // Rounds to the nearest whole pixel.
        return Math.round(designSize * mScale);
    }

    public int scHeight() {
        return mScHeight;
    }
}
