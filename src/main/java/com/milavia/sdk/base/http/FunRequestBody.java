/*
 * Abstract body that the request writer asks for its length, content type and bytes;
 * createJsonBody is the one ready-made subclass.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Body written to a connection's output stream. close() does nothing unless a subclass overrides
 * it.
 */
public abstract class FunRequestBody implements Closeable {

    public static FunRequestBody createJsonBody(final String json) {
        if (json == null) {
            throw new NullPointerException("[FunRequestBody|createJsonBody] json is null");
        }
        // Encoded once, so contentLength counts bytes, not characters, and always matches exactly
        // what writeTo sends.
        final byte[] bytes = json.getBytes(FunIOUtil.UTF8_CHARSET);
        return new FunRequestBody() {
            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public void writeTo(OutputStream stream) throws IOException {
                // Logs the whole json on every write, printed only when FunLog is enabled.
                FunLog.d("[FunRequestBody] Json: ***************\n----->\n {0} \n<-----", json);
                stream.write(bytes);
                // Flushed here, so the caller need not flush the stream after writeTo.
                stream.flush();
            }

            @Override
            public String contentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public String toString() {
                return "JsonBody{json=" + json + ", contentType=" + contentType() + "}";
            }
        };
    }

    public abstract long contentLength();

    public abstract void writeTo(OutputStream stream) throws IOException;

    public abstract String contentType();

    @Override
    public void close() {
    }
}
