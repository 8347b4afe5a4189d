/*
 * Computes a stable device id and a timestamped token in one synchronous call and delivers both
 * through the callback on the caller's thread. Each check fails through onError and returns before
 * any id is made. The id depends only on the appId and the device's attributes. The token adds the
 * current time and an MD5 of its own payload.
 */
package com.obterex.device.fingerprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.core.utils.FPEncrypt;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device fingerprint: a device id computed from the device's own attributes and the app id of the
 * config, and a token that carries and signs that id for the server. The config is JSON text with
 * a non-empty "appId"; FunSdk must hold the application context.
 */
public class FPDeviceFinger {

    public static void initDeviceFinger(String config, DeviceFingerCallback callback) {
        // Without a callback there is nowhere to report, so nothing is computed.
        if (callback == null) {
            return;
        }
        String appId;
        try {
            // A null config fails here as well and is caught below along with malformed JSON; a
            // missing appId yields an empty string, which is checked next.
            appId = new JSONObject(config).optString("appId");
        } catch (JSONException | NullPointerException e) {
            callback.onError("invalid device finger config: " + config);
            return;
        }
        if (appId.isEmpty()) {
            callback.onError("device finger config has no appId: " + config);
            return;
        }
        // The context is checked only after the config, so a bad config is reported even when no
        // context is set.
        Context context = FunSdk.getAppContext();
        if (context == null) {
            callback.onError("no application context");
            return;
        }
        // The timestamp is not part of the id, so the same appId on a device with unchanged
        // attributes always gives the same id.
        String deviceId = FPEncrypt.md5(appId + "|" + deviceAttributes(context));
        callback.onDeviceId(deviceId);

        // Example: appId "a", deviceId "d" and ts 1000 give payload "a:d:1000", and the token
        // encodes "a:d:1000:" followed by the MD5 of that payload.
        long ts = System.currentTimeMillis();
        String payload = appId + ":" + deviceId + ":" + ts;
        // URL_SAFE and NO_WRAP keep the token on one line without '+' or '/', so it can go into a
        // URL or header unescaped.
        String token = Base64.encodeToString((payload + ":" + FPEncrypt.md5(payload)).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP | Base64.URL_SAFE);
        callback.onDeviceToken(token);
    }

    /**
     * The lint suppression covers reading ANDROID_ID, which can be null and is then concatenated
     * as "null".
     */
    @SuppressLint("HardwareIds")
    private static String deviceAttributes(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A change to any part of this string, including the order of parts or the separators,
        // changes every device id.
        return androidId + "|" + Build.BRAND + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.BOARD
                + "|" + Build.HARDWARE + "|" + Build.FINGERPRINT + "|" + dm.widthPixels + "x" + dm.heightPixels
                + "|" + dm.densityDpi;
    }
}
