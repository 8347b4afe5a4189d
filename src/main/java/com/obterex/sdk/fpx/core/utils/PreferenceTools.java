/*
 * Reads string values from the private "fpx_preferences" store through the SDK's app context, and
 * falls back to the caller's default.
 */
package com.obterex.sdk.fpx.core.utils;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;

public final class PreferenceTools {

    public static final String PREFERENCE_NAME = "fpx_preferences";

    private PreferenceTools() {
    }

    /**
     * Reads the FPX shared preferences of the app context; before the context is set it gives the
     * default.
     */
    public static String getString(String key, String defValue) {
        Context context = FunSdk.getAppContext();
        if (context == null) {
            return defValue;
        }
        // Also gives defValue when the key is absent; a non-string value stored under the key
        // makes SharedPreferences throw ClassCastException.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
