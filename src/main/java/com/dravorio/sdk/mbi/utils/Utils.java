/*
 * Groups static helpers: cutting a string down to its tail, converting a time zone offset to
 * hours, MD5 hex digests, random ids built from those digests, and connectivity checks. The
 * connectivity checks consult ConnectivityManager and, on Android M and later, the validated
 * capability of the active network.
 */
package com.dravorio.sdk.mbi.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Utils {



    /**
     * 获取字符串的后缀
     *
     * @param text 字符串
     * @param max 最大取值范围
     * @return 字符串的后缀
     */
    public static String getSuffix(String text, int max) {
        // Null or empty text is returned unchanged.
        if (TextUtils.isEmpty(text)) return text;

        if (text.length() <= max) {
            return text;
        } else {
            // Anything longer than max becomes its last max characters. For example,
            // ("abcdefgh", 6) returns "cdefgh".
            return text.substring(text.length() - max);
        }
    }

    public static double getTimezoneOffset( long timestamp,  TimeZone timeZone) {

        // Use default system time zone if not defined
        if (null == timeZone) {
            timeZone = TimeZone.getDefault();
        }

        // getOffset returns milliseconds, including daylight saving at that instant. For example,
        // 19800000 / 3600000 gives 5.5 hours; zones west of UTC give negative values.
        return timeZone.getOffset(timestamp) / 3600000.0;
    }

    /**
     * 求字符串的MD5摘要
     *
     * @param text 将要求摘要的字符串
     * @return 字符串的摘要
     */
    public static String md5( String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset. A null text throws here and is caught
            // below.
            messageDigest.update(text.getBytes());

            return toHex(messageDigest.digest());

        } catch ( Exception e) {
            e.printStackTrace();
        }

        // The method returns null on any failure, including a null text.
        return null;
    }

    /**
     * 对已有的Hash数据进行处理
     *
     * @param data 哈希数据
     * @return 处理好的哈希数据
     */
    private static String toHex( byte[] data) {
        // Signum 1 reads the digest as a positive number. For 16 bytes the format becomes "%032x",
        // so leading zero bytes stay as zeros and an MD5 result is always 32 hex characters.
        BigInteger bigInteger = new BigInteger(1, data);
        String format = "%0" + (data.length << 1) + "x";

        return String.format(Locale.ENGLISH, format, bigInteger);
    }

    /**
     * 判断是否有网络
     *
     * @param context 上下文对象
     * @return 是否有可用网络
     */
    public static boolean isNetworkAvailable( Context context) {
        try {
            final ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager != null) {
                // The first CONNECTED entry decides the result. Before M that means true; from M
                // on, the result comes from isNetworkOnline.
                for ( NetworkInfo netInfo:cManager.getAllNetworkInfo()) {
                    if (netInfo.getState() == NetworkInfo.State.CONNECTED) {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            return isNetworkOnline(context);
                        } else {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The method returns false when there is no manager, no connected entry, or an exception.
        return false;
    }

    /**
     * 返回网络是否可用
     *
     * @param context 上下文对象
     * @return 网络是否可用
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isNetworkOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            // The method returns false only when the active network lacks
            // NET_CAPABILITY_VALIDATED. Any Throwable is caught, and the method then returns true.
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 生成唯一的ID
     *
     * @return ID 字符串
     */
    public static String generateUniqueId() {
        // Hashes a random UUID string, so each call gives a new 32-character hex id.
        return md5(createUuid());
    }

    /**
     * 创建UUID
     *
     * @return uuid字符串
     */
    private static String createUuid() {
        return UUID.randomUUID().toString();
    }

}
