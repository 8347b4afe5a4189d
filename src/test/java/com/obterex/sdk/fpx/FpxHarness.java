/*
 * Lets FPX tests share the one FPX start that the process allows. initFpx starts a LogAgentServer
 * with fixed app id and key and, through reflection, points the loaded fpx_config at it and
 * registers EchoWrapper. It then calls FPX.init with a listener that queues each result as
 * {module, function, JSON}, and counts the launch events that arrive. next() searches that queue
 * for one module and function.
 */
package com.obterex.sdk.fpx;

import com.obterex.sdk.bi.server.LogAgentServer;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * FPX keeps its state in process singletons that outlive a Robolectric test, so FPX is started
 * once, with a listener that queues every result, and the log-agent stand-in lives as long.
 */
final class FpxHarness {
    /**
     * Items are {module, func, result JSON string}, in the order the listener received them.
     */
    static final LinkedBlockingQueue<String[]> CALLBACKS = new LinkedBlockingQueue<>();
    static LogAgentServer server;
    /**
     * Counts the launch events the server saw once init settled; FpxInitCallTest expects exactly
     * 1.
     */
    static int launchCount;

    private FpxHarness() {
    }

    /**
     * Points the loaded fpx_config at the stand-in, adds the echo module, then runs FPX.init once
     * with the game's params.
     */
    static synchronized void initFpx() throws Exception {
        // A non-null server marks init as done. The method is synchronized, so a second caller
        // waits for the first to finish.
        if (server != null) {
            return;
        }
        server = LogAgentServer.start("1001", "fpx_app_key");
        // The config has to point at the local server before FPX.init, or the launch event would
        // go elsewhere.
        fpxConfig().put("logAgent_url", server.url());
        wrappers().put("echo", new EchoWrapper());
        // region is passed as the Integer 7, and EchoWrapper later sees it as the string "7".
        FPX.init(Collections.singletonMap("region", 7), (module, func, result) -> CALLBACKS.add(new String[] {module, func, result}));
        server.awaitEvent("launch", 10_000);
        // The extra 300 ms after the first launch gives a second launch time to arrive, so the
        // count below would catch it.
        Thread.sleep(300);
        for (JSONObject event : server.events()) {
            launchCount += "launch".equals(event.optString("event")) ? 1 : 0;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, BaseCoreWrapper> wrappers() throws Exception {
        // The private field names are looked up by reflection, so renaming either field breaks the
        // harness at runtime.
        Field field = BaseWrapperManager.class.getDeclaredField("mWrappersCache");
        field.setAccessible(true);
        return (Map<String, BaseCoreWrapper>) field.get(BaseWrapperManager.getInstance());
    }

    static JSONObject fpxConfig() throws Exception {
        Field field = BaseWrapperManager.class.getDeclaredField("fpxConfigJson");
        field.setAccessible(true);
        return (JSONObject) field.get(BaseWrapperManager.getInstance());
    }

    /**
     * The next result for that module and function, skipping others; null after 5 s.
     */
    static JSONObject next(String module, String func) throws Exception {
        long end = System.currentTimeMillis() + 5_000;
        String[] item;
        // Each poll waits only for the time left before the 5 s deadline. Non-matching items are
        // removed and lost, so the order of next() calls matters.
        while ((item = CALLBACKS.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (item[0].equals(module) && item[1].equals(func)) {
                return new JSONObject(item[2]);
            }
        }
        return null;
    }
}
