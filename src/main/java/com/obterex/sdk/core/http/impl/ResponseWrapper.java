package com.obterex.sdk.core.http.impl;

import com.obterex.sdk.core.exceptions.FPDevTimeException;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.FPResponseBody;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;

import java.net.HttpURLConnection;

/**
 * Collects the status, message, body or exception from the worker, then builds the FPResponse once
 * in run.
 */
final class ResponseWrapper implements Runnable {
    private final FPRequest request;
    private final FPResponse.Builder responseBuilder;
    private final FPCallback callback;

    private Exception exception;

    private FPResponse response;

    ResponseWrapper(FPRequest request, FPCallback callback) {
        this.request = request;
        this.callback = callback;
        responseBuilder = new FPResponse.Builder();
        responseBuilder.request(request);
    }

    void setHttpCode(int httpCode) {
        responseBuilder.httpCode(httpCode);
    }

    void setMessage(String message) {
        responseBuilder.msg(message);
    }

    void setHttpUrlConnection(HttpURLConnection httpUrlConnection) {
        responseBuilder.body(FPResponseBody.create(httpUrlConnection, request.isToUIThread() || callback == null));
    }

    void setHttpException(Exception e) {
        exception = e;
    }

    FPResponse response() {
        return response;
    }

    /**
     * The response is built even on failure and closed when this block exits. Callbacks must
     * consume the body inside onResponse; a sync call (no callback) had its body read up front, so
     * the response kept for it stays readable.
     */
    @Override public void run() {
        try (FPResponse r = responseBuilder.build()) {
            response = r;
            if (exception == null) {
                if (callback != null) callback.onResponse(r);
            } else {
                if (callback != null) callback.onFailure(request, exception);
            }
        } catch (Exception e) {
            FPLog.w("[ResponseRunnable] handle response error", e);
            // Only FPDevTimeException is rethrown. Other errors, including those thrown by
            // callbacks, are just logged.
            if (e instanceof FPDevTimeException) {
                throw (FPDevTimeException) e;
            }
        }
    }
}
