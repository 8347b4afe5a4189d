// Stand-in for the log-agent server that FunLogAgent posts to: JDK HttpServer on 127.0.0.1 (ephemeral port), events kept in memory.
package com.obterex.sdk.bi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LogAgentServer {

    private final HttpServer mServer;
    private final String mAppId;
    private final String mAppKey;
    private final List<JSONObject> mEvents = new ArrayList<>();

    private LogAgentServer(String appId, String appKey) throws IOException {
        mAppId = appId;
        mAppKey = appKey;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/log", this::handle);
    }

    /**
     * Accepts batches whose app_id and app_key match these.
     */
    public static LogAgentServer start(String appId, String appKey) throws IOException {
        LogAgentServer server = new LogAgentServer(appId, appKey);
        server.mServer.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/log";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Each stored event also holds its batch's "channel" and "pkg".
     */
    public List<JSONObject> events() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public void clear() {
        synchronized (mEvents) {
            mEvents.clear();
        }
    }

    /**
     * The first stored event of that name, waiting up to timeoutMs for it; null if none came.
     */
    public JSONObject awaitEvent(String eventName, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (mEvents) {
            while (true) {
                for (JSONObject event : mEvents) {
                    if (eventName.equals(event.optString("event"))) {
                        return event;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                mEvents.wait(left);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        JSONObject answer = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
            } else {
                JSONObject batch = new JSONObject(read(exchange.getRequestBody()));
                if (!mAppId.equals(batch.optString("app_id")) || !mAppKey.equals(batch.optString("app_key"))) {
                    code = 403;
                } else {
                    JSONArray events = batch.getJSONArray("events");
                    synchronized (mEvents) {
                        for (int i = 0; i < events.length(); i++) {
                            JSONObject event = events.getJSONObject(i);
                            event.put("channel", batch.optString("channel"));
                            event.put("pkg", batch.optString("pkg"));
                            mEvents.add(event);
                        }
                        mEvents.notifyAll();
                    }
                    answer.put("received", events.length());
                    code = 200;
                }
            }
            answer.put("code", code == 200 ? 0 : code);
        } catch (Exception e) {
            code = 400;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
