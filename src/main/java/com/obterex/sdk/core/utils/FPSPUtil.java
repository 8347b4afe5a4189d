/*
 * Keeps all values in one private preferences file. Readers return null, or the given default, for
 * absent keys. The single writer stores a Long as a long and any other value as text.
 */
package com.obterex.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The FP core SDK's own shared preferences.
 */
public final class FPSPUtil {
    private static final String SP_NAME = "fp_sdk__sp";

    private FPSPUtil() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStr(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    /**
     * Writes a String or a Long and commits before returning.
     */
    public static boolean putSync(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Only Long is stored natively; an Integer 5 goes through toString and is stored as the
        // string "5", so it must be read back with getStr.
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Null is written as a null string, which SharedPreferences treats as removing the
            // key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes on the calling thread and returns whether it succeeded, unlike apply, so
        // it blocks the caller until the write ends.
        return editor.commit();
    }
}
