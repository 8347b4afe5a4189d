/*
 * Asset access for config files read whole as text.
 */
package com.obterex.sdk.fpx.core.utils;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Reads an asset file as UTF-8 text. A missing or unreadable file gives null.
     */
    public static String readFileToString(Context context, String fileName) {
        // try-with-resources closes the asset stream on success and on failure.
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decodes only after the full read, so a multi-byte UTF-8 character split across two 4
            // KB chunks stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            FunLog.e("[AppUtils|readFileToString] read {0} failed: {1}", fileName, e.getMessage());
            // Null rather than "", so callers can tell a missing file from an empty one.
            return null;
        }
    }
}
