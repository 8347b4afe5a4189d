/*
 * Gathers the outcome of one request into a FunResponse.Builder as the client reports the status
 * code, message, connection or exception. handleResponseInterceptor then builds the final
 * response, optionally passing it through the request's interceptor, and it must run before run(),
 * which reads that result. As a Runnable, run delivers the response: 2xx codes go to onResponse,
 * and any other code goes to onFailure with a FunHttpException that carries the response. The
 * response is closed when run finishes.
 */
package com.milavia.sdk.base.http.impl;

import com.milavia.sdk.base.exceptions.FunDevTimeException;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.FunResponseBody;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * HttpClient 返回结果处理类
 *
 */
public final class ResponseWrapper implements Runnable {

    /**
     * Each setter writes to both this builder and a field, so run can judge success without
     * building the response.
     */
    private final FunResponse.Builder responseBuilder;

    private final FunRequest request;
    private final FunCallback callback;

    // 最终FunResponse
    private FunResponse finalResponse;
    /**
     * Stays 0 if never set, which run treats as a failure.
     */
    private int httpCode;
    private String httpMessage;
    /**
     * Only the first exception is kept, so a later interceptor error does not replace a network
     * error.
     */
    private FunHttpException httpException;


    ResponseWrapper(FunRequest request, FunCallback callback) {
        this.request = request;
        this.callback = callback;

        this.responseBuilder = new FunResponse.Builder();
        this.responseBuilder.request(this.request);
    }

    void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
        this.responseBuilder.httpCode(httpCode);
    }

    void setMessage(String httpMessage) {
        this.httpMessage = httpMessage;
        this.responseBuilder.msg(httpMessage);
    }

    void setHttpUrlConnection(HttpURLConnection httpUrlConnection) {
        // The flag is true when the request asks for UI-thread delivery or when there is no
        // callback, as in a sync call.
        this.responseBuilder.body(FunResponseBody.create(httpUrlConnection, this.request.isToUIThread() || callback == null));
    }

    void setHttpException(Exception e) {
        if (httpException == null) {
            this.httpException = new FunHttpException(e);
        }

        // For timeouts, the exception text replaces the HTTP message, so it becomes the failure
        // text if run creates the exception.
        if (e instanceof SocketTimeoutException) {
            setMessage(e.getLocalizedMessage());
        }
    }


    void handleResponseInterceptor() {
        if (request.responseInterceptor() == null) {
            this.finalResponse = responseBuilder.build();
        } else {
            FunResponse response = responseBuilder.build();
            try {
                this.finalResponse = request.responseInterceptor().handleResponse(response);
            } catch (Exception e) {
                FunLog.w("[ResponseRunnable] handle final response error", e);
                // An interceptor error turns the result into a failure with code -1, while the
                // original request and body are kept.
                setHttpCode(-1);
                setHttpException(e);
                setMessage("[ResponseWrapper] handle Interceptor failed");
                this.finalResponse = createResponseInterceptError(response);
                // finalResponse is already set before the rethrow, so the response can still be
                // closed.
                if (e instanceof FunDevTimeException) {
                    throw (FunDevTimeException) e;
                }
            }
        }
    }

    /**
     * Null until handleResponseInterceptor has run.
     */
    FunResponse response() {
        return finalResponse;
    }


    @Override
    public void run() {
        try {
            if (isHttpSuccessful()) {
                if (callback != null) {
                    callback.onResponse(finalResponse);
                }
            } else {
                if (httpException == null) {
                    // Covers non-2xx codes without an exception, such as 404, where the HTTP
                    // message becomes the failure text.
                    this.httpException = new FunHttpException(httpMessage);
                }
                httpException.setResponse(finalResponse);

                if (callback != null) {
                    callback.onFailure(httpException);
                }
            }
        } catch (Throwable e) {
            FunLog.w("[ResponseWrapper] handle response error", e);
            // Errors thrown by callbacks are logged and swallowed, except FunDevTimeException,
            // which propagates to the caller.
            if (e instanceof FunDevTimeException) {
                throw (FunDevTimeException) e;
            }
        } finally {
            // The response is closed once the callback returns, so callbacks must read the body
            // before returning; a sync call's body was read up front.
            FunIOUtil.close(finalResponse);
        }
    }


    private boolean isHttpSuccessful() {
        // Only 200 to 299 counts as success. For example, 204 succeeds, while 304 and -1 fail.
        return httpCode >= 200 && httpCode < 300;
    }

    /**
     * Builds a new response with code -1 that reuses the original body, so that body is still
     * closed after delivery.
     */
    private FunResponse createResponseInterceptError(FunResponse response) {
        return new FunResponse.Builder()
                .request(response.request())
                .httpCode(-1)
                .msg("[ResponseWrapper] handle interceptor failed")
                .body(response.responseBody())
                .build();
    }


}
