/*
 * Formats a parameter map for logs through String.valueOf, so a null map prints instead of
 * throwing.
 */
package com.obterex.sdk.fpx.core.utils;

import java.util.Map;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Log text of a params map: "{k=v, ...}", or "null".
     */
    public static String toString(Map<String, ? extends Object> map) {
        return String.valueOf(map);
    }
}
