package com.obterex.sdk.fpx.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obterex.sdk.bi.server.LogAgentServer;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the Unity game's part, and no more: launches FPUnityPlayerActivity (Android creates
 * FPXApplication from the manifest, which reads the FPX configs), forwards the activity's lifecycle
 * to FPX.lifecycle as a game script does, starts FPX, then makes a cms and a stats call and prints
 * every callback. Run: mvn -B -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        LogAgentServer logServer = LogAgentServer.start("1001", "fpx_app_key");
        // fpx_config.json's logAgent_url is a setting: point it at the stand-in on 127.0.0.1.
        Field config = BaseWrapperManager.class.getDeclaredField("fpxConfigJson");
        config.setAccessible(true);
        ((JSONObject) config.get(BaseWrapperManager.getInstance())).put("logAgent_url", logServer.url());

        ActivityController<FPUnityPlayerActivity> game = Robolectric.buildActivity(FPUnityPlayerActivity.class);
        FPUnityPlayerActivity activity = game.create().get();
        FPX.lifecycle.onCreated(activity, null);
        FPX.init(new HashMap<>(), (module, func, result) -> System.out.println("[FPX callback] " + module + "." + func + " " + result));
        game.start().resume().visible();
        FPX.lifecycle.onStart();
        FPX.lifecycle.onResume();

        Map<String, Object> cms = new HashMap<>();
        cms.put("baseUrl", "http://127.0.0.1/cms");
        FPX.call("cms", "cmsInit", cms);
        cms.put("url", "http://127.0.0.1/notice");
        FPX.call("cms", "cmsOpenUrl", cms);
        idle();
        FPX.call("cms", "cmsClose", null);
        idle();

        Map<String, Object> stats = new HashMap<>();
        stats.put("event_name", "tutorial_done");
        stats.put("event_tag", "game");
        stats.put("extra", "{\"step\":5}");
        FPX.call("stats", "stats", stats);

        game.pause();
        FPX.lifecycle.onPause();
        game.stop();
        FPX.lifecycle.onStop();
        logServer.awaitEvent("session_end", 10_000);
        for (JSONObject event : logServer.events()) {
            System.out.println("[log-agent server] " + event);
        }
        logServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
