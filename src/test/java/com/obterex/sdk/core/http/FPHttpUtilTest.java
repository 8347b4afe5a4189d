/*
 * Checks FPHttpUtil's callback-based send and blocking sendSync against a JDK HttpServer on the
 * loopback address, started fresh for each test. setUp registers three handlers: one echoes
 * method, header and body, one answers with a gzip body, and one answers 404. The send helper
 * turns either callback into a two-slot result and blocks until one of them fires. The tests cover
 * JSON and gzip posts, HTTP errors delivered as responses, refused connections delivered as
 * failures, gzip unpacking, and sendSync's -1 code once the server is gone.
 */
package com.obterex.sdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.core.Host;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.utils.FPIOUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FPHttpUtilTest {
    private HttpServer server;
    private String base;

    /** /echo answers "METHOD type body" (gzip bodies unpacked); /gz answers gzip; /missing 404 */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, and base is built from the port actually bound. A
        // backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", ex -> {
            InputStream in = ex.getRequestBody();
            // Only a text/plain body is gunzipped. The gzip test therefore expects createGzipBody
            // to send that type, and the JSON test expects its body to arrive under another type,
            // since GZIPInputStream would fail on plain JSON.
            if (ex.getRequestHeaders().getFirst("Content-Type") != null
                    && ex.getRequestHeaders().getFirst("Content-Type").startsWith("text/plain")) {
                in = new GZIPInputStream(in);
            }
            // The reply is "METHOD X-Id body". An empty body leaves a trailing space, as in "GET 7
            // ", and a missing X-Id header prints as null.
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Id") + " "
                    + new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.createContext("/gz", ex -> {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The GZIPOutputStream is closed before bos.size() is read, so the gzip trailer is
            // counted in the Content-Length.
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) { gz.write("{\"a\":1}".getBytes()); }
            // The Content-Encoding header is what the client must act on: the test expects the
            // decoded text {"a":1}, not the compressed bytes.
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, bos.size());
            try (OutputStream os = ex.getResponseBody()) { os.write(bos.toByteArray()); }
        });
        server.createContext("/missing", ex -> {
            byte[] out = "nope".getBytes();
            // The 404 carries a body so the tests can check that error bodies are still readable
            // through the response.
            ex.sendResponseHeaders(404, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Array slots are used because the anonymous callback can only capture effectively final
     * locals. Slot 0 gets "code body" from onResponse, and slot 1 gets the exception's simple
     * class name from onFailure.
     */
    private String[] send(FPRequest request) {
        String[] result = new String[2];
        FPHttpUtil.send(request, new FPCallback() {
            @Override public void onResponse(FPResponse response) {
                result[0] = response.httpCode() + " " + response.bodyString();
            }
            @Override public void onFailure(FPRequest r, Exception e) {
                result[1] = e.getClass().getSimpleName();
            }
        });
        // If neither callback fires before Host.until gives up, the assertion fails instead of the
        // test reading nulls.
        assertTrue(Host.until(() -> result[0] != null || result[1] != null));
        return result;
    }

    @Test
    public void sendGetJsonAndGzipPostToUIThread() {
        // newBuilder carries the URL, the X-Id header and the UI-thread flag into the two POST
        // requests. That is why all three replies show "7".
        FPRequest get = new FPRequest.Builder().url(base + "/echo").header("X-Id", "7").get().toUIThread().build();
        assertEquals("200 GET 7 ", send(get)[0]);
        FPRequest json = get.newBuilder().post(FPRequestBody.createJsonBody("{\"k\":\"v\"}")).build();
        assertEquals("200 POST 7 {\"k\":\"v\"}", send(json)[0]);
        FPRequest gzip = get.newBuilder().post(FPRequestBody.createGzipBody("zipped text")).build();
        assertEquals("200 POST 7 zipped text", send(gzip)[0]);
    }

    @Test
    public void sendReportsHttpErrorsAsResponsesAndRefusedConnectionsAsFailures() throws Exception {
        String[] notFound = send(new FPRequest.Builder().url(base + "/missing").get().build());
        assertEquals("404 nope", notFound[0]);
        // Stopping the server makes the same port refuse connections. The test expects onFailure
        // with ConnectException and no onResponse at all.
        server.stop(0);
        String[] refused = send(new FPRequest.Builder().url(base + "/echo").get().build());
        assertNull(refused[0]);
        assertEquals("ConnectException", refused[1]);
    }

    @Test
    public void sendUnzipsAndSendSyncGivesTheStatusAndBodyOnTheCallersThread() throws Exception {
        assertEquals("200 {\"a\":1}", send(new FPRequest.Builder().url(base + "/gz").get().build())[0]);
        // sendSync returns the response directly, so no callback or waiting is involved.
        FPResponse ok = FPHttpUtil.sendSync(new FPRequest.Builder().url(base + "/echo").header("X-Id", "9").get().build());
        assertEquals("200 GET 9 ", ok.httpCode() + " " + ok.bodyString());
        FPResponse missing = FPHttpUtil.sendSync(new FPRequest.Builder().url(base + "/missing").get().build());
        assertEquals(404, missing.httpCode());
        // A 404 is still returned as a response, but isSuccessful reports false for it.
        assertFalse(missing.isSuccessful());
        assertEquals("nope", missing.bodyString());
        // a request marked for the UI thread still answers here, and its stream serves the body
        FPResponse ui = FPHttpUtil.sendSync(new FPRequest.Builder().url(base + "/echo").header("X-Id", "8").get().toUIThread().build());
        String[] streamed = new String[1];
        // The body stream is read on a separate thread. join() makes sure streamed[0] is written
        // before the assertion reads it.
        Thread worker = new Thread(() -> streamed[0] = new String(FPIOUtil.toByteArray(ui.bodyStream()), StandardCharsets.UTF_8));
        worker.start();
        worker.join();
        assertEquals("GET 8 ", streamed[0]);
        server.stop(0);
        // With the server stopped, sendSync does not throw; it returns a response whose httpCode
        // is -1.
        assertEquals(-1, FPHttpUtil.sendSync(new FPRequest.Builder().url(base + "/gz").get().build()).httpCode());
    }
}
