/*
 * Parses text into a JSONObject and turns any parse failure into null instead of an exception.
 */
package com.obterex.sdk.fpx.core.utils;

import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Null for null input or text that is not a JSON object.
     */
    public static JSONObject parseObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
