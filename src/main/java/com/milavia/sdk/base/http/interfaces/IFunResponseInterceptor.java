/*
 * Set per request through FunRequest.Builder.setResponseInterceptor; it may return a different
 * FunResponse from the one it got.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunResponse;

/**
 * Turns the raw response into the one handed to the caller. A thrown exception makes the request
 * fail.
 */
public interface IFunResponseInterceptor {
    FunResponse handleResponse(FunResponse response) throws Exception;
}
