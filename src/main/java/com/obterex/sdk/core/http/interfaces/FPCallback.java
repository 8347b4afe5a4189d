/*
 * Listener of an asynchronous request, with one method per outcome.
 */
package com.obterex.sdk.core.http.interfaces;

import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPResponse;

/**
 * Result of FPHttpUtil.send: the response when the server answered (any status code), else the
 * failure.
 */
public interface FPCallback {
    void onResponse(FPResponse response);

    /**
     * Gets the failed request back with the exception, so one callback instance can serve several
     * requests.
     */
    void onFailure(FPRequest request, Exception e);
}
