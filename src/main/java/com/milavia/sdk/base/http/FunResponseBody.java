/*
 * Wraps an HttpURLConnection. The constructor reads the content type and length, and reads the
 * whole body too when asked. bytes, byteStream and string all read through tryUnzipInputStream,
 * which picks the normal or error stream and unwraps gzip. The isParsed flag stops a second read
 * from the stream when the body was not cached.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.exceptions.FunDevTimeException;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Response body backed by an HttpURLConnection. It is either read eagerly and cached, so it can be
 * served any number of times, or read lazily from the stream exactly once.
 */
public final class FunResponseBody implements IFunResponseBody {
    private final HttpURLConnection conn;
    private final long contentLength;
    private final String contentType;
    /**
     * Non-null only for an eagerly read body; then every read returns this same array.
     */
    private final byte[] bytes;

    /**
     * Set by the first read from the stream; any further read throws FunDevTimeException.
     */
    private boolean isParsed;

    private FunResponseBody(HttpURLConnection conn, boolean isTryReadBody) {
        this.conn = conn;
        contentType = conn.getContentType();
        contentLength = FunHttpHelper.responseContentLength(conn);
        // When eager, bytes() runs while this field is still null, so it reads the stream and sets
        // isParsed. After the assignment every call returns the cached array and the stream is not
        // touched again.
        bytes = isTryReadBody ? bytes() : null;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    /**
     * Decoded as UTF-8. Once the connection is closed, an unread body cannot be read.
     */
    @Override
    public String string() {
        // Goes through bytes(), so for a lazy body it uses up the single allowed read.
        return new String(bytes(), FunIOUtil.UTF8_CHARSET);
    }

    @Override
    public byte[] bytes() {
        if (bytes != null) {
            return bytes;
        }
        checkParsedAndSet();
        return FunIOUtil.toByteArray(tryUnzipInputStream());
    }

    @Override
    public InputStream byteStream() {
        if (bytes != null) {
            // Each call gets a fresh stream over the cached array.
            return new ByteArrayInputStream(bytes);
        }
        checkParsedAndSet();
        // The flag is set before the stream is returned, so a second call throws even if the first
        // stream was never read.
        return tryUnzipInputStream();
    }

    private void checkParsedAndSet() {
        if (isParsed) {
            throw new FunDevTimeException("[FunResponseBody] Disallow repeated parsing");
        }
        isParsed = true;
    }

    @Override
    public String toString() {
        return "FunResponseBody{contentType='" + contentType + "', contentLength=" + contentLength + '}';
    }

    @Override
    public void close() {
        try {
            conn.disconnect();
        } catch (Throwable t) {
            FunLog.e("[FunResponseBody|close] close connection failed", t);
        }
    }

    /**
     * The error stream serves 4xx and 5xx bodies; a gzip Content-Encoding is unwrapped. Never
     * null: a missing stream reads as empty.
     */
    private InputStream tryUnzipInputStream() {
        InputStream inputStream;
        try {
            // HttpURLConnection throws here for a 4xx or 5xx status, which switches to the error
            // stream; that stream can be null.
            inputStream = conn.getInputStream();
        } catch (Exception e) {
            inputStream = conn.getErrorStream();
        }

        String contentEncoding = conn.getContentEncoding();
        if (inputStream != null && contentEncoding != null
                && "gzip".equals(contentEncoding.toLowerCase(Locale.ENGLISH))) {
            try {
                // The GZIPInputStream constructor reads the gzip header, so a body that is not
                // really gzip fails here and is served as empty.
                inputStream = new GZIPInputStream(inputStream);
            } catch (Exception e) {
                inputStream = null;
                FunLog.d("[FunResponseBody|tryUnzipInputStream] unzip stream failed");
            }
        }
        return inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0]);
    }

    public static FunResponseBody create(HttpURLConnection conn, boolean isTryReadBody) {
        return new FunResponseBody(conn, isTryReadBody);
    }
}
