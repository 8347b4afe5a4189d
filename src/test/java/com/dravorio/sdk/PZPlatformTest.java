package com.dravorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PZPlatformTest extends PZTestBase {

    @Test
    public void sdkInitFinishesWithTheSandboxToastAndExitReports() throws Exception {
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
        PZPlatform.addActivityLifecycle(counter);
        try {
            controller.pause().resume();
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        } finally {
            PZPlatform.removeActivityLifecycle(counter);
        }
        assertEquals("[pause, resume, key " + KeyEvent.KEYCODE_VOLUME_UP + "]", seen.toString());
    }

    @Test
    public void enterGameAndSetGameInfoReachTheAppData() throws Exception {
        start();
        PZPlayer player = new PZPlayer();
        player.setPlayerId("p-7");
        player.setServerId("s-2");
        pz.enterGame(player);
        PZGameInfo info = new PZGameInfo();
        info.setGameVersion("3.1");
        pz.setGameInfo(info);
        assertEquals("p-7", PZAppData.playerId);
        assertEquals("s-2", PZAppData.serverId);
        JSONObject kpi = new JSONObject(pz.getKPIAttrs());
        assertEquals("3.1", kpi.getString("game_version"));
    }

    @Test
    public void attributesComeFromTheAppDataAndTheStandIns() throws Exception {
        start();
        PZUserInfo user = guestLogin();
        assertEquals(user.getUserId(), pz.getCurrentUserId());
        assertEquals(user.getClientId(), pz.getCurrentClientId());
        assertEquals(PZDevice.getDeviceInstallId(activity), pz.getDeviceId());

        Map<String, Object> bi = pz.getBIAttrs();
        assertTrue(bi.keySet().containsAll(PZAppData.getKPIAttrs().keySet()));
        assertTrue(bi.keySet().containsAll(PZAppData.getRUMAttrs().keySet()));
        assertFalse(new JSONObject(pz.getMBIProperties()).length() == 0);
        JSONObject basics = new JSONObject(pz.getMBIBasics());
        assertEquals("backend", basics.getString("app_id"));
        assertEquals(user.getUserId(), basics.getString("user_id"));
        assertNotNull(new JSONObject(pz.getAPFBaseAttrs()));
        assertEquals(PZChannelConfig.getInstance().getConfigContent(), pz.getConfigAttrs());

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "organic";
        Adjust.attribution = attribution;
        assertEquals("organic", new JSONObject(pz.getAdjustAttribution()).getString("trackerName"));

        await(() -> listener.has("token "));
        String token = listener.calls.stream().filter(c -> c.startsWith("token ")).findFirst().get().substring(6);
        assertEquals(token, new JSONObject(pz.getPushDeviceTokenMessage()).getString("device_token"));
    }

    @Test
    public void crashCallsReachCrashlyticsAndRumEventsTheGame() {
        start();
        pz.setCrashUserId("crash-user");
        pz.setCrashCustomKey(Collections.singletonMap("level", 12));
        int recorded = FirebaseCrashlytics.getInstance().recordedExceptions.size();
        pz.recordException("Boom", "it broke", "[{\"class\":\"Game\",\"method\":\"run\",\"file\":\"Game.cs\",\"line\":3}]");
        assertEquals("crash-user", FirebaseCrashlytics.getInstance().userId);
        assertEquals(12, FirebaseCrashlytics.getInstance().customKeys.get("level"));
        assertEquals(recorded + 1, FirebaseCrashlytics.getInstance().recordedExceptions.size());
        assertEquals("it broke", FirebaseCrashlytics.getInstance().recordedExceptions.get(recorded).getMessage());

        List<String> rum = new CopyOnWriteArrayList<>();
        pz.setRUMHandleEvent((name, data) -> rum.add(name));
        guestLogin();
        await(() -> rum.contains("api_request"));
    }
}
