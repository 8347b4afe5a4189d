/*
 * Static helpers for the HTTP layer. send and sendSync both hand requests to one shared
 * FPHttpClient. encode and decode convert values using URL encoding in UTF-8.
 * responseContentLength reads Content-Length from a connection. isNetworkAvailable and
 * isNetworkOnline check connectivity through ConnectivityManager.
 */
package com.obterex.sdk.core.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obterex.sdk.core.http.impl.FPHttpClient;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.http.interfaces.IFPHttpClient;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPStrUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class FPHttpUtil {
    /**
     * One client instance serves every call in the process.
     */
    private static final IFPHttpClient sClient = new FPHttpClient();

    public static void send(@NonNull FPRequest request, @Nullable FPCallback callback) {
        sClient.call(request, callback);
    }

    @NonNull
    public static FPResponse sendSync(@NonNull FPRequest request) {
        return sClient.callSync(request);
    }

    /**
     * @return Once parameter encoding fails, returns null
     */
    @Nullable
    public static String encode(@NonNull String value) {
        try {
            // URLEncoder turns spaces into "+" and a literal "+" into "%2B", so the replace only
            // affects spaces. For example, "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ignored) {
            FPLog.ef("[FPHttpUtil|encode] encode failed: {0}", value);
        }
        return null;
    }

    @Nullable
    public static String decode(@NonNull String value) {
        try {
            // URLDecoder turns "+" into a space. Null is returned only if UTF-8 is unsupported.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            FPLog.ef("[FPHttpUtil|decode] decode failed: {0}", value);
        }
        return null;
    }

    /**
     * @return -1 if no "Content-Length"
     */
    public static long responseContentLength(HttpURLConnection conn) {
        return FPStrUtil.toLong(conn.getHeaderField("Content-Length"), -1L);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // The result comes from the first network in CONNECTED state. On API 23 and above,
                // isNetworkOnline then checks the active network's validation. When no network is
                // connected, or anything throws, the result is false.
                NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
                for (NetworkInfo nwInfo : networkInfos) {
                    if (nwInfo.getState() == NetworkInfo.State.CONNECTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            return isNetworkOnline(context);
                        } else {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            FPLog.w("[FPHttpUtil|isNetworkAvailable] network status error", e);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isNetworkOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // If there is no active network, the capabilities lookup yields null, and the call on
            // it throws. That Throwable, like any other here, is caught and the method reports
            // online.
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Throwable t) {
            FPLog.w("[FPHttpUtil|isNetworkOnline] check network failed", t);
            return true;
        }
    }
}
