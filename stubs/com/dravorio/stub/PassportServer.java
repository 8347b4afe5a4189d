// Stand-in for the passport account server (/api/v2/...): a plain in-process HTTP server on 127.0.0.1 for tests and the example.
package com.dravorio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the requests AccountRequest builds with the envelope it parses
 * ({@code code}, {@code msg}, {@code payload}, {@code env}, {@code data}). Accounts live in memory,
 * keyed by device id and client uuid, by session key, and by bind (type, id); an email account is
 * the bind (102, email) with its password.
 */
public final class PassportServer {

    private static final int EMAIL = 102;

    private static PassportServer instance;

    private final HttpServer server;
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Account> bySession = new HashMap<>();
    private final Map<String, Account> byBind = new HashMap<>();
    private int lastFpid = 100000;
    private int lastOrder;

    private static final class Account {
        String fpid;
        String sessionKey;
        String clientUuid;
        long createTimeMs;
        String password;
        final Map<Integer, JsonObject> binds = new LinkedHashMap<>();
        final List<JsonObject> orders = new ArrayList<>();
    }

    private PassportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v2/", this::handle);
        server.start();
    }

    /** Starts the server once and returns it; later calls return the running one. */
    public static synchronized PassportServer start() {
        if (instance == null) {
            try {
                instance = new PassportServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The base URL to put in Constants.accountConfigUrl or the channel config's passportUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Records a paid order for the account, as the payment side would; returns its order id. */
    public synchronized String addOrder(String fpid, int productType, String productId, String amount,
                                        String currency) {
        Account account = null;
        for (Account a : bySession.values()) {
            if (a.fpid.equals(fpid)) {
                account = a;
            }
        }
        if (account == null) {
            throw new IllegalArgumentException("unknown fpid " + fpid);
        }
        lastOrder++;
        JsonObject order = new JsonObject();
        order.addProperty("order_id", "order-" + lastOrder);
        order.addProperty("product_id", productId);
        order.addProperty("transaction_id", "transaction-" + lastOrder);
        order.addProperty("payload", fpid);
        order.addProperty("amount", amount);
        order.addProperty("currency", currency);
        order.addProperty("productType", productType);
        account.orders.add(order);
        return "order-" + lastOrder;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath().substring("/api/v2".length());
        JsonObject answer;
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            synchronized (this) {
                answer = answer(path, request);
            }
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, JsonObject req) {
        Account account;
        switch (path) {
            case "/login":
                account = byDevice.get(deviceKey(req));
                if (account != null) {
                    return ok(req, account, false);
                }
                account = create(str(req, "clientUuid"));
                byDevice.put(deviceKey(req), account);
                return ok(req, account, true);
            case "/session_login":
                account = bySession.get(str(req, "sessionKey"));
                if (account == null || !account.fpid.equals(str(req, "fpid"))) {
                    return envelope(req, 20014, "Session key is invalid", null);
                }
                return ok(req, account, false);
            case "/new_account":
                account = create(str(req, "clientUuid"));
                byDevice.put(deviceKey(req), account);
                return ok(req, account, true);
            case "/social_login":
            case "/social_login_not_bind":
            case "/switch":
                // A social account seen for the first time gets a new account; only the plain
                // social login (auto bind) and the switch bind it to that account.
                account = byBind.get(bindKey(req));
                if (account != null) {
                    return ok(req, account, false);
                }
                account = create(str(req, "clientUuid"));
                if (!path.equals("/social_login_not_bind")) {
                    bind(account, req);
                }
                return ok(req, account, true);
            case "/bind":
            case "/update_bind":
            case "/unbind":
                return changeBind(path, req);
            case "/register_directly":
                if (byBind.containsKey(bindKey(req))) {
                    return envelope(req, 20015, "Email is registered already", null);
                }
                account = create(str(req, "clientUuid"));
                bind(account, req);
                return ok(req, account, true);
            case "/login_directly":
                account = byBind.get(bindKey(req));
                if (account == null || !str(req, "password").equals(account.password)) {
                    return envelope(req, 20013, "Email or password is wrong", null);
                }
                return ok(req, account, false);
            case "/get_pay_infos":
                account = bySession.get(str(req, "sessionKey"));
                if (account == null) {
                    return envelope(req, 20014, "Session key is invalid", null);
                }
                JsonArray payInfos = new JsonArray();
                for (JsonObject order : account.orders) {
                    if (order.get("productType").getAsInt() == req.get("productType").getAsInt()) {
                        payInfos.add(order);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("payInfos", payInfos);
                return envelope(req, 0, "success", data);
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
    }

    /** bind, update_bind and unbind act on the account of the request's session key. */
    private JsonObject changeBind(String path, JsonObject req) {
        Account account = bySession.get(str(req, "sessionKey"));
        if (account == null) {
            return envelope(req, 20014, "Session key is invalid", null);
        }
        int type = req.get("bindType").getAsInt();
        JsonObject bound = account.binds.get(type);
        if (path.equals("/unbind")) {
            if (bound == null) {
                return envelope(req, 20016, "Account is not bound", null);
            }
            if (!str(bound, "id").equals(str(bindInfo(req), "id"))) {
                return envelope(req, 20019, "Unbind account does not match the bound one", null);
            }
            account.binds.remove(type);
            byBind.remove(type + ":" + str(bound, "id"));
            return ok(req, account, false);
        }
        Account other = byBind.get(bindKey(req));
        if (other != null && other != account) {
            JsonObject data = new JsonObject();
            data.addProperty("fpid", other.fpid);
            data.addProperty("clientUuid", other.clientUuid);
            return envelope(req, 20018, "Social account is bound to another user", data);
        }
        if (path.equals("/update_bind") && bound == null) {
            return envelope(req, 20016, "Account is not bound", null);
        }
        bind(account, req);
        return ok(req, account, false);
    }

    private Account create(String clientUuid) {
        Account account = new Account();
        account.fpid = String.valueOf(++lastFpid);
        account.sessionKey = UUID.randomUUID().toString().replace("-", "");
        account.clientUuid = clientUuid.isEmpty() ? UUID.randomUUID().toString() : clientUuid;
        account.createTimeMs = System.currentTimeMillis();
        bySession.put(account.sessionKey, account);
        return account;
    }

    /** Binds (replacing an earlier id of the same type); an email bind also sets the password. */
    private void bind(Account account, JsonObject req) {
        int type = req.get("bindType").getAsInt();
        JsonObject old = account.binds.put(type, bindInfo(req));
        if (old != null) {
            byBind.remove(type + ":" + str(old, "id"));
        }
        byBind.put(bindKey(req), account);
        if (type == EMAIL) {
            account.password = str(req, "password");
        }
    }

    private JsonObject ok(JsonObject req, Account account, boolean isNew) {
        JsonObject data = new JsonObject();
        data.addProperty("fpid", account.fpid);
        data.addProperty("sessionKey", account.sessionKey);
        data.addProperty("createTimeMs", account.createTimeMs);
        data.addProperty("clientUuid", account.clientUuid);
        data.addProperty("isNew", isNew);
        JsonArray bindInfos = new JsonArray();
        for (Map.Entry<Integer, JsonObject> entry : account.binds.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("bindType", String.valueOf(entry.getKey()));
            item.addProperty("bindInfo", entry.getValue().toString());
            bindInfos.add(item);
        }
        data.add("bindInfos", bindInfos);
        return envelope(req, 0, "success", data);
    }

    private static JsonObject envelope(JsonObject req, int code, String msg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.addProperty("payload", str(req, "payload"));
        answer.addProperty("env", "stand-in");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static String deviceKey(JsonObject req) {
        return str(req, "deviceId") + "|" + str(req, "clientUuid");
    }

    /** (bindType, id): the social id, or the email of an email account. */
    private static String bindKey(JsonObject req) {
        String id = req.has("bindKey") ? str(req, "bindKey") : str(bindInfo(req), "id");
        return req.get("bindType").getAsInt() + ":" + id;
    }

    private static JsonObject bindInfo(JsonObject req) {
        JsonElement element = req.get("bindInfo");
        return element.isJsonObject() ? element.getAsJsonObject()
                : JsonParser.parseString(element.getAsString()).getAsJsonObject();
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
