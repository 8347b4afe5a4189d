// Stand-in for the CMS server that FPCmsApi asks: JDK HttpServer on 127.0.0.1 (ephemeral port); it picks the questionnaire of the request's event and serves its page.
package com.obterex.sdk.cms.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CmsServer {
    private final HttpServer mServer;
    private final String mApiKey;
    /** event id -> survey {id, theme, gift_id, questions} */
    private final Map<String, JSONObject> mSurveys = new HashMap<>();
    private int mAsked;

    private CmsServer(String apiKey) throws IOException {
        mApiKey = apiKey;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/api/questionnaire/required", this::required);
        mServer.createContext("/survey/", this::page);
    }

    /**
     * Answers requests that carry this api key.
     */
    public static CmsServer start(String apiKey) throws IOException {
        CmsServer server = new CmsServer(apiKey);
        server.mServer.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Attaches a questionnaire of the given number of questions to an event (a CMS rule).
     */
    public synchronized void addSurvey(String eventId, String surveyId, String theme, String giftId, int questions) throws Exception {
        mSurveys.put(eventId, new JSONObject().put("id", surveyId).put("theme", theme)
                .put("gift_id", giftId).put("questions", questions));
    }

    /**
     * How many questionnaire requests have been answered.
     */
    public synchronized int asked() {
        return mAsked;
    }

    private synchronized JSONObject surveyById(String id) {
        for (JSONObject s : mSurveys.values()) {
            if (s.optString("id").equals(id)) return s;
        }
        return null;
    }

    private void required(HttpExchange ex) throws IOException {
        synchronized (this) {
            mAsked++;
        }
        try {
            JSONObject req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (!mApiKey.equals(req.optString("api_key"))) {
                send(ex, 401, new JSONObject().put("code", 401).put("msg", "bad api_key").toString(), "application/json");
                return;
            }
            JSONObject survey;
            synchronized (this) {
                survey = mSurveys.get(req.optString("event_id"));
            }
            JSONObject answer = new JSONObject();
            if (survey == null) {
                answer.put("code", 1).put("msg", "no questionnaire for this event");
            } else {
                JSONObject user = req.optJSONObject("user_info");
                JSONObject gameData = new JSONObject()
                        .put("uid", user == null ? "" : user.optString("uid"))
                        .put("event_id", req.optString("event_id"))
                        .put("track_key", req.optString("track_key"));
                JSONObject s = new JSONObject().put("id", survey.getString("id"))
                        .put("theme", survey.getString("theme")).put("gift_id", survey.getString("gift_id"));
                answer.put("code", 0).put("msg", "ok").put("data", new JSONObject()
                        .put("surveyData", new JSONObject().put("path", "/survey/" + survey.getString("id")).put("survey", s))
                        .put("gameData", gameData));
            }
            send(ex, 200, answer.toString(), "application/json");
        } catch (Exception e) {
            send(ex, 400, "{\"code\":400,\"msg\":\"bad request\"}", "application/json");
        }
    }

    /**
     * The questionnaire page: one link per question to /location?position=N, and a submit link to
     * /finish. It shows the game_data it was opened with.
     */
    private void page(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/survey/".length());
        JSONObject survey = surveyById(id);
        if (survey == null) {
            send(ex, 404, "no such survey", "text/plain");
            return;
        }
        String gameData = "";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith("game_data=")) gameData = URLDecoder.decode(kv.substring(10), "UTF-8");
            }
        }
        StringBuilder html = new StringBuilder("<html><body><h1>Survey ").append(id).append("</h1><pre>")
                .append(gameData.replace("<", "&lt;")).append("</pre>");
        for (int i = 1; i <= survey.optInt("questions"); i++) {
            html.append("<a href=\"/location?position=").append(i).append("\">Q").append(i).append("</a>");
        }
        html.append("<a href=\"/finish?survey_id=").append(id).append("\">Submit</a></body></html>");
        send(ex, 200, html.toString(), "text/html; charset=utf-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
