/*
 * Collects the device's brand, model, OS release, API level and default-locale language tag from
 * android.os.Build and Locale. It returns them as an FPXDeviceData object, or as JSON text built
 * from that same object.
 */
package com.obterex.sdk.fpx.core.utils;

import android.os.Build;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.data.FPXDeviceData;

import java.util.Locale;

import org.json.JSONObject;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * A fresh snapshot on every call.
     */
    public static FPXDeviceData getDeviceInfo() {
        FPXDeviceData data = new FPXDeviceData();
        // String.valueOf turns a null Build field into the text "null", so these three fields are
        // never null.
        data.brand = String.valueOf(Build.BRAND);
        data.model = String.valueOf(Build.MODEL);
        data.osVersion = String.valueOf(Build.VERSION.RELEASE);
        data.sdkInt = Build.VERSION.SDK_INT;
        // Read on each call, so a locale change shows in the next snapshot; the tag has the BCP 47
        // form, such as "en-US".
        data.language = Locale.getDefault().toLanguageTag();
        return data;
    }

    /**
     * The same snapshot as JSON text.
     */
    public static String getDeviceInfos() {
        FPXDeviceData data = getDeviceInfo();
        JSONObject json = new JSONObject();
        FunJson.put(json, "brand", data.brand);
        FunJson.put(json, "model", data.model);
        FunJson.put(json, "os_version", data.osVersion);
        FunJson.put(json, "sdk_int", data.sdkInt);
        FunJson.put(json, "language", data.language);
        return json.toString();
    }
}
