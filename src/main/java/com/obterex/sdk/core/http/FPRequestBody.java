/*
 * Base type for request bodies. A body reports its length and content type and writes itself to an
 * output stream. createJsonBody encodes the string once as UTF-8 and writes those bytes as they
 * are. createGzipBody compresses the bytes into the target stream each time writeTo is called. The
 * default close does nothing, and the gzip body overrides it to drop its stream reference.
 */
package com.obterex.sdk.core.http;

import androidx.annotation.NonNull;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPChecker;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public abstract class FPRequestBody implements Closeable {

    protected static final String LOG_FORMAT = "{0}: ***************\n----->\n {1} \n<-----";

    public static FPRequestBody createJsonBody(String json) {
        FPChecker.checkNotNull(json, "[FPRequestBody|createJsonBody] json is null");
        // Length counts UTF-8 bytes, not characters: "é" gives 2.
        final byte[] bytes = json.getBytes(FPIOUtil.UTF8_CHARSET);
        return new FPRequestBody() {
            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public void writeTo(OutputStream stream) throws IOException {
                // Each writeTo logs the full JSON at debug level.
                FPLog.d(FPRequestBody.LOG_FORMAT, "[FPRequestBody] Json", json);
                stream.write(bytes);
                stream.flush();
            }

            @Override
            @NonNull
            public String toString() {
                return "JsonBody{" +
                        "json=" + json +
                        ", contentType=" + contentType() +
                        "}";
            }

            @Override
            public String contentType() {
                return "application/json; charset=utf-8";
            }
        };
    }

    public static FPRequestBody createGzipBody(String value) {
        FPChecker.checkNotNull(value, "[FPRequestBody|createGzipBody] input is null");
        return createGzipBody(value.getBytes(FPIOUtil.UTF8_CHARSET));
    }

    public static FPRequestBody createGzipBody(byte[] bytes) {
        FPChecker.checkNotNull(bytes, "[FPRequestBody|createGzipBody] bytes is null");
        return new FPRequestBody() {
            private GZIPOutputStream gzip;

            @Override
            public void writeTo(OutputStream stream) throws IOException {
                // Wraps the caller's stream. Closing a GZIPOutputStream writes the gzip trailer
                // and closes the stream it wraps.
                gzip = new GZIPOutputStream(stream);
                gzip.write(bytes);
                gzip.flush();
                FPIOUtil.close(gzip);
            }

            @Override
            public void close() {
                // Only drops the reference; the stream was already passed to FPIOUtil.close in
                // writeTo.
                gzip = null;
            }

            @Override
            public long contentLength() {
                // Reports 0, since the compressed size exists only after writing.
                return 0;
            }

            @Override
            public String contentType() {
                return "text/plain; charset=UTF-8";
            }
        };
    }

    abstract public long contentLength();

    abstract public void writeTo(OutputStream stream) throws IOException;

    abstract public String contentType();

    @Override
    public void close() {
    }
}
