/*
 * Exercises the analytics pipeline without PZPlatform: PZAnalyticsSDK.onCreate with a PZDataConfig
 * aimed at a local MBIServer, rows stored through DatabaseAdapter, and posts checked on the
 * server. Each test resets the user, EventHandler's user and session ids, and the facade
 * singleton, then starts a server that checks signatures with KEY. Posting runs off the test
 * thread, so tests poll the server's events, its post count, or the rows still stored, each with a
 * timeout.
 */
package com.dravorio.sdk.mbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.dravorio.sdk.PZTestBase;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.analyze.PZMonitor;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.stub.MBIServer;
import com.google.gson.JsonObject;
import com.milavia.sdk.base.FunSdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The MBI pipeline's rules below PZPlatform (TraceEventTest enters it through traceEvent): PZAnalyticsSDK
 * -> EventHandler -> DataHandle -> SQLite -> HttpService -> the MBI stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MbiPipelineTest {

    /**
     * The server is started with KEY, so a facade configured with any other key signs posts the
     * server refuses.
     */
    private static final String KEY = "mbi-key";
    /**
     * The token under which rows are stored and read back by stored().
     */
    private static final String TOKEN = "mbi-token";

    private Application app;
    private MBIServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FunSdk.setAppContext(app);
        PZAppData.onApplicationCreate(app);
        PZAppData.setUserInfo(new PZUserInfo());
        // An empty user id means no session starts, which the first half of sessionsAndFocusEvents
        // relies on.
        EventHandler.setUserId("");
        EventHandler.session_id = "";
        // The facade and its handler are per process; each test starts a fresh one on its own app.
        Field instance = PZAnalyticsSDK.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = MBIServer.start(KEY);
        PZTestBase.online();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(String key) {
        PZAnalyticsSDK.onCreate(new PZDataConfig(app, TOKEN, "demo.client.bi", key, server.url()));
    }

    private JsonObject await(String event) throws InterruptedException {
        List<JsonObject> found = awaitAll(e -> event.equals(e.get("event").getAsString()), 1);
        return found.get(0);
    }

    /**
     * Rescans every received event every 50 ms for up to 20 s and returns all matches once there
     * are at least count of them; on timeout, the failure lists both the matches and everything
     * received.
     */
    private List<JsonObject> awaitAll(Predicate<JsonObject> filter, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        List<JsonObject> found = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            found.clear();
            for (JsonObject e : server.events()) {
                if (filter.test(e)) {
                    found.add(e);
                }
            }
            if (found.size() >= count) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("expected " + count + " events, got " + found + " of " + server.events());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (JsonObject e : server.events()) {
            names.add(e.get("event").getAsString());
        }
        return names;
    }

    /**
     * Reads up to 100 stored rows for TOKEN while holding the adapter's monitor; null means
     * nothing is stored, and element 2 is compared with the number of rows.
     */
    private String[] stored() {
        DatabaseAdapter db = DatabaseAdapter.getInstance(app);
        synchronized (db) {
            return db.generateDataString(TOKEN, 100);
        }
    }

    /**
     * Polls up to 10 s for stored rows to disappear after a successful post.
     */
    private void awaitNothingStored() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (stored() != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNull("posted rows are deleted", stored());
    }

    private void awaitPosts(int posts) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.posts() < posts && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("posts: " + server.posts(), server.posts() >= posts);
    }

    @Test
    public void failedPostKeepsTheRowsForTheNextFlush() throws Exception {
        server.setDown(true);
        start(KEY);
        PZAnalyticsSDK.track("kept");
        awaitPosts(1);
        String[] rows = stored();
        // The failed post may have carried only launch_start, so this waits up to 5 s until the
        // stored batch holds both rows.
        for (long end = System.currentTimeMillis() + 5000; (rows == null || !"2".equals(rows[2])) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            rows = stored();
        }
        assertEquals("launch_start and kept stay stored", "2", rows == null ? null : rows[2]);

        server.setDown(false);
        PZAnalyticsSDK.track("next");
        // With the server back, the next flush sends the kept rows ahead of next, in their order,
        // and then deletes them.
        awaitAll(e -> true, 3);
        assertEquals(List.of("launch_start", "kept", "next"), names());
        awaitNothingStored();
    }

    @Test
    public void badSignatureIsRefusedAndTheRowsStay() throws Exception {
        start("not-the-key");
        // With the wrong key the server counts the post but accepts no event, and the rows stay
        // stored.
        awaitPosts(1);
        assertTrue(server.events().isEmpty());
        assertNotNull(stored());
    }

    @Test
    public void sessionsAndFocusEvents() throws Exception {
        start(KEY);
        // With no user id, start and stop give only focus events, and the session id stays empty.
        PZAnalyticsSDK.onStart();
        PZAnalyticsSDK.onStop();
        await("focus_out");
        assertFalse("no user id, no session", names().contains("session_start"));
        assertFalse(names().contains("session_end"));
        assertEquals("", PZAnalyticsSDK.getMBISessionId());

        PZUserInfo user = new PZUserInfo();
        user.setUserId("u42");
        PZAppData.setUserInfo(user);
        EventHandler.setUserId("u42");
        // Two starts followed by two stops: focus stays in until the second stop, and the session
        // ends after it.
        PZAnalyticsSDK.onStart();
        PZAnalyticsSDK.onStart();
        PZAnalyticsSDK.onStop();
        PZAnalyticsSDK.track("1nvalid");
        PZAnalyticsSDK.onStop();
        JsonObject end = await("session_end");

        String session = PZAnalyticsSDK.getMBISessionId();
        // The session id is 32 characters long, and both session_start and the session_end detail
        // carry it.
        assertEquals(32, session.length());
        List<JsonObject> starts = awaitAll(e -> "session_start".equals(e.get("event").getAsString()), 1);
        JsonObject sessionStart = starts.get(starts.size() - 1);
        assertEquals(session, sessionStart.get("session_id").getAsString());
        assertEquals("u42", sessionStart.get("user_id").getAsString());
        JsonObject detail = end.getAsJsonObject("detail");
        assertEquals(session, detail.get("session_id").getAsString());
        assertTrue(detail.get("session_length").getAsLong() >= 0);
        List<String> names = names();
        // Removing session_start keeps the expected list independent of how many session starts
        // were sent.
        names.removeIf("session_start"::equals);
        // Focus leaves only when the last started screen stops; the invalid name is dropped.
        assertEquals(List.of("launch_start", "focus_in", "focus_out", "focus_in", "focus_out", "session_end"), names);
    }

    @Test
    public void invalidConfigIsDropped() throws Exception {
        // After these two onCreate calls, nothing is posted within 300 ms and the launch id stays
        // empty, so neither call leaves a working facade.
        PZAnalyticsSDK.onCreate(new PZDataConfig(app, TOKEN, "demo", KEY, server.url()));
        PZAnalyticsSDK.onCreate(null);
        PZAnalyticsSDK.track("level_up");
        PZAnalyticsSDK.onStart();
        Thread.sleep(300);
        assertEquals(0, server.posts());
        assertEquals("", PZAnalyticsSDK.getMBILaunchId());
    }

    @Test
    public void monitorReportsReachTheServer() throws Exception {
        start(KEY);
        PZMonitor.init(app);
        PZProduct product = new PZProduct();
        product.setProductId("gem_1");
        product.setAmount(0.99f);
        product.setCurrency("USD");
        PZOrder order = new PZOrder();
        order.setOrderId("o-1");
        order.setProductId("gem_1");
        order.setTransactionId("t-1");
        PZMonitor.reportAccount("login", 500, "server error", "http://127.0.0.1/login", "");
        PZMonitor.reportSocialAuth(41001, "cancel", "Facebook");
        PZMonitor.reportAcquireProduct("no products");
        PZMonitor.reportCreateOrder(500, "create failed", "http://127.0.0.1/order", product);
        PZMonitor.reportPay(6, "pay failed", product);
        PZMonitor.reportVerifyOrder(500, "verify failed", "http://127.0.0.1/verify", order);

        // Each PZMonitor report arrives as one "eagle" event in call order, marked failure with
        // data version "1.0" and game id "1001".
        List<JsonObject> reports = awaitAll(e -> "eagle".equals(e.get("event_tag").getAsString()), 6);
        List<String> events = new ArrayList<>();
        for (JsonObject r : reports) {
            events.add(r.get("event").getAsString());
            assertEquals("failure", r.get("status").getAsString());
            assertEquals("1.0", r.get("data_version").getAsString());
            assertEquals("1001", r.get("game_id").getAsString());
        }
        assertEquals(List.of("login", "social_auth", "products", "create_order", "pay", "payment_callback"), events);
        // In call order: index 0 is the account report with its code 500, index 3 the create-order
        // report with the product id, and index 5 the verify report, named payment_callback, with
        // the order id.
        assertEquals("500", reports.get(0).get("error_code").getAsString());
        assertEquals("gem_1", reports.get(3).get("product_id").getAsString());
        assertEquals("o-1", reports.get(5).get("order_id").getAsString());
    }
}
