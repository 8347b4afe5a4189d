/*
 * Receives the outcome of an asynchronous call: onResponse with the final response, or onFailure
 * with the FunHttpException.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;

/**
 * Result of an asynchronous request. The response is closed once the method returns.
 */
public interface FunCallback {
    void onResponse(FunResponse response);

    void onFailure(FunHttpException e);
}
