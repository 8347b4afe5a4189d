/*
 * Lenient string helpers that return a fallback instead of throwing on null or malformed input.
 */
package com.milavia.sdk.base.utils;

public final class FunStrUtil {

    private FunStrUtil() {
    }

    public static long toLong(String value, long defaultValue) {
        if (value == null) return defaultValue;
        try {
            // Surrounding whitespace is trimmed first, so " 42 " gives 42, while "4.2" or "abc"
            // give defaultValue.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 0 for null.
     */
    public static int length(String value) {
        return value == null ? 0 : value.length();
    }
}
