/*
 * Thin view helpers that find the content container of FPSDK's activity and create ids for views
 * built in code.
 */
package com.obterex.sdk.core.utils;

import android.view.View;
import android.view.ViewGroup;

import com.obterex.sdk.core.FPSDK;

public final class FPUIUtil {

    private FPUIUtil() {
    }

    /**
     * @return the content view (android.R.id.content) of the activity FPSDK holds
     */
    public static ViewGroup getActivityContentView() {
        // FPSDK must hold an activity here; the result is the frame that setContentView fills.
        return FPSDK.getActivity().findViewById(android.R.id.content);
    }

    public static int generateViewId() {
        // Generated ids do not clash with aapt-generated resource ids.
        return View.generateViewId();
    }
}
