/*
 * Carries one request through a worker. run picks doGet or doPost by the method, and execute runs
 * that same path on the calling thread and returns the collected response. onComplete, which this
 * class does not call itself, lets ResponseWrapper apply the interceptor and then delivers the
 * result.
 */
package com.milavia.sdk.base.http.impl;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunRequestWorker;
import com.milavia.sdk.base.log.FunLog;

/**
 * Pairs a request with the holder that collects its result. One instance serves a single run.
 */
public final class RequestWrapper implements Runnable {
    /**
     * Package-visible so the worker can read the request and fill the response holder.
     */
    final FunRequest realRequest;
    final ResponseWrapper response;
    private final IFunRequestWorker requestWorker;

    RequestWrapper(IFunRequestWorker requestWorker, FunRequest request, FunCallback callback) {
        this.requestWorker = requestWorker;
        realRequest = request;
        // Each wrapper gets its own ResponseWrapper, so results never mix between runs.
        response = new ResponseWrapper(request, callback);
    }

    /**
     * Builds the final response through the interceptor, then delivers it on the main thread when
     * the request asks for it, otherwise on the current thread.
     */
    void onComplete() {
        response.handleResponseInterceptor();
        if (realRequest.isToUIThread()) {
            requestWorker.sendResponseToUIThread(response);
        } else {
            response.run();
        }
    }

    FunResponse execute() {
        run();
        return response.response();
    }

    @Override
    public void run() {
        // Any other method is only logged, so no worker call happens for it.
        switch (realRequest.method()) {
            case "GET":
                requestWorker.doGet(this);
                break;
            case "POST":
                requestWorker.doPost(this);
                break;
            default:
                FunLog.e("[RequestWrapper|run] Unsupported type: {0}", realRequest.method());
                break;
        }
    }
}
