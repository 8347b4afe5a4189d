/*
 * Tests FPLoader loading images from assets, files and HTTP URLs into an ImageView, with
 * placeholder and error images, the file-based disk cache, and DiskLruCache on its own. Host is
 * started and a real activity is built before any views are created. A loopback server serves the
 * bundled close icon and counts its downloads in hits, so the tests can tell a cache hit from a
 * network fetch.
 */
package com.obterex.sdk.core.imgloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.obterex.sdk.core.Host;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.core.imgloader.cache.DiskLruCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FPLoaderTest {
    private HttpServer server;
    private String base;
    /**
     * JUnit creates a new instance for every test method, so the count starts at zero in each
     * test.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private byte[] png;
    private FPUnityPlayerActivity activity;

    /** serves the close icon at any /img/ path; /missing is a 404 */
    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup().get();
        // The same asset bytes are served over HTTP and written to local files, which lets asFile
        // results be compared byte for byte.
        png = RuntimeEnvironment.getApplication().getAssets().open("common/fp_sdk__close.png").readAllBytes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A context path ending in "/img/" matches every path under it, so a.png, b.png and c.png
        // all hit this handler.
        server.createContext("/img/", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(png); }
        });
        server.createContext("/missing", ex -> {
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The request is sized to 16, then the helper waits for any drawable with a positive intrinsic
     * width. It proves only that something was shown, not which image it was.
     */
    private ImageView loadInto(Request request) {
        ImageView view = new ImageView(activity);
        request.size(16).into(view);
        assertTrue(Host.until(() -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() > 0));
        return view;
    }

    @Test
    public void loadAssetFileAndUrlIntoImageView() throws Exception {
        loadInto(FPLoader.load("android_asset://common/fp_sdk__close.png"));
        File file = new File(activity.getCacheDir(), "local.png");
        Files.write(file.toPath(), png);
        loadInto(FPLoader.load("file://" + file.getPath()));
        loadInto(FPLoader.load(base + "/img/a.png"));
        // Only the HTTP load reaches the server; the asset and file loads never touch it, so the
        // count is exactly 1.
        assertEquals(1, hits.get());
        // a failed download shows the error image
        loadInto(FPLoader.load(base + "/missing").error("android_asset://common/fp_sdk__blur_bg.png"));
    }

    @Test
    public void placeholdersShowWhileTheImageLoadsAndACacheWithoutDiskGivesTheErrorImage() throws Exception {
        // While the latch holds the /slow/ responses back for up to 5 s, only the placeholder can
        // satisfy loadInto. The finally block releases the latch so the handler threads do not sit
        // out the full wait.
        CountDownLatch release = new CountDownLatch(1);
        server.createContext("/slow/", ex -> {
            try {
                // The await result is ignored: after the 5 s timeout the handler answers anyway.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(png); }
        });
        File file = new File(activity.getCacheDir(), "placeholder.png");
        Files.write(file.toPath(), png);
        try {
            loadInto(FPLoader.load(base + "/slow/a.png").asDrawable().placeholder("android_asset://common/fp_sdk__close.png"));
            loadInto(FPLoader.load(base + "/slow/b.png").useMemoryCache().placeholder(file));
        } finally {
            release.countDown();
        }
        // the disk cache could not be opened (no storage)
        BaseCache noDisk = new BaseCache() {
            // A null disk-cache directory means the cache cannot be opened. With no disk the load
            // ends with the error image.
            @Override public File initDiskCacheDir() { return null; }
            @Override public String getDiskCacheVersion() { return "1"; }
        };
        loadInto(FPLoader.load(base + "/img/c.png").setDiskCache(noDisk).error("android_asset://common/fp_sdk__blur_bg.png"));
    }

    @Test
    public void asFileComesFromTheNetworkThenFromTheDiskCache() throws Exception {
        String url = base + "/img/b.png";
        File[] got = new File[2];
        // The callback receives the file and the URL. got[0] stays null until the download has
        // been written.
        FPLoader.load(url).asFile().into((file, u) -> got[0] = file);
        assertTrue(Host.until(() -> got[0] != null));
        assertArrayEquals(png, Files.readAllBytes(got[0].toPath()));
        FPLoader.load(url).asFile().into((file, u) -> got[1] = file);
        assertTrue(Host.until(() -> got[1] != null));
        // File.equals compares paths, so both calls resolved to the same cached file. hits of 1
        // shows the second call never reached the network.
        assertEquals(got[0], got[1]);
        assertEquals(1, hits.get());

        boolean[] failed = {false};
        // failed becomes true only when the callback is given a null file, which is how a 404 is
        // reported.
        FPLoader.load(base + "/missing").asFile().into((file, u) -> failed[0] = file == null);
        assertTrue(Host.until(() -> failed[0]));
    }

    @Test
    public void diskCacheKeepsCommittedEntriesInLruOrderWithinItsSize() throws Exception {
        File dir = new File(activity.getCacheDir(), "lru");
        // The cache is capped at 10 bytes, and each entry below is 4 bytes.
        DiskLruCache cache = DiskLruCache.open(dir, "1", 10);
        for (String key : new String[]{"a", "b", "c"}) {
            DiskLruCache.Editor e = cache.edit(key);
            try (OutputStream os = e.newOutputStream()) { os.write(new byte[4]); }
            e.commit();
            // Touching a after every commit keeps it most recent. After c is committed, the order
            // from oldest is b, c, a; the total of 12 bytes exceeds 10, so b is evicted and 8
            // bytes remain.
            cache.getFile("a");
        }
        // 12 bytes > 10: the least recently used entry (b) is gone
        assertNull(cache.getFile("b"));
        DiskLruCache.Editor aborted = cache.edit("d");
        aborted.abort();
        // An aborted edit leaves no output file.
        assertNull(aborted.getOutputFile());
        // The cache is flushed before reopening so the new instance sees a and c as committed.
        cache.flush();
        DiskLruCache reopened = DiskLruCache.open(dir, "1", 10);
        assertNotNull(reopened.getFile("a"));
        assertNotNull(reopened.getFile("c"));
        // Opening the same directory with version "2" finds nothing written under version "1".
        assertNull(DiskLruCache.open(dir, "2", 10).getFile("a"));
    }
}
