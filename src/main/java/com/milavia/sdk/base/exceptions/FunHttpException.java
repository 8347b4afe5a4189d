/*
 * Subclass of the checked FunException. Only the message and cause constructors exist, so any
 * response is attached afterwards through setResponse.
 */
package com.milavia.sdk.base.exceptions;

import com.milavia.sdk.base.http.FunResponse;

/**
 * A failed request: a transport error, a non-2xx status or a failing response interceptor. It
 * carries the response that was built for the request.
 */
public class FunHttpException extends FunException {
    /**
     * Null until setResponse is called; a transport failure may leave it unset.
     */
    private FunResponse response;

    public FunHttpException(String message) {
        super(message);
    }

    public FunHttpException(Exception cause) {
        super(cause);
    }

    public void setResponse(FunResponse response) {
        this.response = response;
    }

    public FunResponse getResponse() {
        return response;
    }
}
