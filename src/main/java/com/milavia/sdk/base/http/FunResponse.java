/*
 * Built once a request finishes, then passed through the interceptor to the callback. Its body
 * accessors delegate to the IFunResponseBody. Whether the body can be read more than once depends
 * on that body: a lazy FunResponseBody allows one read across bodyString, bodyBytes and byteStream
 * together.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseBody;

import java.io.Closeable;

/**
 * Holds the status, message, originating request and body. close() closes the body, which
 * disconnects its connection.
 */
public final class FunResponse implements Closeable {
    private final int httpCode;
    private final String msg;
    private final FunRequest request;
    private final IFunResponseBody responseBody;
    /**
     * Cache for bodyString and the only mutable field.
     */
    private String bodyString;

    private FunResponse(Builder builder) {
        this.httpCode = builder.httpCode;
        this.msg = builder.msg;
        this.request = builder.request;
        this.responseBody = builder.body;
    }

    public int httpCode() {
        return httpCode;
    }

    public String msg() {
        return msg;
    }

    public FunRequest request() {
        return request;
    }

    public IFunResponseBody responseBody() {
        return responseBody;
    }

    /**
     * Read once and cached, so it can be called again.
     */
    public String bodyString() {
        if (bodyString == null) {
            // Throws NullPointerException when the response has no body. With a lazy
            // FunResponseBody this uses up the single read, so a later bodyBytes throws
            // FunDevTimeException.
            bodyString = responseBody.string();
        }
        return bodyString;
    }

    public byte[] bodyBytes() {
        // Not cached here; each call asks the body again.
        return responseBody.bytes();
    }

    public long bodyContentLength() {
        return responseBody.contentLength();
    }

    public String bodyContentType() {
        return responseBody.contentType();
    }

    @Override
    public String toString() {
        return "FunResponse{httpCode=" + httpCode + ", msg='" + msg + "', request=" + request
                + ", responseBody=" + responseBody + '}';
    }

    @Override
    public void close() {
        // With no body, close does nothing.
        if (responseBody != null) {
            responseBody.close();
        }
    }

    public static final class Builder {
        /**
         * Stays -1 when the builder never gets a status.
         */
        int httpCode = -1;
        String msg;
        FunRequest request;
        IFunResponseBody body;

        public Builder request(FunRequest request) {
            this.request = request;
            return this;
        }

        public Builder httpCode(int httpCode) {
            this.httpCode = httpCode;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder body(IFunResponseBody body) {
            this.body = body;
            return this;
        }

        public FunResponse build() {
            return new FunResponse(this);
        }
    }
}
