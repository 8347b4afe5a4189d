/*
 * Exercises FPSDK's process-wide state. It covers the context handed over at start, server-time
 * sync and device info from init, activity lifecycle forwarding, the foreground listener,
 * deep-link delivery and replay, and game-server login listeners. It also covers log tracing
 * through an ILogAgent and FPHandler message dispatch. Host.start runs before each case so the
 * provider has set up FPSDK. Listeners, handlers and agents live in static state, so each case
 * sets them back to null at its end to keep later cases unaffected.
 */
package com.obterex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.core.activity.FPLifecycle;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.core.info.FPInfo;
import com.obterex.sdk.core.info.FPPlayerInfo;
import com.obterex.sdk.core.log.ILogAgent;
import com.obterex.sdk.core.utils.FPTime;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FPSDKTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void initSyncsServerTimeAndReadsDeviceInfo() throws Exception {
        // FunSdkProvider hands the application to FPSDK and, through FunSdkAdapter, to FunSdk
        assertSame(RuntimeEnvironment.getApplication(), FPSDK.getAppContext());
        assertSame(RuntimeEnvironment.getApplication(), FunSdk.getAppContext());
        // Cleared first, so the wait below proves the lookup started by init filled it in.
        FPInfo.DEVICE.gaid = null;
        FPSDK.init("{\"serverTime\":1700000000000}");
        long t = FPTime.getServerTime();
        // getServerTime advances from the given 1700000000000 with elapsed time, so it must fall
        // within a minute of it.
        assertTrue(t >= 1700000000000L && t < 1700000060000L);
        assertEquals("default", FPInfo.APP.pkgChannel);
        JSONObject api = new JSONObject(FPInfo.obtainApiJson());
        assertEquals("android", api.getString("os"));
        assertEquals(FPInfo.getDeviceUUID(), api.getString("device_uuid"));
        // the install time is stored once, at the server time of the first call
        assertEquals(FPInfo.getAppInstallTs(), api.getLong("app_install_ts"));
        assertTrue(api.getLong("app_install_ts") >= 1700000000000L);
        // the advertising id arrives later, from its lookup
        assertTrue(Host.until(() -> FPInfo.DEVICE.gaid != null && !FPInfo.DEVICE.gaid.isEmpty()));
    }

    @Test
    public void activityLifecycleReachesCallbacksForegroundListenerAndDeepLinkHandler() {
        List<String> events = new ArrayList<>();
        // Registered under the key "test", by which it is removed later.
        FPSDK.registerLifecycleCallback("test", new Recorder(events));
        shadowOf(Looper.getMainLooper()).idle();
        List<Boolean> foreground = new ArrayList<>();
        FPSDK.setAppInForegroundListener(foreground::add);
        // told at once of the current state, which earlier activities may have left
        assertEquals(List.of(FPSDK.isAppInForeground()), foreground);
        foreground.clear();
        List<String> links = new ArrayList<>();
        FPSDK.setDeepLinkHandler(links::add);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FPUnityPlayerActivity.class)
                .setData(Uri.parse("game://open?x=1"));
        // The launch intent carries a deep link, so creating the activity must hand it to the
        // handler.
        ActivityController<FPUnityPlayerActivity> c = Robolectric.buildActivity(FPUnityPlayerActivity.class, intent);
        c.setup();
        assertSame(c.get(), FPSDK.getActivity());
        assertTrue(FPSDK.isAppInForeground());
        assertEquals(List.of("game://open?x=1"), links);
        c.pause().stop().destroy();
        assertFalse(FPSDK.isAppInForeground());
        // Only the six calls of a plain create-to-destroy run reach the recorder; no new intent,
        // restart or configuration change occurs.
        assertEquals(List.of("created", "started", "resumed", "paused", "stopped", "destroyed"), events);
        // Exactly one change each way: true while the activity was shown, false once it had gone.
        assertEquals(List.of(true, false), foreground);

        // a handler set later receives the last deep link at once
        List<String> late = new ArrayList<>();
        FPSDK.setDeepLinkHandler(late::add);
        // The last deep link is kept and replayed to a new handler as soon as it is set.
        assertEquals(List.of("game://open?x=1"), late);

        FPSDK.unregisterLifecycleCallback("test");
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(FPUnityPlayerActivity.class).setup();
        // Still six: after unregistering, a new activity no longer reaches the recorder.
        assertEquals(6, events.size());
        FPSDK.setDeepLinkHandler(null);
        FPSDK.setAppInForegroundListener(null);
    }

    @Test
    public void gameServerLoginUpdatesPlayerBeforeListenersAndTraceNeedsAnAgent() {
        List<String> seen = new ArrayList<>();
        // Reads FPInfo.PLAYER when called, so seeing "p1" proves the player is stored before
        // listeners run.
        FPSDK.registerGameServerLoginListener(() -> seen.add(FPInfo.PLAYER.playerId));
        FPPlayerInfo player = new FPPlayerInfo();
        player.playerId = "p1";
        FPSDK.setGameServerLogin(player);
        assertEquals(List.of("p1"), seen);

        List<String> traced = new ArrayList<>();
        // Traced before any agent exists; it is not kept for the agent set below, since traced
        // holds only the later calls.
        FPSDK.trace("core", "dropped");
        FPSDK.setLogAgent(new ILogAgent() {
            @Override public void init(@NonNull android.content.Context context, @NonNull String baseUrl) { }
            @Override public void setExtData(@NonNull String agent, Object obj) { traced.add(agent + "=" + obj); }
            @Override public void traceEvent(@NonNull String eventId, @NonNull String agent, Map<String, Object> props) {
                traced.add(eventId + ":" + agent + ":" + props);
            }
        });
        FPSDK.trace("core", "login", Map.of("k", 1));
        FPSDK.setLogAgentExtData("uid", "u1");
        // The agent receives eventId, agent and props from trace, and key and value from
        // setLogAgentExtData.
        assertEquals(List.of("login:core:{k=1}", "uid=u1"), traced);
        FPSDK.setLogAgent(null);
    }

    @Test
    public void handlerDeliversToEachRegisteredListener() {
        List<Integer> got = new ArrayList<>();
        FPHandler.MessageListener l = msg -> got.add(msg.what);
        // a listener may unregister itself while a message is dispatched
        FPHandler.register(new FPHandler.MessageListener() {
            @Override public void onReceive(Message msg) {
                FPHandler.unregister(this);
            }
        });
        FPHandler.register(l);
        Message m = FPHandler.obtainMessage();
        m.what = FPHandler.WHAT_TO_USER_CENTER;
        // send reports true; delivery happens when the main looper is idled.
        assertTrue(FPHandler.send(m));
        shadowOf(Looper.getMainLooper()).idle();
        FPHandler.unregister(l);
        // Sent after l was removed, so got must still hold only the first message's what.
        FPHandler.send(FPHandler.obtainMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(FPHandler.WHAT_TO_USER_CENTER), got);
    }

    /**
     * Appends one word per lifecycle callback, so the order of calls can be compared as a list.
     */
    private static final class Recorder implements FPLifecycle.ILifecycleCallback {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override public void onCreated(Activity a, Bundle b) { events.add("created"); }
        @Override public void onNewIntent(Activity a, Intent i) { events.add("newIntent"); }
        @Override public void onStarted(Activity a) { events.add("started"); }
        @Override public void onRestarted(Activity a) { events.add("restarted"); }
        @Override public void onResumed(Activity a) { events.add("resumed"); }
        @Override public void onPaused(Activity a) { events.add("paused"); }
        @Override public void onStopped(Activity a) { events.add("stopped"); }
        @Override public void onDestroyed(Activity a) { events.add("destroyed"); }
        @Override public void onConfigurationChanged(Configuration c) { events.add("config"); }
        @Override public void onActivityResult(int r, int c, Intent d) { events.add("result"); }
        @Override public void onRequestPermissionResult(int r, String[] p, int[] g) { events.add("permission"); }
    }
}
