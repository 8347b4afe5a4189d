/*
 * Small device and app helpers: a per-install client uuid kept in the private "pz_device"
 * preferences, reads of manifest meta-data, a check for an installed package, and opening the
 * app's store page. The uuid methods share one preferences key. getDeviceUUID creates a uuid
 * lazily through refreshDeviceUUID, while setDeviceUuid lets another value replace it.
 */
package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.UUID;

public class PZUtils {

    private static final String PREFS = "pz_device";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    /**
     * The client uuid kept for this install; the first call creates and stores one.
     */
    public static String getDeviceUUID(Context context) {
        String uuid = prefs(context).getString(KEY_DEVICE_UUID, "");
        // An empty stored value counts as missing, so a blank uuid is replaced rather than
        // returned.
        if (TextUtils.isEmpty(uuid)) {
            uuid = refreshDeviceUUID(context);
        }
        return uuid;
    }

    /**
     * A fresh uuid, not stored: the server's answer decides the client uuid kept.
     */
    public static String getNewDeviceUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Replaces the stored client uuid with a new one and returns it.
     */
    public static String refreshDeviceUUID(Context context) {
        String uuid = getNewDeviceUUID();
        setDeviceUuid(context, uuid);
        return uuid;
    }

    public static void setDeviceUuid(Context context, String uuid) {
        // Empty values are ignored, so the stored uuid is never cleared by a blank value.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getDeviceUUID already sees the new value.
        prefs(context).edit().putString(KEY_DEVICE_UUID, uuid).apply();
    }

    /**
     * The application's meta-data value for key, or null.
     */
    public static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.get returns the value with its stored type, so callers must cast it
            // themselves, and a missing key gives null.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package the PackageManager cannot
            // find, and that exception becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's reviews in the store.
     */
    public static void storeReview(Activity activity) {
        openStore(activity, "&showAllReviews=true");
    }

    /**
     * The app's page in the store.
     */
    public static void storeDetails(Activity activity) {
        openStore(activity, "");
    }

    // In the store app when one takes market: links, else the web page.
    private static void openStore(Activity activity, String extra) {
        String query = "details?id=" + activity.getPackageName() + extra;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + query));
        }
        activity.startActivity(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
