/*
 * Checks how the stats module and FPX's lifecycle reach the LogAgentServer started by FpxHarness.
 * Custom events are tagged custom, and their extra JSON becomes params. A batch the server refuses
 * is kept and sent again once the key is right. Known event names become core events carrying
 * FPXData fields. Start and stop produce session events and reach CmsPocker, and the product list
 * is read from preferences. setUp clears the server's recorded events so each test waits only for
 * its own.
 */
package com.obterex.sdk.fpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obterex.sdk.bi.FPLogAgentConfig;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.data.FPXUserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatsLifecycleTest {

    @Before
    public void setUp() throws Exception {
        FpxHarness.initFpx();
        FpxHarness.server.clear();
    }

    /**
     * Builds stats params: the event name, the tag "game", and an optional extra string that may
     * or may not be JSON.
     */
    private static Map<String, Object> event(String name, String extra) {
        Map<String, Object> params = new HashMap<>();
        params.put("event_name", name);
        params.put("event_tag", "game");
        if (extra != null) {
            params.put("extra", extra);
        }
        return params;
    }

    @Test
    public void statsAndTraceReachTheLogAgentServer() throws Exception {
        // Both the stats and trace functions reach the server. The event arrives tagged custom
        // rather than game, and the channel comes from the config.
        FPX.call("stats", "stats", event("level_up", "{\"level\":3}"));
        FPX.call("stats", "trace", event("shop_open", "not json"));

        JSONObject levelUp = FpxHarness.server.awaitEvent("level_up", 10_000);
        assertNotNull(levelUp);
        assertEquals("custom", levelUp.getString("tag"));
        assertEquals(3, levelUp.getJSONObject("params").getInt("level"));
        assertEquals("default", levelUp.getString("channel"));
        JSONObject shopOpen = FpxHarness.server.awaitEvent("shop_open", 1_000);
        // An extra that is not valid JSON leaves params empty instead of failing the event.
        assertEquals(0, shopOpen.getJSONObject("params").length());
    }

    private static FPLogAgentConfig config(String appKey) {
        FPLogAgentConfig config = new FPLogAgentConfig();
        config.setLogAgentAppId("1001");
        config.setLogAgentAppKey(appKey);
        config.setLogAgentUrl(FpxHarness.server.url());
        config.setPkgChannel("default");
        return config;
    }

    @Test
    public void aBatchTheServerRefusesIsKeptAndSentLater() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The logger is re-initialised with a wrong key. onStop sends the batch, and the server is
        // expected not to record it within 1 s.
        FunLogAgent.getInstance().init(app, config("wrong_key"));
        FPX.call("stats", "stats", event("retry_me", null));
        FPX.lifecycle.onStop();
        assertNull(FpxHarness.server.awaitEvent("retry_me", 1_000));

        // Restoring the right key and stopping again delivers the kept event. It also leaves the
        // logger correctly configured for later tests.
        FunLogAgent.getInstance().init(app, config("fpx_app_key"));
        FPX.lifecycle.onStop();
        assertNotNull(FpxHarness.server.awaitEvent("retry_me", 3_000));
    }

    @Test
    public void knownEventsGoToTheCoreComponentWithFpxData() throws Exception {
        FPXUserData user = new FPXUserData();
        user.userId = "u1";
        // The user and game data are stored before the events, so the core events pick them up.
        FPXData.getInstance().updateUserData(user);
        FPXGameData game = new FPXGameData();
        game.roleId = "r9";
        game.serverId = "s2";
        game.sessionId = "g1";
        FPXData.getInstance().updateGameData(game);

        // onGameStart arrives as game_start carrying game_uid, gameserver_id and game_session_id
        // from the game data. Its extra is dropped.
        FPX.call("stats", "stats", event("onGameStart", "{\"dropped\":1}"));
        // login posts the queue at once
        FPX.call("stats", "stats", event("login", null));

        // Because login sends the queue at once, game_start arrives in the same batch, which is
        // why its wait below uses a timeout of 0.
        JSONObject login = FpxHarness.server.awaitEvent("login", 3_000);
        assertEquals("core", login.getString("tag"));
        assertEquals("u1", login.getString("user_id"));
        assertTrue(login.getJSONObject("params").has("fpid_create_ts"));
        JSONObject params = FpxHarness.server.awaitEvent("game_start", 0).getJSONObject("params");
        assertEquals("r9", params.getString("game_uid"));
        assertEquals("s2", params.getString("gameserver_id"));
        assertEquals("g1", params.getString("game_session_id"));
        assertFalse(params.has("dropped"));
    }

    @Test
    public void lifecycleReachesTheWrappersAndTheLogAgent() throws Exception {
        FPX.lifecycle.onStart();
        FPX.lifecycle.onResume();
        FPX.lifecycle.onPause();
        FPX.lifecycle.onStop();
        // session_end posts the queue at once
        JSONObject end = FpxHarness.server.awaitEvent("session_end", 3_000);
        assertNotNull(end);
        assertTrue(end.getJSONObject("params").has("duration"));
        assertNotNull(FpxHarness.server.awaitEvent("session_start", 0));
        // the cms module's template got each callback from its wrapper
        List<String> logs = new ArrayList<>();
        // CmsPocker logs each lifecycle callback under the tag F+Sdk, and those log lines are what
        // the assertion below looks for.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("F+Sdk")) {
            logs.add(item.msg);
        }
        assertTrue(logs.containsAll(Arrays.asList("CmsPocker onStart", "CmsPocker onResume", "CmsPocker onPause", "CmsPocker onStop")));
    }

    @Test
    public void productsLoadFromPreferencesAndReplaceByProductId() {
        // commit() writes synchronously, so the stored JSON is in place before getProductList
        // reads it. The outter_pid field maps to outProductId.
        RuntimeEnvironment.getApplication().getSharedPreferences("fpx_preferences", Context.MODE_PRIVATE).edit()
                .putString("fpx_product_list", "[{\"product_id\":\"p1\",\"amount\":\"0.99\",\"outter_pid\":\"shop.p1\"}]")
                .commit();
        List<FPXProductData> products = FPXData.getInstance().getProductList();
        assertEquals(1, products.size());
        assertEquals("shop.p1", products.get(0).outProductId);

        FPXProductData p2 = new FPXProductData();
        p2.parseJson("{\"product_id\":\"p2\"}");
        FPXData.getInstance().addProduct(p2);
        FPXProductData p1 = new FPXProductData();
        p1.parseJson("{\"product_id\":\"p1\",\"amount\":\"1.99\"}");
        // Adding a product whose productId already exists replaces it at the end of the list.
        // Starting from [p1 0.99], adding p2 gives [p1, p2], and adding p1 again gives [p2, p1
        // 1.99].
        FPXData.getInstance().addProduct(p1);

        products = FPXData.getInstance().getProductList();
        assertEquals(2, products.size());
        assertEquals("p2", products.get(0).productId);
        assertEquals("1.99", products.get(1).amount);
    }
}
