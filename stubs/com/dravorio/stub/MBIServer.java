// Stand-in for the MBI log server (POST /log, gzip body): a plain in-process HTTP server on 127.0.0.1 for tests and the example.
package com.dravorio.stub;

import com.dravorio.sdk.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Takes {@code POST /log?pid&tag&timestamp&signature&num} with a gzip body (Content-Encoding: gzip)
 * holding a JSON array of num events. The signature must be Utils.md5("pid:tag:key:timestamp") with the key the server was
 * started with; then the events are kept and the answer is 200. A bad signature gives 401, another
 * Content-Encoding 415, a body that does not match num 400, and while {@link #setDown(boolean)} is on every post gets 503.
 */
public final class MBIServer {

    private final HttpServer server;
    private final String key;
    private final List<JsonObject> events = new ArrayList<>();
    private volatile boolean down;
    private int posts;

    private MBIServer(String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/log", this::handle);
        server.start();
    }

    /** Starts a server on an ephemeral loopback port that checks signatures with key. */
    public static MBIServer start(String key) {
        try {
            return new MBIServer(key);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL that PZDataConfig takes; posts go to url() + "/log". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** The events accepted so far, oldest first. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** Posts received, accepted or not. */
    public synchronized int posts() {
        return posts;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                posts++;
            }
            if (down) {
                answer(exchange, 503, "down");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "POST only");
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String expected = Utils.md5(query.get("pid") + ":" + query.get("tag") + ":" + key + ":" + query.get("timestamp"));
            if (!expected.equals(query.get("signature"))) {
                answer(exchange, 401, "bad signature");
                return;
            }
            if (!"gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                answer(exchange, 415, "Content-Encoding must be gzip");
                return;
            }
            JsonArray batch;
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                JsonElement body = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8));
                batch = body.isJsonArray() ? body.getAsJsonArray() : null;
            } catch (Exception e) {
                batch = null;
            }
            if (batch == null || !String.valueOf(batch.size()).equals(query.get("num"))) {
                answer(exchange, 400, "body does not hold num events");
                return;
            }
            synchronized (this) {
                for (JsonElement event : batch) {
                    events.add(event.getAsJsonObject());
                }
            }
            answer(exchange, 200, "{\"code\":0,\"accepted\":" + batch.size() + "}");
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
