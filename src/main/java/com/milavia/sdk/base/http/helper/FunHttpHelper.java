/*
 * Static entry points for the SDK's HTTP layer. send and sendSync both go through one
 * FunHttpClient created when the class loads, so every caller shares its lazily chosen executor
 * and its main-thread handler. The class also offers UTF-8 URL encoding and decoding that return
 * null instead of throwing, reads a connection's Content-Length, and checks connectivity through
 * ConnectivityManager, adding a validation check on API 23 and later.
 */
package com.milavia.sdk.base.http.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.impl.FunHttpClient;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunHttpClient;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Http请求工具Helper类
 *
 */
public final class FunHttpHelper {

    /**
     * Private, so initClient is never called on it here, and the async path uses ThreadUtil's
     * executor, which is picked on the first send.
     */
    private static final IFunHttpClient sClient = new FunHttpClient();

    /**
     * Queues the request on the shared client's executor and returns at once.
     */
    public static void send(FunRequest request, FunCallback callback) {
        sClient.call(request, callback);
    }

    /**
     * Runs the request on the calling thread and blocks until the response is built.
     */
    public static FunResponse sendSync(FunRequest request) {
        return sClient.callSync(request);
    }

    public static String encode(String content) {
        try {
            String encodeStr = URLEncoder.encode(content, "UTF-8");
            // URLEncoder uses form encoding, which turns a space into '+', so "a b" becomes "a+b"
            // and then "a%20b". A literal '+' in the input was already encoded as %2B, so the
            // replacement does not touch it.
            return encodeStr.replace("+", "%20");
        } catch (Exception e) {
            FunLog.e("[FunHttpHelper|encode] encode failed: {0}", content, e);
            // Callers must handle null, because any encoding failure is logged rather than thrown.
            return null;
        }
    }

    public static String decode(String content) {
        try {
            // URLDecoder turns both '+' and %20 back into a space, so it reverses encode.
            return URLDecoder.decode(content, "UTF-8");
        } catch (Exception e) {
            FunLog.e("[FunHttpHelper|decode] decode failed: {0}", content, e);
            return null;
        }
    }

    public static long responseContentLength(HttpURLConnection httpUrlConnection) {
        // FunStrUtil.toLong is given -1 as its fallback, so a missing or non-numeric
        // Content-Length header reads as -1.
        return FunStrUtil.toLong(httpUrlConnection.getHeaderField("Content-Length"), -1);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                // The first CONNECTED entry decides the answer. On API 23 and later the answer
                // comes from the active network's validation rather than from that entry.
                NetworkInfo[] info = manager.getAllNetworkInfo();
                for (NetworkInfo i : info) {
                    if (i.getState() == NetworkInfo.State.CONNECTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            return isNetworkOnline(context);
                        else
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            FunLog.w("[FunHttpHelper|isNetworkAvailable] network status error", e);
        }
        // Reached when the manager is null, no network is connected, or an exception was caught.
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isNetworkOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // VALIDATED is set once the system has confirmed that the network actually reaches the
            // internet.
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Throwable e) {
            FunLog.w("[FunHttpHelper|isNetworkOnline] check network failed", e);
            // Any failure, such as a null capabilities result when there is no active network,
            // counts as online, so callers still attempt the request.
            return true;
        }
    }
}
