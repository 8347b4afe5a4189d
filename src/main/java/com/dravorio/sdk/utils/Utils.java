/*
 * Helpers for the SDK: whether a plugin's class can be loaded, an MD5 hex string, the app's
 * version name, and the kind of connected network. Plugin support is decided only by loading the
 * class name that PZType.PZPlugin gives, without running that class's static setup.
 */
package com.dravorio.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravorio.sdk.PZType;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utils {

    /**
     * A plugin is supported when its helper class is in the build.
     */
    public static boolean isSupported(PZType.PZPlugin plugin) {
        return plugin != null && classExists(plugin.getPluginClass());
    }

    /**
     * A code with no plugin entry (guest, email, LINE...) is not supported.
     */
    public static boolean isSupported(int type) {
        String clazz = PZType.PZPlugin.getPluginClass(type);
        return clazz != null && classExists(clazz);
    }

    private static boolean classExists(String className) {
        try {
            // Passing initialize=false loads the class without running its static initializers.
            // LinkageError also counts as absent, so a class with a broken dependency reads as
            // unsupported.
            Class.forName(className, false, Utils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * 32 lowercase hex digits of the UTF-8 text's MD5; null gives "".
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger read the hash as positive, and %032x pads leading zeros,
            // so a digest starting with byte 0x0f still gives 32 digits.
            return String.format(Locale.ENGLISH, "%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none, so "" is returned both for that
            // case and for a missing package.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "wifi", "mobile", "ethernet", "other", or "none" without a connected network.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }
}
