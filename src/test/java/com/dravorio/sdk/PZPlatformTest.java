/*
 * Robolectric tests that drive PZPlatform through the calls a game makes, on the shared base
 * setup. They cover SDK init and exit, activity callback fan-out, player and game info flowing
 * into the KPI, BI, MBI and AppsFlyer attribute maps, device fingerprinting, crash reporting, RUM
 * events, push tokens, notifications and deep links. Each test records listener callbacks as text
 * lines and asserts on them, polling with await wherever the SDK answers later.
 */
package com.dravorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.fcm.PZFirebaseMessagingService;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PZPlatformTest extends PZTestBase {

    /** What the last callback named so carried, e.g. "token ". */
    private String last(String prefix) {
        String found = null;
        for (String call : listener.calls) {
            if (call.startsWith(prefix)) {
                found = call.substring(prefix.length());
            }
        }
        return found;
    }

    @Test
    public void sdkInitFinishesWithTheSandboxToastAndExitReports() throws Exception {
        // Sets the config's env key to 1, the case in which init is expected to show the sandbox
        // toast checked below.
        channelConfig("env", 1);
        start();
        assertTrue(listener.calls.toString(), listener.calls.contains("init 0 SDK Init successful."));
        assertEquals("The app run sandbox environment !", ShadowToast.getTextOfLatestToast());
        assertSame(activity, pz.getActivity());
        pz.exit();
        assertTrue(listener.calls.contains("exit 0 exit"));
    }

    @Test
    public void activityCallbacksReachEachPlatformListenerOnce() {
        start();
        List<String> seen = new ArrayList<>();
        ActivityLifecycleAdapter counter = new ActivityLifecycleAdapter() {
            @Override
            public void onPause(Activity a) {
                seen.add("pause");
            }

            @Override
            public void onResume(Activity a) {
                seen.add("resume");
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                seen.add("key " + keyCode);
                return true;
            }
        };
        // Registered after start, so only the pause, resume and key below are counted; the finally
        // block unregisters it from the static registry so that later tests see no extra listener.
        PZPlatform.addActivityLifecycle(counter);
        try {
            controller.pause().resume();
            // The adapter returns true, and this assertion shows that the activity passes that
            // result back from onKeyDown.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        } finally {
            PZPlatform.removeActivityLifecycle(counter);
        }
        // Exact list equality proves that each callback arrived once and in order.
        assertEquals("[pause, resume, key " + KeyEvent.KEYCODE_VOLUME_UP + "]", seen.toString());
    }

    @Test
    public void enterGameAndSetGameInfoReachTheKpiAndMbiAttributes() throws Exception {
        start();
        PZUserInfo user = guestLogin();
        PZPlayer player = new PZPlayer();
        player.setPlayerId("p-7");
        player.setServerId("s-2");
        player.setLevel("12");
        // enterGame is expected to copy the ids into PZAppData's static fields, as checked below.
        pz.enterGame(player);
        // a game's own MBI property joins the device fields
        PZAppData.addMBIProperty("ab_group", "b");
        PZGameInfo info = new PZGameInfo();
        info.setGameVersion("3.1");
        info.setGameLanguage("de");
        info.setResVersion("r9");
        pz.setGameInfo(info);
        assertEquals("p-7", PZAppData.playerId);
        assertEquals("s-2", PZAppData.serverId);

        // getKPIAttrs returns JSON text; fpid_create_ts has to match the logged-in guest's
        // creation time.
        JSONObject kpi = new JSONObject(pz.getKPIAttrs());
        assertEquals("3.1", kpi.getString("game_version"));
        assertEquals("de", kpi.getString("lang"));
        assertEquals(user.getUserIdCreateTs(), kpi.getLong("fpid_create_ts"));
        assertEquals("GooglePlay", kpi.getString("pkg_channel"));
        assertTrue(kpi.has("app_install_ts"));

        JSONObject mbi = new JSONObject(pz.getMBIProperties());
        assertEquals("p-7", mbi.getString("game_uid"));
        assertEquals("s-2", mbi.getString("gameserver_id"));
        assertEquals("12", mbi.getString("level"));
        assertEquals("r9", mbi.getString("res_version"));
        assertEquals(pz.getSDKVersion(), mbi.getString("sdk_version"));
        // The same device id has to be both what getDeviceId returns and what the MBI properties
        // carry.
        assertEquals(36, pz.getDeviceId().length());
        assertEquals(pz.getDeviceId(), mbi.getString("device_id"));
        assertTrue("the device fields are all filled", mbi.has("network") && mbi.has("is_root") && mbi.has("device_level"));
        assertEquals("b", mbi.getString("ab_group"));
    }

    @Test
    public void attributesComeFromTheAppDataAndTheStandIns() throws Exception {
        // These keys are set before start; url_MBI is given a loopback address.
        channelConfig("appsFlyerDevKey", "dev-key", "url_MBI", "http://127.0.0.1:9");
        start();
        PZUserInfo user = guestLogin();
        assertEquals(user.getUserId(), pz.getCurrentUserId());
        assertEquals(user.getClientId(), pz.getCurrentClientId());

        Map<String, Object> bi = pz.getBIAttrs();
        // The BI attributes are a superset of the KPI ones, plus the app and user ids asserted
        // next.
        assertTrue(bi.keySet().containsAll(PZAppData.getKPIAttrs().keySet()));
        assertEquals("1001", bi.get("app_id"));
        assertEquals(user.getUserId(), bi.get("fpid"));
        assertEquals(user.getClientId(), bi.get("client_uuid"));
        JSONObject basics = new JSONObject(pz.getMBIBasics());
        assertEquals("backend", basics.getString("app_id"));
        assertEquals(user.getUserId(), basics.getString("user_id"));
        assertEquals(PZAnalyticsSDK.getMBILaunchId(), basics.getString("launch_id"));
        assertFalse(basics.getString("launch_id").isEmpty());
        // with MBI off (no tag) app_id is empty
        channelConfig("tag_MBI", "");
        assertEquals("", new JSONObject(pz.getMBIBasics()).getString("app_id"));
        JSONObject apf = new JSONObject(pz.getAPFBaseAttrs());
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        assertEquals(af.getAppsFlyerUID(activity), apf.getString("appsflyer_id"));
        assertEquals(af.getSdkVersion(), apf.getString("sdk_version"));
        assertEquals(activity.getPackageName(), apf.getString("app_id"));
        assertEquals("android", apf.getString("platform"));
        assertEquals(PZChannelConfig.getInstance().getConfigContent(), pz.getConfigAttrs());

        // Adjust.attribution is static: null has to yield empty text and a set value its JSON. It
        // is reset to null at the end so that other tests start without it.
        Adjust.attribution = null;
        assertEquals("", pz.getAdjustAttribution());
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "organic";
        Adjust.attribution = attribution;
        assertEquals("organic", new JSONObject(pz.getAdjustAttribution()).getString("trackerName"));
        Adjust.attribution = null;
    }

    @Test
    public void deviceFingerHandsIdAndTokenToTheListener() throws Exception {
        start();
        // No config given: the channel config's is used.
        pz.initDeviceFinger("");
        // Only the token is awaited, so the id has to be reported no later than the token.
        await(() -> listener.has("fingertoken "));
        String id = last("fingerid ");
        // The id is expected as 32 lowercase hex digits and is also stored in PZAppData as
        // fp_device_id.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertFalse(last("fingertoken ").isEmpty());
        assertEquals(id, PZAppData.toJSON().getString("fp_device_id"));
        pz.initDeviceFinger("{\"appId\":\"1002\"}");
        // Read without await: the new id has to be reported before initDeviceFinger returns, or
        // last still gives the old id and this assertion fails.
        assertNotEquals("the id depends on the config", id, last("fingerid "));
    }

    @Test
    public void crashCallsReachCrashlyticsAndRumEventsTheGame() throws Exception {
        start();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The Crashlytics instance lives across tests, so its keys are cleared before they are
        // counted.
        crashlytics.customKeys.clear();
        pz.setCrashUserId("crash-user");
        assertEquals("crash-user", crashlytics.userId);
        Map<String, Object> keys = new HashMap<>();
        keys.put("s", "x");
        keys.put("b", true);
        keys.put("i", 12);
        keys.put("f", 1.5f);
        keys.put("d", 2.5d);
        keys.put("l", 9L);
        keys.put("list", new ArrayList<>());
        keys.put("none", null);
        pz.setCrashCustomKey(keys);
        // Eight entries go in and six are kept: the string, boolean, int, float, double and long.
        // The list and the null value are expected to be dropped.
        assertEquals(6, crashlytics.customKeys.size());
        assertEquals(Boolean.TRUE, crashlytics.customKeys.get("b"));
        assertEquals(12, crashlytics.customKeys.get("i"));
        assertEquals(1.5f, crashlytics.customKeys.get("f"));
        assertEquals(9L, crashlytics.customKeys.get("l"));

        int recorded = crashlytics.recordedExceptions.size();
        // A JSON array of frames becomes the stack trace, and a frame with only a class still
        // counts. Text that is not valid JSON is expected to record nothing, hence only one more
        // exception.
        pz.recordException("Boom", "it broke", "[{\"class\":\"Game\",\"method\":\"run\",\"file\":\"Game.cs\",\"line\":3},{\"class\":\"C\"}]");
        pz.recordException("Boom", "bad", "{not a stack");
        assertEquals(recorded + 1, crashlytics.recordedExceptions.size());
        Throwable thrown = crashlytics.recordedExceptions.get(recorded);
        assertEquals("it broke", thrown.getMessage());
        assertEquals("Game.run(Game.cs:3)", thrown.getStackTrace()[0].toString());
        assertEquals("C", thrown.getStackTrace()[1].getClassName());

        // A CopyOnWriteArrayList, because RUM events may be delivered off the test thread while
        // await polls the list.
        List<String> rum = new CopyOnWriteArrayList<>();
        pz.setRUMHandleEvent((name, data) -> {
            if (name.equals("api_request")) {
                rum.add(data);
            }
        });
        // The guest login makes passport requests, and each is expected to emit an api_request RUM
        // event.
        guestLogin();
        await(() -> !rum.isEmpty());
        JSONObject api = new JSONObject(rum.get(0));
        assertTrue(api.getString("url"), api.getString("url").contains("/api/v2/"));
        assertEquals("200", api.getString("http_status"));
        assertTrue(api.has("ret_code") && api.has("cost"));
        for (String key : PZAppData.getRUMAttrs().keySet()) {
            assertTrue(key, api.has(key));
        }
    }

    @Test
    public void pushTokenNotificationAndDeepLinkReachTheGamesListener() throws Exception {
        channelConfig("appsFlyerDevKey", "dev-key");
        launch();
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // The link that opened the app arrives before the game sets its listener.
        af.performOnAppAttribution(activity, URI.create("game://open/shop?campaign=spring&af_sub1=a%20b"));
        pz.SDKInit(listener);
        // The deep link has to be held and then delivered once SDKInit sets the listener, together
        // with init and the push token.
        await(() -> listener.has("init 0") && listener.has("token ") && listener.has("deeplink "));
        JSONObject link = new JSONObject(last("deeplink "));
        assertEquals("spring", link.getString("campaign"));
        // The query is percent-decoded: af_sub1=a%20b arrives as "a b".
        assertEquals("a b", link.getString("af_sub1"));
        String token = last("token ");
        assertEquals(token, new JSONObject(pz.getPushDeviceTokenMessage()).getString("device_token"));
        // The push token is also handed to AppsFlyer as its uninstall token.
        assertEquals(token, af.uninstallToken);

        // A refreshed token and the pushes come through the manifest's messaging service.
        assertEquals(PZFirebaseMessagingService.class.getName(), activity.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName()), 0)
                .get(0).serviceInfo.name);
        PZFirebaseMessagingService service = Robolectric.setupService(PZFirebaseMessagingService.class);
        // Called directly and read without await, so the refreshed token has to reach both the
        // listener and AppsFlyer before onNewToken returns.
        service.onNewToken("refreshed");
        assertEquals("refreshed", last("token "));
        assertEquals("refreshed", af.uninstallToken);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("title", "Raid").addData("body", "starts").build());
        await(() -> listener.has("notification "));
        JSONObject note = new JSONObject(last("notification "));
        assertEquals("Raid", note.getString("title"));
        assertTrue(note.has("body"));

        af.performOnAppAttribution(activity, URI.create("game://open?campaign=summer"));
        // With the listener now set, a later attribution has to reach it before
        // performOnAppAttribution returns.
        assertEquals("summer", new JSONObject(last("deeplink ")).getString("campaign"));
    }
}
