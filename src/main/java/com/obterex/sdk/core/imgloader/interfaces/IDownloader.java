/*
 * Fetches image sources four ways: by Request, reporting to its IFileReady or to an
 * OnDownloadComplete; from a URL into a file for an IFileReady; or into a stream with a success
 * flag.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import com.obterex.sdk.core.imgloader.Request;

import java.io.File;
import java.io.OutputStream;

public interface IDownloader {
    /**
     * Fetches the request's file, from the disk cache or the network, for its IFileReady.
     */
    void download(Request request);

    void download(Request request, OnDownloadComplete complete);

    void download(String url, File file, IFileReady fileReady);

    /**
     * @return true when the whole body was written; the stream is closed in any case
     */
    boolean download(String url, OutputStream outputStream);
}
