/*
 * Checks event and property names against a fixed pattern, and scans property values for numbers
 * outside a set range.
 */
package com.dravorio.sdk.mbi.utils;

import android.util.Log;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyUtils {
    private static final String TAG = "PZData.PropertyUtils";

    /**
     * A name must be one letter followed by at most 49 letters, digits or underscores, so 1 to 50
     * characters. "launch_end" passes; "1st", "a-b" and a 51-character name fail.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", Pattern.CASE_INSENSITIVE);

    /**
     * 判断key是否合法
     *
     * @param key 属性或事件名
     * @return 是否为非法属性或事件名
     */
    public static boolean isInvalidName(String key) {
        // A null key counts as invalid.
        return key == null || !KEY_PATTERN.matcher(key).matches();
    }


    /**
     * 检查属性值的合法性
     *
     * 合法性包括：
     * 1. 数字类型的值不能超过科学计数的数值范围
     *
     * @param properties 待检查的属性
     * @return 检查结果
     */
    public static boolean checkProperty(JSONObject properties) {
        if (properties != null) {
            Iterator<String> iterator = properties.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    Object value = properties.get(key);
                    if (value instanceof Number) {
                        double doubleVal = ((Number) value).doubleValue();
                        // An out-of-range number such as 1e13 is only logged. The loop continues
                        // and the method still returns true.
                        if (doubleVal > 9999999999999.998d || doubleVal < -9999999999999.998d) {
                            Log.d(TAG, "The number value [" + value + "] is invalid.");
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "Unexpected parameters." + e);
                    // The method returns false only when reading a value throws; null properties
                    // or an empty object return true.
                    return false;
                }
            }
        }
        return true;
    }
}
