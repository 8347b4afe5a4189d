/*
 * An immutable HTTP request holding a URL, method, headers, optional body, timeout in seconds and
 * a flag for delivering results on the UI thread. Only Builder creates one. build() requires a URL
 * and snapshots the builder's headers into an FPHeader. newBuilder reverses this by copying every
 * field into a new Builder. The copy gets its own header builder but shares the same body object.
 * The method stays null until get or post is called.
 */
package com.obterex.sdk.core.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obterex.sdk.core.utils.FPChecker;

public final class FPRequest {
    /**
     * Applied when Builder.timeout is never called.
     */
    private final static int DEFAULT_TIMEOUT_SECONDS = 5;

    private final String url;
    private final String method;
    private final FPHeader headers;
    private final FPRequestBody requestBody;

    private final int timeoutSec;
    private final boolean isBackToUIThread;

    private FPRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.requestBody = builder.body;
        // Builds a header snapshot, so a builder reused after build() does not alter this request.
        this.headers = builder.headers.build();
        this.timeoutSec = builder.timeoutSec;
        this.isBackToUIThread = builder.isBackToUIThread;
    }

    @NonNull
    public String url() {
        return url;
    }

    @NonNull
    public String method() {
        return method;
    }

    @Nullable
    public String header(@NonNull String name) {
        // Case-insensitive, and the last pair with that name wins.
        return headers.get(name);
    }

    @NonNull
    public FPHeader headers() {
        return headers;
    }

    @Nullable
    public FPRequestBody body() {
        return requestBody;
    }

    /**
     * @return Seconds
     */
    public int timeout() {
        return timeoutSec;
    }

    public boolean isToUIThread() {
        return isBackToUIThread;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "FPRequest{" +
                "url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", requestBody=" + requestBody +
                ", headers=" + headers +
                ", timeoutSec=" + timeoutSec +
                ", isBackToUIThread=" + isBackToUIThread +
                '}';
    }

    public static final class Builder {
        private String url;
        private String method;
        private FPHeader.Builder headers;
        private FPRequestBody body;

        private boolean isBackToUIThread = false;
        private int timeoutSec = DEFAULT_TIMEOUT_SECONDS;

        public Builder() {
            this.headers = new FPHeader.Builder();
        }

        private Builder(FPRequest request) {
            this.url = request.url;
            this.method = request.method;
            // The headers are copied so edits on the new builder leave this request's headers
            // unchanged. The body object is shared between both.
            this.headers = request.headers.newBuilder();
            this.body = request.requestBody;
            this.timeoutSec = request.timeoutSec;
            this.isBackToUIThread = request.isBackToUIThread;
        }

        public Builder url(@NonNull String url) {
            FPChecker.checkNotNull(url, "[FPRequest.Builder] url is null");
            this.url = url;
            return this;
        }

        /**
         * Replaces every header with this name, matched case-insensitively. addHeader, by
         * contrast, keeps the existing ones.
         */
        public Builder header(@NonNull String name, @NonNull String value) {
            headers.set(name, value);
            return this;
        }

        public Builder headers(@NonNull FPHeader headers) {
            // Discards all headers set earlier on this builder and starts from a copy of the given
            // ones.
            this.headers = headers.newBuilder();
            return this;
        }

        public Builder addHeader(@NonNull String name, @NonNull String value) {
            headers.add(name, value);
            return this;
        }

        public Builder removeHeader(@NonNull String name) {
            headers.removeAll(name);
            return this;
        }

        /**
         * @param seconds Default 5
         */
        public Builder timeout(int seconds) {
            // Stored as given, with no range check.
            this.timeoutSec = seconds;
            return this;
        }

        public Builder toUIThread() {
            // This can only be switched on. Only a builder made fresh through the public
            // constructor starts with it off.
            this.isBackToUIThread = true;
            return this;
        }

        public Builder get() {
            method = "GET";
            // Clears any body from an earlier post or get(body) call. get(FPRequestBody) keeps a
            // body on GET.
            body = null;
            return this;
        }

        public Builder get(FPRequestBody requestBody) {
            method = "GET";
            body = requestBody;
            return this;
        }

        public Builder post(@NonNull FPRequestBody requestBody) {
            method = "POST";
            body = requestBody;
            return this;
        }

        public FPRequest build() {
            // Only the URL is checked. Method and body may still be null.
            FPChecker.checkNotNull(url, "FPRequest.Builder.build");
            return new FPRequest(this);
        }
    }
}
