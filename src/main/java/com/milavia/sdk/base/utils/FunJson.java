/*
 * Null-tolerant helpers over org.json for parsing strings, reading typed fields with fallbacks,
 * writing, merging and shallow-copying objects. Failures are logged through FunLog and swallowed,
 * so methods that return containers hand back an empty JSONObject, JSONArray or list rather than
 * null. Readers check the holder and the name first, so a null object or an empty name gives the
 * fallback without touching org.json.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FunJson {

    private FunJson() {
    }

    /**
     * Never returns null: null or empty input skips parsing, and malformed text such as "[1]" (an
     * array, not an object) is logged and replaced by a fresh empty object.
     */
    public static JSONObject toJObject(final String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (final Exception exp) {
                FunLog.w("[FunJson|toJObject] build jsonObject failed: {0}", json, exp);
            }
        }
        return new JSONObject();
    }

    public static JSONArray toJArray(final String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (final Exception exp) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", json, exp);
            }
        }
        return new JSONArray();
    }

    /**
     * Parsing happens before the loop, so bad input yields an empty list. Elements go in as
     * org.json parsed them, e.g. "[1,"a"]" gives Integer 1 and String "a", and the erased cast
     * means a wrong T fails only where the caller uses an element.
     */
    public static <T> ArrayList<T> toArrayList(final String json) {
        final ArrayList<T> dataList = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return dataList;
        }
        try {
            final JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                //noinspection unchecked
                dataList.add((T) jArray.opt(i));
            }
        } catch (final Exception exp) {
            FunLog.w("[FunJson|toList] dataJsonArray to list failed: {0}", json, exp);
        }
        return dataList;
    }


    /**
     * putOpt does nothing when key or value is null, so a null value leaves any existing mapping
     * in place; a null jObject or a NaN number throws, which is logged and ignored.
     */
    public static void put(final JSONObject jObject, final String key, final Object value) {
        try {
            jObject.putOpt(key, value);
        } catch (final Exception exp) {
            FunLog.w("[FunJson|put] key:[{0}], value:[{1}]", key, value, exp);
        }
    }

    /**
     * A missing key, a value of another type, a null holder or an empty name all give a new empty
     * object that is not attached to the holder, so writes to it are lost.
     */
    public static JSONObject optJObject(final JSONObject jsonObject, final String name) {
        JSONObject tmp = null;
        if ((jsonObject != null) && (!TextUtils.isEmpty(name))) {
            tmp = jsonObject.optJSONObject(name);
        }
        if (tmp == null) {
            tmp = new JSONObject();
        }
        return tmp;
    }

    public static JSONArray optJArray(final JSONObject jsonObject, final String name) {
        JSONArray tmp = null;
        if ((jsonObject != null) && (!TextUtils.isEmpty(name))) {
            tmp = jsonObject.optJSONArray(name);
        }
        if (tmp == null) {
            tmp = new JSONArray();
        }
        return tmp;
    }

    public static String optString(final JSONObject jsonObject, final String name) {
        String tmp = null;
        if ((jsonObject != null) && (!TextUtils.isEmpty(name))) {
            tmp = jsonObject.optString(name);
        }
        if (tmp == null) {
            tmp = "";
        }
        return tmp;
    }

    public static String optString(final JSONObject jsonObject, final String name, final String defaultValue) {
        String tmp = null;
        if ((jsonObject != null) && (!TextUtils.isEmpty(name))) {
            tmp = jsonObject.optString(name, defaultValue);
        }
        if (tmp == null) {
            tmp = defaultValue;
        }
        return tmp;
    }

    /**
     * org.json coerces the stored value: a numeric string "12" gives 12 and 3.9 is truncated to 3,
     * while anything unconvertible gives 0.
     */
    public static int optInt(final JSONObject jsonObject, final String name) {
        return ((jsonObject != null) && (!TextUtils.isEmpty(name))) ? jsonObject.optInt(name) : 0;
    }

    public static int optInt(final JSONObject jsonObject, final String name, final int defaultValue) {
        return ((jsonObject != null) && (!TextUtils.isEmpty(name))) ? jsonObject.optInt(name, defaultValue) : defaultValue;
    }

    public static long optLong(final JSONObject jsonObject, final String name) {
        return ((jsonObject != null) && (!TextUtils.isEmpty(name))) ? jsonObject.optLong(name) : 0;
    }

    public static long optLong(final JSONObject jsonObject, final String name, final long defaultValue) {
        return ((jsonObject != null) && (!TextUtils.isEmpty(name))) ? jsonObject.optLong(name, defaultValue) : defaultValue;
    }

    public static boolean optBool(final JSONObject jsonObject, final String name) {
        return ((jsonObject != null) && (!TextUtils.isEmpty(name))) ? jsonObject.optBoolean(name) : false;
    }

    /**
     * unsafe, NEED to check isNull(index) first.
     */
    public static <T> T opt(final JSONArray jsonArray, final int i) {
        // get throws for an index out of range, and any failure is logged and returned as null;
        // the cast is unchecked, so a type mismatch surfaces at the caller.
        T tmp = null;
        if (jsonArray != null) {
            try {
                //noinspection unchecked
                tmp = (T) jsonArray.get(i);
            } catch (final Exception exp) {
                FunLog.w("[FunJson|opt] get value failed from JSONArray", exp);
            }
        }

        return tmp;
    }

    /**
     * Keys of the second object are written after the first, so duplicates take the second value:
     * {a:1,b:2} and {b:3} give {a:1,b:3}. Values are shared, not copied, so nested containers stay
     * linked to the inputs.
     */
    public static JSONObject mergeNewJObject(final JSONObject jsonObject1, final JSONObject jsonObject2) {
        final JSONObject result = new JSONObject();

        if (jsonObject1 != null) {

            final Iterator<String> it = jsonObject1.keys();
            while (it.hasNext()) {
                final String key = it.next();
                FunJson.put(result, key, jsonObject1.opt(key));
            }
        }

        if (jsonObject2 != null) {
            final Iterator<String> it = jsonObject2.keys();
            while (it.hasNext()) {
                final String key = it.next();
                FunJson.put(result, key, jsonObject2.opt(key));
            }
        }

        return result;
    }

    /**
     * shallow copy
     */
    public static JSONObject clone(final JSONObject jSrc) {
        // A failing key ends the loop, so the result then holds only the entries copied before it;
        // nested values are the same instances as in jSrc.
        final JSONObject result = new JSONObject();
        if (jSrc != null) {
            try {
                final Iterator<String> it = jSrc.keys();

                while (it.hasNext()) {
                    final String key = it.next();
                    result.put(key, jSrc.get(key));
                }
            } catch (final Exception exp) {
                FunLog.w("[FunJson|clone] clone JSONObject failed", exp);
            }
        }
        return result;
    }

}
