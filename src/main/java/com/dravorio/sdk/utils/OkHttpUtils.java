/*
 * One shared OkHttp client with 15-second connect, read and write timeouts serves blocking JSON
 * POSTs. syncPostRequest records the address, status and elapsed time in static fields that a
 * later report reads. Because the call blocks on the network, it must run off Android's main
 * thread.
 */
package com.dravorio.sdk.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * HTTP helper for the passport requests. After each request, url, http_status and cost (ms) tell
 * the last request's address, HTTP status ("" when no answer came) and duration, for the RUM report.
 */
public class OkHttpUtils {

    /**
     * Sent as "http_tag" in each passport request body.
     */
    public static final String LOGIN_HTTP_TAG = "pz_login";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * volatile, so a reader on another thread sees the latest write.
     */
    public static volatile String url;
    public static volatile String http_status;
    public static volatile String cost;

    /**
     * POSTs the JSON body and gives the answer's text, or "" when the request fails or the status
     * is not 2xx.
     */
    public static String syncPostRequest(String requestUrl, JSONObject body) {
        url = requestUrl;
        // Reset before the call, so a request that gets no answer leaves "" instead of the
        // previous status.
        http_status = "";
        long start = System.currentTimeMillis();
        try {
            // String.valueOf makes a null body post the text "null".
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(RequestBody.create(String.valueOf(body), JSON))
                    .build();
            try (Response response = CLIENT.newCall(request).execute()) {
                http_status = String.valueOf(response.code());
                ResponseBody responseBody = response.body();
                // A non-2xx answer still records its status: a 500 leaves http_status as "500" and
                // returns "".
                if (!response.isSuccessful() || responseBody == null) {
                    Logger.w("OkHttpUtils: " + requestUrl + " answered " + response.code());
                    return "";
                }
                return responseBody.string();
            }
        } catch (Exception e) {
            Logger.w("OkHttpUtils: " + requestUrl + " failed: " + e);
            return "";
        } finally {
            // Set in finally so every path, exceptions included, records the duration; a call that
            // hits the 15-second read limit gives a cost of about 15000.
            cost = String.valueOf(System.currentTimeMillis() - start);
        }
    }
}
