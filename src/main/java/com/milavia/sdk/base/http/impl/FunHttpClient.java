/*
 * Runs HTTP requests over HttpURLConnection. call hands a RequestWrapper to an executor, and
 * callSync runs one on the calling thread. Both give the wrapper this client as its worker. doPost
 * and doGet open and configure the connection, write any body, and record the status code, message
 * and connection into the wrapper's ResponseWrapper. On a failure they record -1 and the exception
 * instead, and in both cases they then call wrapper.onComplete. sendResponseToUIThread posts a
 * ResponseWrapper to a main-looper Handler, so its run method executes on the UI thread.
 */
package com.milavia.sdk.base.http.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.http.FunHeader;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunHttpClient;
import com.milavia.sdk.base.http.interfaces.IFunRequestWorker;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * 标准的HttpClient 实现类
 *
 */
public final class FunHttpClient implements IFunHttpClient, IFunRequestWorker {

    /**
     * {0} receives the method label and {1} the URL. The asterisks and arrows are literal text in
     * the log.
     */
    private static final String LOG_URL_FORMAT = "[FunHttpClient|{0}] Url: ***************\n----->\n {1} \n<-----";

    private final String mUserAgent;
    private final Handler mUIHandler;

    /**
     * Set either by initClient or on first use by executor().
     */
    private ExecutorService mExecutor;


    public FunHttpClient() {
        // Carries the platform SDK level and the build fingerprint. addHeadersToConnection sends
        // it only when the request sets no User-Agent.
        mUserAgent = String.format(Locale.ENGLISH, "ObteRex/Android(v%d/%s)", Build.VERSION.SDK_INT, Build.FINGERPRINT);
        FunLog.d("[FunHttpClient] userAgent: {0}", mUserAgent);

        // Bound to the main looper, so posted responses run on the UI thread whichever thread
        // built the client.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initClient(ExecutorService executorService) {
        mExecutor = executorService;
    }

    private ExecutorService executor() {
        // Lazy fallback, so call works even when initClient was never invoked.
        if (mExecutor == null) {
            mExecutor = ThreadUtil.executor();
        }
        return mExecutor;
    }


    /**
     * 异步请求
     *
     * @param request  请求体
     * @param callback 回调
     */
    @Override
    public void call(FunRequest request, FunCallback callback) {
        executor().execute(new RequestWrapper(this, request, callback));
    }


    @Override
    public FunResponse callSync(FunRequest request) {
        // With a null callback, setHttpUrlConnection passes true to FunResponseBody.create.
        return new RequestWrapper(this, request, null).execute();
    }


    @Override
    public void doPost(RequestWrapper wrapper) {
        ResponseWrapper responseWrapper = wrapper.response;
        OutputStream os = null;
        DataOutputStream oos = null;
        // Read before the try block so that the finally block can close the body even when URL
        // parsing fails.
        FunRequestBody body = wrapper.realRequest.body();
        try {
            URL url = new URL(wrapper.realRequest.url());
            FunLog.d(LOG_URL_FORMAT, "Post", wrapper.realRequest.url());
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            int timeOut = wrapper.realRequest.timeout();
            // The same value, in milliseconds, bounds both connecting and each read. For
            // HttpURLConnection, 0 means no limit.
            httpUrlConnection.setReadTimeout(timeOut);
            httpUrlConnection.setConnectTimeout(timeOut);
            // The method comes from the request rather than being forced to POST, so any method
            // that carries a body goes through here.
            httpUrlConnection.setRequestMethod(wrapper.realRequest.method());

            httpUrlConnection.setRequestProperty("Charset", "UTF-8");
            httpUrlConnection.setRequestProperty("accept-encoding", "gzip");
            httpUrlConnection.setRequestProperty("connection", "keep-alive");
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestProperty("Content-Type", body.contentType());
            httpUrlConnection.setInstanceFollowRedirects(true);
            // Applied after the defaults, so a request header with the same name, such as
            // Content-Type, replaces them.
            addHeadersToConnection(httpUrlConnection, wrapper.realRequest.headers());

            // Getting the output stream opens the connection. Headers cannot be changed after this
            // point.
            os = httpUrlConnection.getOutputStream();
            oos = new DataOutputStream(os);

            body.writeTo(oos);

            // This call completes the exchange and blocks until the status line arrives. Statuses
            // such as 404 come back as codes, not as exceptions.
            responseWrapper.setHttpCode(httpUrlConnection.getResponseCode());

            responseWrapper.setMessage(httpUrlConnection.getResponseMessage());

            // The connection is handed to the response body instead of being disconnected here.
            responseWrapper.setHttpUrlConnection(httpUrlConnection);
        } catch (Exception e) {
            Exception ex = checkException(e);
            FunLog.w("[FunHttpClient|doPost] sent request failed", ex);
            // -1 marks a transport failure. It lies outside 200-299, so ResponseWrapper.run takes
            // the failure path.
            responseWrapper.setHttpCode(-1);
            responseWrapper.setHttpException(ex);
        } finally {
            // Closes only the upload side and the request body. The response stream stays open for
            // the body set above.
            FunIOUtil.close(oos, os, body);
        }
        // Placed outside the try block, so it runs once after both success and failure.
        wrapper.onComplete();
    }


