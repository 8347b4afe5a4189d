/*
 * Null-tolerant helpers over org.json plus thin fastjson wrappers for object mapping. Most readers
 * return an empty JSONObject, JSONArray or string, zero or a default instead of null, and log
 * failures through FPLog rather than throwing, so lookups chain without null checks. The fastjson
 * methods let parse and serialization exceptions reach the caller.
 */
package com.obterex.sdk.core.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.obterex.sdk.core.log.FPLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FPJson {

    private FPJson() {
    }

    @NonNull
    public static JSONObject toJObject(String json) {
        // An empty or unparseable string gives a fresh empty object, so the result is never null.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                FPLog.w("[FPJson|toJObject] build jsonObject failed: " + json, e);
            }
        }
        return new JSONObject();
    }

    @NonNull
    public static JSONArray toJArray(String jsonArray) {
        if (!TextUtils.isEmpty(jsonArray)) {
            try {
                return new JSONArray(jsonArray);
            } catch (Exception e) {
                FPLog.w("[FPJson|toJArray] build jsonArray failed: " + jsonArray, e);
            }
        }
        return new JSONArray();
    }

    @NonNull
    public static <T> JSONArray toJArray(T[] array) {
        JSONArray result = new JSONArray();
        if (array != null && array.length > 0) {
            for (T value : array) {
                result.put(value);
            }
        }
        return result;
    }

    /**
     * The target array must be at least as long as jsonArray; only JSONException is caught, so an
     * index or array-store error still propagates. Elements filled before a failure remain.
     */
    public static <T> void toArray(JSONArray jsonArray, T[] array) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                array[i] = (T) jsonArray.get(i);
            }
        } catch (JSONException e) {
            FPLog.w("[FPJson|toArray] jsonArray to array failed: " + jsonArray, e);
        }
    }

    public static <T> List<T> toList(JSONArray jsonArray) {
        List<T> result = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() != 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The cast is unchecked, so a wrong element type only fails later where the
                    // caller uses it.
                    result.add((T) jsonArray.opt(i));
                }
            } catch (Exception e) {
                FPLog.w("[FPJson|toList] jsonArray to list failed: " + jsonArray, e);
            }
        }
        return result;
    }

    public static void put(@NonNull JSONObject jo, String key, Object value) {
        try {
            // putOpt does nothing when key or value is null; any other rejection is logged and jo
            // stays unchanged.
            jo.putOpt(key, value);
        } catch (Exception e) {
            FPLog.w("[FPJson|put] key:" + key + " ,value:" + value, e);
        }
    }

    @NonNull
    public static JSONObject optJObject(JSONObject jo, String key) {
        // A missing key, a non-object value, a null jo or an empty key all give a new empty object
        // that is not stored back into jo.
        JSONObject result = jo != null && !TextUtils.isEmpty(key)
                ? jo.optJSONObject(key) : null;
        return null == result
                ? new JSONObject() : result;
    }

    @NonNull
    public static JSONArray optJArray(JSONObject jo, String key) {
        JSONArray result = jo != null && !TextUtils.isEmpty(key)
                ? jo.optJSONArray(key) : null;
        return null == result
                ? new JSONArray() : result;
    }

    @NonNull
    public static String optString(JSONObject jo, String key) {
        String result = jo != null && !TextUtils.isEmpty(key)
                ? jo.optString(key) : null;
        return null == result
                ? "" : result;
    }

    public static String optString(JSONObject jo, String key, String defValue) {
        // The null check only applies when jo is null or key is empty; otherwise org.json already
        // returns defValue for a missing key.
        String result = jo != null && !TextUtils.isEmpty(key)
                ? jo.optString(key, defValue) : null;
        return null == result
                ? defValue : result;
    }

    /**
     * Returns 0 both for a missing or non-numeric value and for null jo or an empty key.
     */
    public static int optInt(JSONObject jo, String key) {
        return jo != null && !TextUtils.isEmpty(key)
                ? jo.optInt(key) : 0;
    }

    public static int optInt(JSONObject jo, String key, int defValue) {
        return jo != null && !TextUtils.isEmpty(key)
                ? jo.optInt(key, defValue) : defValue;
    }

    public static long optLong(JSONObject jo, String key) {
        return jo != null && !TextUtils.isEmpty(key)
                ? jo.optLong(key) : 0L;
    }

    public static long optLong(JSONObject jo, String key, long defValue) {
        return jo != null && !TextUtils.isEmpty(key)
                ? jo.optLong(key, defValue) : defValue;
    }

    public static boolean optBool(JSONObject jo, String key) {
        return jo != null && !TextUtils.isEmpty(key)
                ? jo.optBoolean(key) : false;
    }

    public static <T> T opt(JSONArray jsonArray, int index) {
        Object result = null;
        if (jsonArray != null) {
            try {
                // get throws for an out-of-range index, so that case and a null array return null.
                // The unchecked cast means a type mismatch surfaces at the caller's assignment.
                result = jsonArray.get(index);
            } catch (Exception e) {
                FPLog.w("[FPJson|opt] get value failed from JSONArray");
            }
        }
        return (T) result;
    }

    @NonNull
    public static JSONObject mergeNewJObject(JSONObject src, JSONObject dst) {
        JSONObject newJo = new JSONObject();
        if (src != null) {
            Iterator<String> keys = src.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(newJo, key, src.opt(key));
            }
        }

        if (dst != null) {
            Iterator<String> keys = dst.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(newJo, key, dst.opt(key));
            }
        }
        return newJo;
    }

    @NonNull
    public static JSONObject clone(@Nullable JSONObject src) {
        JSONObject newJson = new JSONObject();
        if (src != null) {
            try {
                Iterator<String> keys = src.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    newJson.put(key, src.get(key));
                }
            } catch (Exception e) {
                FPLog.w("[FPJson|clone] clone JSONObject failed", e);
            }
        }
        return newJson;
    }

    public static <T> T fromJson(String json) {
        // Parsing is handed to fastjson with no extra parse features.
        return JSON.parseObject(json, new TypeReference<T>() {}, new Feature[0]);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

}
