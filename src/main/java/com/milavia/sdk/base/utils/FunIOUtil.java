/*
 * Stream helpers: close shuts any number of Closeables without throwing, and toByteArray drains an
 * InputStream into memory and then releases it through close, on success and on error alike.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class FunIOUtil {
    /**
     * Shared UTF-8 charset for callers that encode or decode text.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    private FunIOUtil() {
    }

    /**
     * Closes each non-null item; failures are logged and the rest still get closed.
     */
    public static void close(Closeable... closeables) {
        // A null array is ignored, and null elements are skipped below, so callers can pass fields
        // that may never have been opened.
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            // Throwable is caught, not only IOException, so even a runtime error from one close
            // does not skip the remaining items.
            try {
                closeable.close();
            } catch (Throwable e) {
                FunLog.w("[FunIOUtil|close] close failed: {0}", closeable, e);
            }
        }
    }

    /**
     * Reads the stream to its end and closes it. A read error gives the bytes read so far.
     */
    public static byte[] toByteArray(InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // Reads in 8 KiB chunks; read may fill less than the buffer, so only the returned
            // count is copied, e.g. 20000 bytes arrive as at least three reads.
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            FunLog.w("[FunIOUtil|toByteArray] read stream failed", e);
        } finally {
            close(input);
        }
        return output.toByteArray();
    }
}
