/*
 * Static probes that collect device, system and identifier values, mostly read straight from
 * Build, system services or the Locale passed in, with "" where a value can't be had. Two values
 * persist in the app-private preferences file: the advertising id, which initializeGooglePlayAdId
 * fetches on a background thread and getGooglePlayAdId then reads, and a random install id created
 * on first request. getGooglePlayAdId therefore returns "" until that lookup has succeeded at
 * least once. The two memory helpers share one ActivityManager query.
 */
package com.dravorio.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 设备信息
 */
public class PZDevice {

    private static final String PREFS = "pz_device";
    private static final String KEY_GAID = "gaid";
    private static final String KEY_INSTALL_ID = "install_id";

    /**
     * Receives the advertising id on the main thread, or "" when it could not be read.
     */
    public interface OnGooglePlayAdIdListener {
        void onGooglePlayAdId(String advertisingId);
    }

    /**
     * The advertising id cached by initializeGooglePlayAdId, or "" before the lookup has succeeded.
     */
    public static String getGooglePlayAdId(Context context) {
        if (context == null) {
            return "";
        }
        return prefs(context).getString(KEY_GAID, "");
    }

    /**
     * Looks the advertising id up off the main thread, caches it, and hands it to the listener on
     * the main thread: "" when the lookup fails, so the listener is always called.
     */
    public static void initializeGooglePlayAdId(final Context context, final OnGooglePlayAdIdListener listener) {
        // The application context is taken so the background thread holds no activity; a null
        // context throws here, on the caller's thread.
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            String id = "";
            try {
                // The lookup blocks on Google Play services, which is why it runs on its own
                // thread; catching Throwable also covers errors such as a missing Play services
                // library.
                id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                // Only a non-empty id is stored, so an id cached earlier survives a failed or
                // empty lookup.
                if (!TextUtils.isEmpty(id)) {
                    prefs(appContext).edit().putString(KEY_GAID, id).apply();
                }
            } catch (Throwable e) {
                Logger.w("Google Play advertising id lookup failed: " + e.getMessage());
            }
            // A null id becomes "" before it reaches the listener.
            final String adId = id == null ? "" : id;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onGooglePlayAdId(adId));
            }
        }, "PZSDK.gaid").start();
    }

    /**
     * 设备安装id: generated on the first call and kept for the install.
     */
    public static String getDeviceInstallId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = prefs(context);
        // The first call stores a random UUID; later calls read the same value back until the
        // app's data is cleared.
        String id = prefs.getString(KEY_INSTALL_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }

    /**
     * An id computed from the build fields alone, the same for every app on this device model.
     */
    public static String getUniquePseudoID() {
        // nameUUIDFromBytes hashes this concatenation into a type 3 UUID, so the same field values
        // always give the same id; getBytes uses the platform charset.
        String seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.SERIAL;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    /**
     * "" unless the app holds READ_PHONE_STATE on a system that still hands the IMEI out.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getAndroidIMEI(Context context) {
        // From Android 10 (Q) on, the IMEI is withheld from ordinary apps, so "" is returned
        // without checking the permission.
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Unlike the other id getters, this one has no null check, so context must not be null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // The comparison ignores case, so the maker is not repeated: manufacturer "Maker" with
        // model "Maker One" gives "Maker One", while model "One" gives "Maker One".
        if (model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage(Locale locale) {
        // Locale.getLanguage gives the lowercase ISO 639 code, such as "en".
        return locale.getLanguage();
    }

    public static String getCountryCode(Locale locale) {
        return locale.getCountry();
    }

    public static String getBuildBoard(Context context) {
        return Build.BOARD;
    }

    public static String getBuildBrand(Context context) {
        return Build.BRAND;
    }

    public static String getBuildDevice(Context context) {
        return Build.DEVICE;
    }

    public static String getBuildManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getBuildModel(Context context) {
        return Build.MODEL;
    }

    public static String getBuildProduct(Context context) {
        return Build.PRODUCT;
    }

    /**
     * "widthxheight" in pixels.
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 1080 by 2400 pixels gives "1080x2400".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Available memory in MB.
     */
    public static long getAvailableMemory(Context context) {
        // availMem is in bytes, and dividing by 1048576 gives MB: 2147483648 bytes gives 2048.
        return memoryInfo(context).availMem / (1024 * 1024);
    }

    /**
     * 2 high (6 GB and 8 cores or more), 1 middle (3 GB and 4 cores or more), 0 low.
     */
    public static int judgeDeviceLevel(Context context) {
        // Both limits must hold for a level: 8 GB with 4 cores gives 1, and 2 GB with 8 cores
        // gives 0.
        long totalMb = memoryInfo(context).totalMem / (1024 * 1024);
        int cores = Runtime.getRuntime().availableProcessors();
        if (totalMb >= 6 * 1024 && cores >= 8) {
            return 2;
        }
        if (totalMb >= 3 * 1024 && cores >= 4) {
            return 1;
        }
        return 0;
    }

    public static boolean isSimulator(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase(Locale.ENGLISH);
        String model = String.valueOf(Build.MODEL).toLowerCase(Locale.ENGLISH);
        String hardware = String.valueOf(Build.HARDWARE).toLowerCase(Locale.ENGLISH);
        // Any single match marks an emulator; goldfish and ranchu are the hardware names of the
        // stock emulator images.
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("emulator") || model.contains("android sdk built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    public static boolean isRoot() {
        // Only looks for an su binary at these common paths and returns true as soon as one
        // exists.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first IPv4 address that is not loopback, or "".
     */
    public static String getLocalIpV4Address() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Interfaces are taken in the order the system lists them, so with several
                    // active networks the result depends on that order; IPv6 addresses are
                    // skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.w("getLocalIpV4Address failed: " + e.getMessage());
        }
        return "";
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager the info keeps its zero defaults, so callers get 0 MB and level
        // 0.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    private static SharedPreferences prefs(Context context) {
        // Every stored value here shares this one preferences file, private to the app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
