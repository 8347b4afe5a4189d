/*
 * Holds a frozen copy of what Builder collected: url, method, headers, body, timeout, thread
 * choice and response interceptor. The method is only ever GET or POST, since get() and post() are
 * its only setters. RequestWrapper.run dispatches on the method, and the worker reads timeout,
 * headers and body.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;

/**
 * Immutable request, created through Builder.
 */
public final class FunRequest {
    private static final int DEFAULT_TIMEOUT_MILLIS = 5 * 1000;

    private final String url;
    private final String method;
    private final FunHeader headers;
    private final FunRequestBody requestBody;
    private final int timeoutMillis;
    private final boolean isBackToUIThread;
    private final IFunResponseInterceptor responseInterceptor;

    private FunRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // The header builder is built here, so each FunRequest gets its own header array even when
        // one Builder builds several.
        this.headers = builder.headers.build();
        this.requestBody = builder.body;
        this.timeoutMillis = builder.timeoutMillis;
        this.isBackToUIThread = builder.isBackToUIThread;
        this.responseInterceptor = builder.responseInterceptor;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public FunHeader headers() {
        return headers;
    }

    public FunRequestBody body() {
        return requestBody;
    }

    /**
     * @return Milliseconds, used for both the connect and the read timeout
     */
    public int timeout() {
        return timeoutMillis;
    }

    public boolean isToUIThread() {
        return isBackToUIThread;
    }

    public IFunResponseInterceptor responseInterceptor() {
        return responseInterceptor;
    }

    @Override
    public String toString() {
        return "FunRequest{url='" + url + "', method='" + method + "', requestBody=" + requestBody
                + ", headers=" + headers + ", timeout=" + timeoutMillis + ", isBackToUIThread=" + isBackToUIThread + '}';
    }

    /**
     * Defaults are a GET, no headers, a 5000 ms timeout and no switch back to the UI thread.
     */
    public static final class Builder {
        private String url;
        /**
         * GET by default, so a request with only a url is a GET with no body.
         */
        private String method = "GET";
        private final FunHeader.Builder headers = new FunHeader.Builder();
        private FunRequestBody body;
        /**
         * Stored as given; no range check is made here.
         */
        private int timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
        /**
         * False by default. Once toUIThread() is called, this builder cannot turn it off.
         */
        private boolean isBackToUIThread;
        private IFunResponseInterceptor responseInterceptor;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        /**
         * @param millis Default 5000
         */
        public Builder timeout(int millis) {
            this.timeoutMillis = millis;
            return this;
        }

        public Builder toUIThread() {
            this.isBackToUIThread = true;
            return this;
        }

        public Builder get() {
            method = "GET";
            // Clears any body set by an earlier post(), so switching back to GET sends no body.
            body = null;
            return this;
        }

        public Builder post(FunRequestBody requestBody) {
            method = "POST";
            // A null body is accepted here.
            body = requestBody;
            return this;
        }

        public Builder setResponseInterceptor(IFunResponseInterceptor interceptor) {
            this.responseInterceptor = interceptor;
            return this;
        }

        public FunRequest build() {
            // Only the url is required; a POST without a body or a request without headers both
            // pass.
            if (url == null) {
                throw new NullPointerException("[FunRequest.Builder|build] url is null");
            }
            return new FunRequest(this);
        }
    }
}
