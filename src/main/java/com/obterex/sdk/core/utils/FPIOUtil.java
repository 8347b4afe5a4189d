/*
 * Stream helpers that never throw: closing logs and swallows failures, and reading collects bytes
 * until end of stream or an error, then always closes the source.
 */
package com.obterex.sdk.core.utils;

import androidx.annotation.NonNull;

import com.obterex.sdk.core.log.FPLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class FPIOUtil {
    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    private FPIOUtil() {
    }

    /**
     * Closes each non-null argument; failures are logged and the rest are still closed.
     */
    public static void close(Closeable... closeables) {
        // A null array is ignored, as is each null entry, so callers can pass streams that may
        // never have been opened.
        if (closeables == null) return;
        for (Closeable c : closeables) {
            if (c == null) continue;
            try {
                c.close();
            } catch (Exception e) {
                FPLog.d("[FPIOUtil|close] close failed", e);
            }
        }
    }

    /**
     * Reads the stream to its end and closes it; a read failure gives the bytes read so far.
     */
    @NonNull
    public static byte[] toByteArray(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream gives an empty array, not null, keeping the @NonNull contract.
        if (is == null) return out.toByteArray();
        try {
            // Reads up to 4 KB at a time; a 10,000-byte stream can arrive as 4096, 4096 and 1808
            // bytes before -1.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // The error is logged, not thrown, so the caller sees a truncated result exactly as it
            // would see a complete one.
            FPLog.w("[FPIOUtil|toByteArray] read stream failed", e);
        } finally {
            // The stream is always closed by this call, so callers must not read from it again.
            close(is);
        }
        return out.toByteArray();
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    @NonNull
    public static String readString(InputStream is) {
        return new String(toByteArray(is), UTF8_CHARSET);
    }
}
