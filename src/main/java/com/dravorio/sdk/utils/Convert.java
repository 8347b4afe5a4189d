/*
 * Turns JSON object text into a Bundle or a Map of its top-level entries. Both go through parse,
 * so null text, "" and text that is not a JSON object all give null. A nested object or array
 * arrives as its JSON text in the Bundle, but as a JSONObject or JSONArray in the Map.
 */
package com.dravorio.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 文本转换：empty or malformed text gives null.
 */
public class Convert {

    public static Bundle json2Bundle(String json) {
        JSONObject object = parse(json);
        if (object == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            // Integer and Long are tried before the general Number case so whole numbers keep
            // their exact type: {"a":1,"b":1.5} gives putInt for a and putDouble for b. A JSON
            // null falls to the last branch and becomes the string "null".
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    public static Map<String, Object> json2Map(String json) {
        JSONObject object = parse(json);
        if (object == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            // JSONObject.NULL becomes "", so callers never receive the sentinel object.
            map.put(key, value == JSONObject.NULL ? "" : value);
        }
        return map;
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logger.e("Convert:", "not a JSON object: " + json);
            return null;
        }
    }
}
