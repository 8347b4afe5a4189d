/*
 * Reads device and app facts from the framework on every call, caching nothing, through the
 * application context that FPSDK supplies. Identity values such as the IMEI, the android id and
 * the derived device id come back as strings, with "" where a lookup fails. Only the advertising
 * id is fetched asynchronously, on the shared executor. The emulator and root checks are
 * heuristics over build strings and file paths.
 */
package com.obterex.sdk.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device facts read from the Android framework for FPInfo.
 */
public final class FPDevice {

    /**
     * Receives an asynchronously read value; getGaid passes a String or null.
     */
    public interface ValueCallback {
        void onValue(Object value);
    }

    private FPDevice() {
    }

    /**
     * Every reader goes through this context, so FPSDK must already hold one before any of these
     * calls.
     */
    private static Context context() {
        return FPSDK.getAppContext();
    }

    /**
     * Looks up the Google advertising id on a background thread (the lookup blocks) and hands it
     * to the callback there; null when it is not available.
     */
    public static void getGaid(ValueCallback callback) {
        // The callback runs on this worker thread, not the UI thread, so a caller that touches
        // views must post back itself.
        FPThreadUtil.executor().execute(() -> {
            String gaid = null;
            try {
                gaid = AdvertisingIdClient.getAdvertisingIdInfo(context()).getId();
            } catch (Throwable t) {
                FPLog.w("[FPDevice|getGaid] advertising id unavailable", t);
            }
            callback.onValue(gaid);
        });
    }

    /**
     * @return "" where the READ_PHONE_STATE permission or a phone is missing
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        // Catching Throwable also covers a SecurityException when the permission is missing and a
        // getImei method absent on older Android releases.
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager and a null id both become "" through FPStrUtil.toString.
            return FPStrUtil.toString(tm == null ? null : tm.getImei());
        } catch (Throwable t) {
            FPLog.d("[FPDevice|getIMEI] no imei: " + t);
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return FPStrUtil.toString(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * @return "pad" for a large screen, else "phone"
     */
    public static String getDeviceType() {
        // Masking keeps only the size class: small 1, normal 2, large 3, xlarge 4, so large and
        // xlarge give "pad".
        int size = context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOS() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getDeviceLang() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * A stable id of this device for this app: the MD5 of the android id and the model.
     */
    public static String getDeviceId() {
        // Hashes the android id, a '|' and "MANUFACTURER MODEL" into 32 hex chars; the result
        // changes whenever the android id does, and any two devices of one model with the same
        // android id get the same value.
        return FPEncrypt.md5(getAndroidId() + '|' + getDeviceName());
    }

    public static boolean isDeviceEmulate() {
        // One match among the fingerprint, model and hardware strings is enough; a real device
        // carrying such a string also reports true.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isDeviceRooted() {
        // Root is assumed when an su binary exists in one of these directories; an su placed
        // anywhere else reports false.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return "wifi", "mobile", another connected type's name in lower case, or "none"
     */
    @SuppressLint("MissingPermission")
    public static String getSimpleNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, gives "none".
            if (info == null || !info.isConnected()) return "none";
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    // Other types use the framework's type name in lower case, e.g. "ETHERNET"
                    // becomes "ethernet"; Locale.ENGLISH keeps the lower-casing independent of the
                    // device language.
                    return info.getTypeName().toLowerCase(Locale.ENGLISH);
            }
        } catch (Throwable t) {
            FPLog.w("[FPDevice|getSimpleNetworkType] failed", t);
            // A failure also gives "none", so callers cannot tell it from having no network.
            return "none";
        }
    }

    /**
     * @return width x height in pixels, e.g. "1080x1920"
     */
    public static String getScreenResolution() {
        // Uses the current display metrics, so width and height swap when the device rotates.
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static float getScreenDensity() {
        return context().getResources().getDisplayMetrics().density;
    }

    /**
     * Takes its own context, unlike the other readers; gives "" when the package lookup fails or
     * versionName is null.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return FPStrUtil.toString(info.versionName);
        } catch (Exception e) {
            FPLog.w("[FPDevice|getVersionName] failed", e);
            return "";
        }
    }
}