    @Override
    public void doGet(RequestWrapper wrapper) {
        ResponseWrapper responseWrapper = wrapper.response;
        try {
            FunLog.d(LOG_URL_FORMAT, "Get", wrapper.realRequest.url());
            URL url = new URL(wrapper.realRequest.url());
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            int timeOut = wrapper.realRequest.timeout();
            httpUrlConnection.setReadTimeout(timeOut);
            httpUrlConnection.setConnectTimeout(timeOut);
            httpUrlConnection.setRequestMethod(wrapper.realRequest.method());

            httpUrlConnection.setRequestProperty("Charset", "UTF-8");
            httpUrlConnection.setRequestProperty("accept-encoding", "gzip");
            httpUrlConnection.setRequestProperty("connection", "keep-alive");
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setInstanceFollowRedirects(true);
            addHeadersToConnection(httpUrlConnection, wrapper.realRequest.headers());

            // With no output stream, this call is what connects and sends the request.
            responseWrapper.setHttpCode(httpUrlConnection.getResponseCode());

            responseWrapper.setMessage(httpUrlConnection.getResponseMessage());
            responseWrapper.setHttpUrlConnection(httpUrlConnection);
        } catch (Exception e) {
            Exception ex = checkException(e);
            FunLog.w("[FunHttpClient|doGet] sent request failed", ex);
            responseWrapper.setHttpCode(-1);
            responseWrapper.setHttpException(ex);
        }
        wrapper.onComplete();
    }


    @Override
    public void sendResponseToUIThread(ResponseWrapper responseWrapper) {
        // The Handler later invokes ResponseWrapper.run on the main thread.
        mUIHandler.post(responseWrapper);
    }

    private void addHeadersToConnection(HttpURLConnection httpUrlConnection, FunHeader headers) {
        int headersSize = headers.size();
        // setRequestProperty replaces earlier values, so when a name repeats, the last value is
        // sent.
        for (int i = 0; i < headersSize; i++) {
            httpUrlConnection.setRequestProperty(headers.name(i), headers.value(i));
        }

        if (headersSize > 0) {
            FunLog.d("[FunHttpClient] Header: ***************\n----->\n{0} \n<-----", headers);
        }

        // add default userAgent
        if (headers.get("User-Agent") == null) {
            httpUrlConnection.setRequestProperty("User-Agent", mUserAgent);
        }
    }


    private Exception checkException(Exception e) {
        // An UnknownHostException is rewrapped as FunException with the same message and cause,
        // while the original exception object itself is dropped. Other exceptions pass through
        // unchanged.
        return e instanceof UnknownHostException ? new FunException(e.getMessage(), e.getCause()) : e;
    }

}
