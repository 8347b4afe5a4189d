/*
 * Reads an HttpURLConnection response body as a string, bytes or stream. Content type and length
 * are captured when the body is created. When created with isTryReadBody, the constructor reads
 * the whole body once and caches it, and every later accessor serves that copy. Without the cache,
 * only one of string, bytes or byteStream may read the connection. A second call throws through
 * checkParsedAndSet. Reads fall back to the error stream for failing status codes, unwrap gzip
 * when Content-Encoding says so, and yield an empty stream when there is nothing to read.
 */
package com.obterex.sdk.core.http;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.obterex.sdk.core.exceptions.FPIllegalCallApiException;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class FPResponseBody implements Closeable {
    private final HttpURLConnection conn;
    private final long contentLength;
    private final String contentType;
    private final byte[] bytes;

    /**
     * One-shot flag guarding the single read from the connection.
     */
    private boolean isParsed;

    /**
     * When isTryReadBody is true, bytes() runs while the cache is still null. It therefore reads
     * the stream and sets isParsed, and later accessors return the cached copy without checking
     * the flag.
     */
    private FPResponseBody(HttpURLConnection conn, boolean isTryReadBody) {
        this.conn = conn;
        contentType = conn.getContentType();
        contentLength = FPHttpUtil.responseContentLength(conn);
        // Optionally read and cache the whole response body up front
        bytes = isTryReadBody ? bytes() : null;
    }

    long contentLength() {
        return contentLength;
    }

    String contentType() {
        return contentType;
    }

    /**
     * Once connection is closed, cannot call this method
     */
    @NonNull
    String string() {
        // With a cached body this can be repeated freely. Otherwise it consumes the single read.
        if (bytes != null) {
            return new String(bytes, FPIOUtil.UTF8_CHARSET);
        }
        checkParsedAndSet();
        return FPIOUtil.readString(tryUnzipInputStream());
    }

    /**
     * Once connection is closed, cannot call this method
     */
    @NonNull
    byte[] bytes() {
        if (bytes != null) {
            return bytes;
        }
        checkParsedAndSet();
        return FPIOUtil.toByteArray(tryUnzipInputStream());
    }

    /**
     * Once connection is closed, cannot call this method
     */
    @NonNull
    @WorkerThread
    InputStream byteStream() {
        if (bytes != null) {
            return new ByteArrayInputStream(bytes);
        }
        checkParsedAndSet();
        return tryUnzipInputStream();
    }

    void checkParsedAndSet() {
        // The flag is set before reading, so a read that fails still blocks any retry.
        if (isParsed) {
            throw new FPIllegalCallApiException("[FPResponseBody] Disallow repeated parsing");
        }
        isParsed = true;
    }

    @Override
    public String toString() {
        return "FPResponseBody{" +
                "contentType='" + contentType + '\'' +
                ", contentLength=" + contentLength +
                '}';
    }

    @Override
    public void close() {
        // A null connection makes close a no-op.
        if (conn == null) return;
        try {
            conn.disconnect();
        } catch (Throwable t) {
            FPLog.e("[FPResponseBody|close] close connection failed", t);
        }
    }

    @NonNull
    @WorkerThread
    private InputStream tryUnzipInputStream() {
        InputStream inputStream;
        try {
            // HttpURLConnection throws here for error status codes, so the body is taken from the
            // error stream, which may be null.
            inputStream = conn.getInputStream();  // 200 OK
        } catch (Exception e) {
            inputStream = conn.getErrorStream();  // 4xx Client Error or 5xx Server Error
        }

        String contentEncoding = conn.getContentEncoding();
        if (inputStream != null && contentEncoding != null) {
            // The lowercase uses a fixed locale, so "GZIP" matches on every device locale.
            if ("gzip".equals(contentEncoding.toLowerCase(Locale.ENGLISH))) {
                try {
                    // The constructor reads the gzip header, and a bad header leaves the stream
                    // null, which becomes the empty fallback below.
                    inputStream = new GZIPInputStream(inputStream);
                } catch (Exception e) {
                    inputStream = null;
                    FPLog.d("[FPResponseBody|tryUnzipInputStream] unzip stream failed");
                }
            }
        }

        if (inputStream == null) {
            // Callers always get a stream; a missing body reads as zero bytes.
            inputStream = new ByteArrayInputStream(new byte[0]);
        }
        return inputStream;
    }

    public static FPResponseBody create(HttpURLConnection conn, boolean isTryReadBody) {
        return new FPResponseBody(conn, isTryReadBody);
    }
}
