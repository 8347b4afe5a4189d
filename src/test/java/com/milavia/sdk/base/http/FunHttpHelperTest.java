/*
 * Checks FunHttpHelper's asynchronous send and blocking sendSync against a local JDK HttpServer
 * that echoes each request back. Each asynchronous case passes a Result callback to send, and
 * Result.await then runs the Robolectric main looper until onResponse or onFailure has fired, so
 * callbacks posted to the UI thread can run. The cases cover the callback thread (toUIThread), the
 * default and an own User-Agent, and failures. A 404, a refused connection and a throwing response
 * interceptor must all arrive at onFailure, with the latter two carrying a response whose code is
 * -1.
 */
package com.milavia.sdk.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FunHttpHelperTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound, so
        // parallel runs cannot clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with the method, the User-Agent and the request body; /missing gives a 404.
        server.createContext("/", exchange -> {
            byte[] in = FunIOUtil.toByteArray(exchange.getRequestBody());
            String text = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("User-Agent")
                    + "|" + new String(in, FunIOUtil.UTF8_CHARSET);
            byte[] out = text.getBytes(FunIOUtil.UTF8_CHARSET);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // The status depends only on the path: "/missing" gives 404 and every other path gives
            // 200, always with the echoed text "METHOD|User-Agent|body" as a fixed-length body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Records the callback; the body is read inside it, before the response is closed. */
    private static final class Result implements FunCallback {
        /**
         * A count of one means the first of onResponse or onFailure releases await; a second
         * callback would go unnoticed.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile String body;
        volatile FunHttpException error;
        volatile boolean onMainThread;

        @Override
        public void onResponse(FunResponse response) {
            body = response.httpCode() + " " + response.bodyString();
            // Compared by the send cases: true is required with toUIThread, false without it.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done.countDown();
        }

        @Override
        public void onFailure(FunHttpException e) {
            error = e;
            done.countDown();
        }

        void await() throws InterruptedException {
            // Ten-second deadline, polled in 20 ms steps.
            long end = System.currentTimeMillis() + 10_000;
            while (done.getCount() > 0 && System.currentTimeMillis() < end) {
                // Robolectric runs tasks posted to the main looper only when it is idled, so
                // without this a UI-thread callback would never fire.
                shadowOf(Looper.getMainLooper()).idle();
                done.await(20, TimeUnit.MILLISECONDS);
            }
            assertEquals("callback not called", 0, done.getCount());
        }
    }

    @Test
    public void sendGetReachesOnResponseOnTheUiThread() throws Exception {
        Result result = new Result();
        FunHttpHelper.send(new FunRequest.Builder().url(base + "/hello").toUIThread().build(), result);
        result.await();
        assertNull(result.error);
        // With no own User-Agent header, the request carries the helper's default one, checked
        // here only by its prefix.
        assertTrue(result.body, result.body.startsWith("200 GET|ObteRex/Android(v35/"));
        assertTrue(result.onMainThread);
    }

    @Test
    public void sendPostWithOwnUserAgentOnAWorkerThread() throws Exception {
        Result result = new Result();
        FunHttpHelper.send(new FunRequest.Builder().url(base + "/post").addHeader("User-Agent", "game/1")
                .post(FunRequestBody.createJsonBody("{\"a\":1}")).build(), result);
        result.await();
        // The echo shows the method, the User-Agent given by addHeader and the JSON body, all
        // arriving unchanged.
        assertEquals("200 POST|game/1|{\"a\":1}", result.body);
        assertTrue(!result.onMainThread);
    }

    @Test
    public void non2xxReachesOnFailureWithItsResponse() throws Exception {
        Result result = new Result();
        FunHttpHelper.send(new FunRequest.Builder().url(base + "/missing").build(), result);
        result.await();
        assertNull(result.body);
        // The message is the HTTP reason phrase, and the 404 response stays reachable through the
        // exception; body stays null because onResponse never ran.
        assertEquals("Not Found", result.error.getMessage());
        assertEquals(404, result.error.getResponse().httpCode());
    }

    @Test
    public void transportFailureReachesOnFailureWithCodeMinusOne() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // connection is refused rather than timing out.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Result result = new Result();
        FunHttpHelper.send(new FunRequest.Builder().url("http://127.0.0.1:" + closedPort + "/").timeout(2000).build(), result);
        result.await();
        assertTrue(result.error.getCause() instanceof java.net.ConnectException);
        assertEquals(-1, result.error.getResponse().httpCode());
    }

    @Test
    public void sendSyncReturnsTheResponse() {
        // sendSync returns on the calling thread, so no looper has to be run here.
        FunResponse response = FunHttpHelper.sendSync(new FunRequest.Builder().url(base + "/sync").build());
        assertEquals(200, response.httpCode());
        assertEquals("OK", response.msg());
        assertTrue(response.bodyString(), response.bodyString().startsWith("GET|"));
    }

    @Test
    public void aesRequestBuilderInterceptorHandsTheBodyOn() throws Exception {
        JSONObject params = new JSONObject().put("uid", "u1");
        // The padded URL still reaches the server, and the echoed body ending in the params' JSON
        // shows the builder's interceptor passes the body on.
        FunResponse response = FunHttpHelper.sendSync(FunRequestHelper.buildAesRequestBuilder(" " + base + "/api ", params).build());
        assertEquals(200, response.httpCode());
        assertEquals("text/plain", response.bodyContentType());
        assertTrue(response.bodyString(), response.bodyString().endsWith("|{\"uid\":\"u1\"}"));
        // The cached bytes stay readable after the response was handed on and closed.
        assertEquals(response.bodyString(), new String(response.responseBody().bytes(), FunIOUtil.UTF8_CHARSET));
    }

    @Test
    public void failingInterceptorTurnsA200IntoAFailure() throws Exception {
        Result result = new Result();
        // An interceptor that throws turns a 200 into onFailure, with code -1 and the thrown
        // exception as the cause.
        FunHttpHelper.send(new FunRequest.Builder().url(base + "/ok").setResponseInterceptor(r -> {
            throw new IllegalStateException("bad body");
        }).build(), result);
        result.await();
        assertNull(result.body);
        assertEquals(-1, result.error.getResponse().httpCode());
        assertTrue(result.error.getCause() instanceof IllegalStateException);
    }
}
