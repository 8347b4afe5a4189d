/*
 * Receives a fetched local file, or null on failure, with its source URL.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import java.io.File;

public interface IFileReady {
    /**
     * @param file the local file, null when it could not be fetched
     * @param url  the source the file was fetched from
     */
    void onReady(File file, String url);
}
