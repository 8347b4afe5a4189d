/*
 * Static facade that forwards the base SDK's back-press query to FPViewManager and keeps no state
 * of its own.
 */
package com.milavia.sdk.base.utils;

import com.obterex.sdk.core.widget.FPViewManager;

/**
 * The Fun base SDK's name for FPViewManager: both SDKs share one stack of SDK views.
 */
public final class FunViewManager {

    private FunViewManager() {
    }

    /**
     * @see FPViewManager#isConsumeBackPressed()
     */
    public static boolean isConsumeBackPressed() {
        return FPViewManager.isConsumeBackPressed();
    }
}
