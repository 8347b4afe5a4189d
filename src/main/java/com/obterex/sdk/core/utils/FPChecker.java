/*
 * Argument guards that return their input when valid, so they can wrap an expression inline, and
 * otherwise throw with the caller's message.
 */
package com.obterex.sdk.core.utils;

import android.text.TextUtils;

public final class FPChecker {

    public static <T> T checkNotNull(T object, String msg) {
        if (object == null) {
            throw new NullPointerException(msg);
        }
        return object;
    }

    public static String checkNotEmpty(String str, String msg) {
        // A null string also fails here, since TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(msg);
        }
        return str;
    }

    public static int checkNotZero(int num, String msg) {
        if (num == 0) {
            throw new IllegalArgumentException(msg);
        }
        return num;
    }
}
