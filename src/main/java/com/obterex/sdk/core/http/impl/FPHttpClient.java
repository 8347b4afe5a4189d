/*
 * Runs GET and POST requests over HttpURLConnection, either queued on an executor (call) or on the
 * caller's thread (callSync). The class is both the public client and the IRequestWorker that
 * RequestWrapper dispatches to. RequestWrapper.run picks doGet or doPost by method, and these fill
 * the wrapper's ResponseWrapper with the code, message and connection, or with an exception. They
 * then call onComplete, which runs the callback inline or posts it through the main-thread
 * handler. The executor is created lazily unless initClient supplies one first.
 */
package com.obterex.sdk.core.http.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obterex.sdk.core.exceptions.FPException;
import com.obterex.sdk.core.http.FPHeader;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPRequestBody;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.http.interfaces.IFPHttpClient;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class FPHttpClient implements IFPHttpClient, IRequestWorker {
    /**
     * FPLog.d fills {0} with the method label ("Post" or "Get") and {1} with the request URL.
     */
    private static final String LOG_URL_FORMAT
            = "[FPHttpClient|{0}] Url: ***************\n----->\n {1} \n<-----";

    private final String mUserAgent;

    private ExecutorService mExecutor;
    private final Handler mUIHandler;

    public FPHttpClient() {
        // Locale.ENGLISH keeps the API level in ASCII digits, giving for example
        // "ObteRex/Android(v30/<fingerprint>)".
        mUserAgent = String.format(Locale.ENGLISH, "ObteRex/Android(v%d/%s)",
                Build.VERSION.SDK_INT, Build.FINGERPRINT);
        FPLog.d("[FPHttpClient] userAgent: {0}", mUserAgent);
        // Bound to the main looper, so responses posted through sendResponseToUIThread run on the
        // main thread whichever thread created the client.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Falls back to FPThreadUtil.executor on first use, so initClient must run before the first
     * call for a supplied executor to take effect from the start.
     */
    private ExecutorService executor() {
        if (mExecutor == null) {
            mExecutor = FPThreadUtil.executor();
        }

        return mExecutor;
    }

    /**
     * Replaces any executor, including the lazily created default; passing null makes the next
     * call fall back to the default again.
     */
    @Override public void initClient(ExecutorService executorService) {
        mExecutor = executorService;
    }

    @Override public void call(FPRequest request, FPCallback callback) {
        // Returns at once; the callback runs later, when the worker finishes and
        // RequestWrapper.onComplete delivers the response.
        executor().execute(new RequestWrapper(this, request, callback));
    }

    /**
     * ResponseWrapper.run executes on the caller's thread, also for requests marked for the UI
     * thread, so the response is set when this returns.
     */
    @Override public FPResponse callSync(FPRequest request) {
        RequestWrapper rw = new RequestWrapper(this, request, null);
        return rw.execute();
    }

    @Override public void doPost(RequestWrapper rw) {
        DataOutputStream dos = null;
        OutputStream os = null;
        ResponseWrapper response = rw.response;
        final FPRequestBody rb = rw.realRequest.body();
        try {
            HttpURLConnection conn;
            try {
                URL realUrl = new URL(rw.realRequest.url());
                FPLog.d(LOG_URL_FORMAT, "Post", rw.realRequest.url());
                conn = (HttpURLConnection) realUrl.openConnection();
                // The request timeout is in seconds, so a timeout of 15 gives 15000 ms for both
                // read and connect.
                conn.setReadTimeout(rw.realRequest.timeout() * 1000);
                conn.setConnectTimeout(rw.realRequest.timeout() * 1000);
                conn.setRequestMethod(rw.realRequest.method());
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("accept-encoding", "gzip");
                conn.setRequestProperty("connection", "keep-alive");
                conn.setDoInput(true);
                // Output must be enabled before getOutputStream can be used to write the body.
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", rb.contentType());
                conn.setInstanceFollowRedirects(true);
                // Request headers are applied after the defaults above, so a header with the same
                // name, such as Content-Type, replaces the default.
                addHeadersToConnection(conn, rw.realRequest.headers());

                // Every request property must already be set, because getOutputStream opens the
                // connection.
                os = conn.getOutputStream();
                dos = new DataOutputStream(os);
                rb.writeTo(dos);

                // Blocks until the server answers the body written above.
                response.setHttpCode(conn.getResponseCode());
                response.setMessage(conn.getResponseMessage());
                // The open connection goes to the response body to be read there; it is not
                // disconnected here.
                response.setHttpUrlConnection(conn);
            } catch (Exception ex) {
                Exception e = checkException(ex);
                FPLog.w("[FPHttpClient|doPost] sent request failed", e);
                response.setHttpException(e);
            }
        } finally {
            // The streams and the request body are closed whether or not the write succeeded, and
            // before the callback runs.
            FPIOUtil.close(dos, os, rb);
        }

        // Called on success and on failure alike, so every request reaches its callback or its
        // sync result.
        rw.onComplete();
    }

    @Override public void doGet(RequestWrapper rw) {
        ResponseWrapper response = rw.response;
        try {
            FPLog.d(LOG_URL_FORMAT, "Get", rw.realRequest.url());
            URL realUrl = new URL(rw.realRequest.url());
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setReadTimeout(rw.realRequest.timeout() * 1000);
            conn.setConnectTimeout(rw.realRequest.timeout() * 1000);
            conn.setRequestMethod(rw.realRequest.method());
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("accept-encoding", "gzip");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            addHeadersToConnection(conn, rw.realRequest.headers());

            // With no body to write, getResponseCode is what sends the request and waits for the
            // reply.
            response.setHttpCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            response.setHttpUrlConnection(conn);
        } catch (Exception ex) {
            Exception e = checkException(ex);
            FPLog.w("[FPHttpClient|doGet] sent request failed", e);
            response.setHttpException(e);
        }

        rw.onComplete();
    }

    @Override public void sendResponseToUIThread(ResponseWrapper response) {
        mUIHandler.post(response);
    }

    /**
     * Custom headers go first. The client's own User-Agent is added only when the request has
     * none, so a caller-supplied one is kept.
     */
    private void addHeadersToConnection(HttpURLConnection conn, FPHeader headers) {
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            conn.setRequestProperty(headers.name(i), headers.value(i));
        }
        if (size > 0) {
            FPLog.d("[FPHttpClient] Header: ***************\n----->\n {0} \n<-----", headers);
        }
        String ua = headers.get("User-Agent");
        if (ua == null) {
            conn.setRequestProperty("User-Agent", mUserAgent);
        }
    }

    /**
     * An UnknownHostException becomes an FPException carrying its message and cause (not the
     * exception itself); every other exception passes through unchanged.
     */
    private Exception checkException(Exception e) {
        return e instanceof UnknownHostException ? new FPException(e.getMessage(), e.getCause()) : e;
    }
}
