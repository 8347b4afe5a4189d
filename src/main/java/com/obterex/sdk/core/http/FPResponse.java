/*
 * Wraps the result of an HTTP call: the status code, message, originating request and an
 * FPResponseBody. Builder sets these, and the status code defaults to -1 when none is given.
 * bodyString caches the body text on first use, and bodyJson and fromBody parse that cached text.
 * bodyBytes and bodyStream go to the body directly, and the body allows only one read from the
 * connection unless it was pre-read. close disconnects through the body.
 */
package com.obterex.sdk.core.http;

import androidx.annotation.WorkerThread;

import com.obterex.sdk.core.exceptions.FPDevTimeException;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

import java.io.Closeable;
import java.io.InputStream;

import org.json.JSONObject;

public final class FPResponse implements Closeable {
    private final int httpCode;
    private final String msg;
    private final FPRequest request;
    /**
     * Filled on the first bodyString call, so later JSON or object parsing does not read the body
     * again.
     */
    private String bodyString;

    private final FPResponseBody responseBody;

    private FPResponse(Builder builder) {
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

    public FPRequest request() {
        return request;
    }

    public String bodyString() {
        if (bodyString == null) {
            // Unless the body was pre-read, this uses the body's single read. Calling bodyBytes
            // afterwards would then throw FPIllegalCallApiException.
            bodyString = responseBody.string();
        }
        return bodyString;
    }

    public JSONObject bodyJson() {
        return FPJson.toJObject(bodyString());
    }

    public <T> T fromBody(Class<T> classOfT) {
        return FPJson.fromJson(bodyString(), classOfT);
    }

    public <T> T fromBody() {
        return FPJson.fromJson(bodyString());
    }

    public byte[] bodyBytes() {
        return responseBody.bytes();
    }

    @WorkerThread
    public InputStream bodyStream() {
        // Throws on the main thread, since the stream reads from the network as it is consumed.
        if (FPThreadUtil.isUIThread()) {
            throw new FPDevTimeException("[FPResponse|bodyStream] Cannot run on the UI thread");
        }
        return responseBody.byteStream();
    }

    public long bodyContentLength() {
        return responseBody.contentLength();
    }

    public String bodyContentType() {
        return responseBody.contentType();
    }

    public boolean isSuccessful() {
        // Codes 200 to 299 count as success: 204 passes, while 304 and the default -1 fail.
        return httpCode >= 200 && httpCode < 300;
    }

    @Override
    public String toString() {
        return "FPResponse{" +
                "httpCode=" + httpCode +
                ", msg='" + msg + '\'' +
                ", request=" + request +
                ", responseBody=" + responseBody +
                '}';
    }

    @Override
    public void close() {
        // Disconnects the underlying connection, so the body cannot be read after this.
        if (responseBody != null) {
            responseBody.close();
        }
    }

    public static final class Builder {
        int httpCode = -1;
        String msg;
        FPRequest request;
        FPResponseBody body;

        public Builder request(FPRequest request) {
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

        public Builder body(FPResponseBody body) {
            this.body = body;
            return this;
        }

        public FPResponse build() {
            return new FPResponse(this);
        }
    }
}
