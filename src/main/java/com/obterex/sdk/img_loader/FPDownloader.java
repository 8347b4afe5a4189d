/*
 * Implements the image loader's downloading: every public download call except the stream form
 * runs its work through FPLoader.startDownload. The Request forms look for a file on disk in the
 * request's cache and fall back to fetching from the network through that cache with a completion
 * callback. The URL-to-file form streams a GET response into a FileOutputStream using the blocking
 * download(url, stream), which reports success only when the bytes received match the declared
 * content length.
 */
package com.obterex.sdk.img_loader;

import android.os.Build;

import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.core.imgloader.FPLoader;
import com.obterex.sdk.core.imgloader.Request;
import com.obterex.sdk.core.imgloader.interfaces.IDownloader;
import com.obterex.sdk.core.imgloader.interfaces.IFileReady;
import com.obterex.sdk.core.imgloader.interfaces.OnDownloadComplete;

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
        // Built once per instance from the API level and device model, for example Android/v30/
        // followed by Build.MODEL.
        mUserAgent = String.format(Locale.ENGLISH, "Android/v%d/%s", Build.VERSION.SDK_INT, Build.MODEL);
    }

    @Override
    public void download(final Request request) {
        // All request work runs through FPLoader.startDownload. The disk cache is checked first;
        // only a miss goes to the network, with Request::onFileReady as the callback.
        FPLoader.startDownload(() -> {
            String url = request.sourceKey();
            File file = request.cache().getFileFromDisk(url);
            if (file == null) {
                request.cache().getFileFromNet(url, request.setOnDownloadComplete(Request::onFileReady));
            } else {
                request.downloadComplete(file);
            }
        });
    }

    @Override
    public void download(final Request request, final OnDownloadComplete downloadComplete) {
        FPLoader.startDownload(() -> {
            String url = request.sourceKey();
            File file = request.cache().getFileFromDisk(url);
            if (file == null) {
                request.cache().getFileFromNet(url, request.setOnDownloadComplete(downloadComplete));
            } else if (downloadComplete != null) {
                downloadComplete.complete(request, file);
            }
        });
    }

    /**
     * 直接下载到文件
     */
    @Override
    public void download(final String url, final File file, final IFileReady ready) {
        FPLoader.startDownload(() -> {
            try {
                OutputStream stream = new FileOutputStream(file);
                if (download(url, stream) && ready != null) {
                    ready.onReady(file, url);
                }
            } catch (Exception e) {
                // Only an exception thrown here, such as the file failing to open for writing,
                // still reaches ready; a false return from the stream download does not.
                FunLog.w("[FPDownloader] download failed: {0}#{1}", url, file, e);
                if (ready != null) {
                    ready.onReady(file, url);
                }
            }
        });
    }

    @Override
    public boolean download(final String url, final OutputStream stream) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        boolean downloadSucceed = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            setConnection(connection);
            // HttpURLConnection throws from getInputStream for error statuses, so the non-200
            // check catches other codes such as 204; returning here still runs the finally block.
            inputStream = connection.getInputStream();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            final long total = FunHttpHelper.responseContentLength(connection);
            long current = 0;
            input = new BufferedInputStream(inputStream, 4096);
            output = new BufferedOutputStream(stream, 4096);
            byte[] data = new byte[2048];
            int s;
            while ((s = input.read(data)) != -1) {
                current += s;
                output.write(data, 0, s);
            }
            output.flush();
            // Success requires the byte count to equal total: a 10,240-byte body with
            // Content-Length 10240 succeeds, while a truncated 8,192 bytes returns false.
            if (total == current) {
                downloadSucceed = true;
            }
        } catch (IOException e) {
            FunLog.w("[BaseCache|getStreamFromUrl] download failed: {0}", url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // The caller's stream is closed here too, so it cannot be written to after this
            // returns.
            FunIOUtil.close(input, output, stream, inputStream);
        }
        return downloadSucceed;
    }

    /**
     * Applies 7-second connect and read timeouts, disables caches, follows redirects and sends the
     * user agent, then connects; every property must be set before connect().
     */
    private void setConnection(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
        connection.setReadTimeout(7000);
        connection.setConnectTimeout(7000);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("connection", "keep-alive");
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("User-Agent", mUserAgent);
        connection.connect();
    }
}
