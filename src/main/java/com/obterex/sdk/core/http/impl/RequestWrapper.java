package com.obterex.sdk.core.http.impl;

import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;

/**
 * Pairs a request with the holder that collects its result. One instance serves a single run.
 */
/*package*/ final class RequestWrapper implements Runnable {
    final FPRequest realRequest;
    final ResponseWrapper response;
    private final IRequestWorker requestWorker;
    private final boolean isSync;

    RequestWrapper(IRequestWorker requestWorker, FPRequest request, FPCallback callback) {
        this.requestWorker = requestWorker;
        realRequest = request;
        isSync = callback == null;
        response = new ResponseWrapper(request, callback);
    }

    /**
     * Delivers on the main thread when the request asks for it, otherwise on the current thread. A
     * sync call (no callback) is always completed here, so execute can return its response.
     */
    void onComplete() {
        if (realRequest.isToUIThread() && !isSync) {
            requestWorker.sendResponseToUIThread(response);
        } else {
            response.run();
        }
    }

    FPResponse execute() {
        run();
        return response.response();
    }

    /**
     * Only GET and POST reach the worker. Any other method is just logged, and no callback fires.
     */
    @Override public void run() {
        switch (realRequest.method()) {
            case "GET": {
                requestWorker.doGet(this);
                break;
            }
            case "POST": {
                requestWorker.doPost(this);
                break;
            }
            default:
                FPLog.ef("[RequestRunnable|run] Unsupported type: {0}", realRequest.method());
                break;
        }
    }
}
