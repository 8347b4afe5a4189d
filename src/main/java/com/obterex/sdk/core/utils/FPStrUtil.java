/*
 * Converts objects and text to String or long with a fallback, instead of returning null or
 * throwing.
 */
package com.obterex.sdk.core.utils;

/**
 * Null-safe string conversions.
 */
public final class FPStrUtil {

    private FPStrUtil() {
    }

    /**
     * @return "" for null
     */
    public static String toString(Object obj) {
        return toString(obj, "");
    }

    public static String toString(Object obj, String defValue) {
        return obj == null ? defValue : obj.toString();
    }

    /**
     * @return defValue for null or a value that is not a long
     */
    public static long toLong(String value, long defValue) {
        if (value == null) return defValue;
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42, while "4.2" or "abc" fall back
            // to defValue.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
