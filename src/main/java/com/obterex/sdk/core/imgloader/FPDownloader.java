/*
 * Fetches files over HTTP for the image loader, on work started through FPLoader.startDownload.
 * The two Request overloads check the request's disk cache first and hand off to the cache's
 * network fetch on a miss, then report the file to Request.onFileReady or to a given callback. The
 * url-and-file overload streams into a FileOutputStream through the synchronous download(String,
 * OutputStream). That method opens a GET connection configured by setConnection and returns
 * whether the whole body arrived.
 */
package com.obterex.sdk.core.imgloader;

import android.os.Build;

import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.imgloader.interfaces.IDownloader;
import com.obterex.sdk.core.imgloader.interfaces.IFileReady;
import com.obterex.sdk.core.imgloader.interfaces.OnDownloadComplete;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPIOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class FPDownloader implements IDownloader {

    private final String mUserAgent;

    FPDownloader() {
        // Built once per instance; for example, SDK level 30 yields "Android/v30/" followed by the
        // device model string.
        mUserAgent = String.format(Locale.ENGLISH, "Android/v%d/%s", Build.VERSION.SDK_INT, Build.MODEL);
    }

    @Override
    public void download(Request request) {
        FPLoader.startDownload(() -> {
            String key = request.sourceKey();
            File file = request.cache().getFileFromDisk(key);
            // A null file means a disk-cache miss, so the network path gets the request with
            // Request::onFileReady registered as its completion, and both branches end in
            // onFileReady.
            if (file == null) {
                request.cache().getFileFromNet(key, request.setOnDownloadComplete(Request::onFileReady));
            } else {
                request.onFileReady(file);
            }
        });
    }

    @Override
    public void download(Request request, OnDownloadComplete complete) {
        FPLoader.startDownload(() -> {
            String key = request.sourceKey();
            File file = request.cache().getFileFromDisk(key);
            if (file == null) {
                request.cache().getFileFromNet(key, request.setOnDownloadComplete(complete));
            } else if (complete != null) {
                complete.complete(request, file);
            }
        });
    }

    @Override
    public void download(String url, File file, IFileReady fileReady) {
        FPLoader.startDownload(() -> {
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                // A false result (wrong status or length mismatch) invokes nothing, but the catch
                // below still calls onReady with the same file. Exceptions here come mostly from
                // opening the FileOutputStream, because the stream overload catches its own
                // IOExceptions.
                if (download(url, outputStream)) {
                    if (fileReady != null) {
                        fileReady.onReady(file, url);
                    }
                }
            } catch (Exception e) {
                FPLog.wf("[FPDownloader] download failed: {0}#{1}\n{2}", url, file, e);
                if (fileReady != null) {
                    fileReady.onReady(file, url);
                }
            }
        });
    }

    @Override
    public boolean download(String url, OutputStream outputStream) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        boolean result = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            setConnection(connection);
            // The input stream is requested before the status check; for error statuses
            // HttpURLConnection throws here, which lands in the IOException handler with result
            // still false.
            inputStream = connection.getInputStream();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long length = FPHttpUtil.responseContentLength(connection);
                bufferedInputStream = new BufferedInputStream(inputStream, 4096);
                bufferedOutputStream = new BufferedOutputStream(outputStream, 4096);

                long totalRead = 0;
                byte[] buffer = new byte[2048];
                while (true) {
                    int count = bufferedInputStream.read(buffer);
                    if (count == -1) {
                        bufferedOutputStream.flush();
                        break;
                    }
                    totalRead += count;
                    bufferedOutputStream.write(buffer, 0, count);
                }

                // Success needs an exact match with the reported content length: a body cut short
                // after 900 of 1000 bytes writes those 900 bytes yet returns false.
                result = length == totalRead;
            }
        } catch (IOException e) {
            FPLog.w("[BaseCache|getStreamFromUrl] download failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // The caller's outputStream is closed here as well, so callers must not reuse it after
            // this returns.
            FPIOUtil.close(bufferedInputStream, bufferedOutputStream, outputStream, inputStream);
        }

        return result;
    }

    private void setConnection(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
        connection.setReadTimeout(7000);
        connection.setConnectTimeout(7000);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("connection", "keep-alive");
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("User-Agent", mUserAgent);
        // Every property and timeout must be set before connect(), since HttpURLConnection rejects
        // changes once connected; both timeouts are 7000 ms.
        connection.connect();
    }
}
