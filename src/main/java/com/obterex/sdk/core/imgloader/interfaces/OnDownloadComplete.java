/*
 * Callback fired once a Request's download ends, with the cached file or null.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import com.obterex.sdk.core.imgloader.Request;

import java.io.File;

public interface OnDownloadComplete {
    /**
     * @param file the cached file, null when the download failed
     */
    void complete(Request request, File file);
}
