/*
 * Gives the Fun base SDK FPSDK's application context.
 */
package com.obterex.diff_sdk.adapter;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.core.FPSDK;

/**
 * Joins the Fun base SDK to FPSDK at process start (FunSdkProvider creates it): FunSdk shares
 * FPSDK's application context. Lifecycle is not forwarded here, since FunSdk receives it through
 * FPX.lifecycle, so each event reaches each registry once.
 */
public final class FunSdkAdapter {
    public FunSdkAdapter() {
        // The context is read from FPSDK when the adapter is constructed, so FPSDK must already
        // hold it at that point.
        FunSdk.setAppContext(FPSDK.getAppContext());
    }
}
