package com.dravorio.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.dravorio.sdk.Listener;
import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZUserInfo;
import com.milavia.sdk.base.FunSdk;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PZAppDataTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PZAppData.onApplicationCreate(app);
        PZAppData.initData("1001", "2.7.9.1", "google");
    }

    @Test
    public void attributesAfterApplicationCreate() throws Exception {
        PZUserInfo user = new PZUserInfo();
        user.setUserId("fp-7");
        user.setClientId("client-7");
        user.setUserIdCreateTs(1234L);
        PZAppData.setUserInfo(user);
        PZGameInfo game = new PZGameInfo();
        game.setGameLanguage("de");
        game.setGameVersion("1.2");
        game.setResVersion("r9");
        PZAppData.setGameInfo(game);
        PZPlayer player = new PZPlayer();
        player.setPlayerId("p1");
        player.setServerId("s3");
        player.setLevel("12");
        PZAppData.setPlayer(player);

        JSONObject json = PZAppData.toJSON();
        assertEquals("Android", json.getString("os"));
        assertEquals("google", json.getString("pkg_channel"));
        assertEquals("2.7.9.1", json.getString("sdk_version"));
        assertEquals(36, json.getString("device_id").length());
        assertEquals(json.getString("device_id"), PZAppData.toJSON().getString("device_id"));

        Map<String, Object> rum = PZAppData.getRUMAttrs();
        assertEquals("1001", rum.get("app_id"));
        assertEquals("fp-7", rum.get("fpid"));
        assertEquals("client-7", rum.get("client_uuid"));

        Map<String, Object> kpi = PZAppData.getKPIAttrs();
        assertEquals("de", kpi.get("lang"));
        assertEquals("1.2", kpi.get("game_version"));
        assertEquals(1234L, kpi.get("fpid_create_ts"));
        assertTrue(kpi.containsKey("app_install_ts"));

        Map<String, Object> mbi = PZAppData.getMBIAttrs();
        assertEquals("p1", mbi.get("game_uid"));
        assertEquals("s3", mbi.get("gameserver_id"));
        assertEquals("12", mbi.get("level"));
        assertEquals("r9", mbi.get("res_version"));
        assertTrue(mbi.containsKey("network"));
        assertTrue(mbi.containsKey("is_root"));
        assertTrue("the device fields are all filled", mbi.containsKey("device_level"));

        Map<String, Object> apf = PZAppData.getAPFBaseAttrs();
        assertEquals(app.getPackageName(), apf.get("app_id"));
        assertEquals("android", apf.get("platform"));
    }

    @Test
    public void deviceFingerHandsIdAndTokenToTheListenerAndTheIdGoesOut() throws Exception {
        List<String> got = new ArrayList<>();
        PZAppData.initDeviceFinger("{\"appId\":\"1001\"}", new Listener.DeviceFingerListener() {
            @Override
            public void onGetDeviceFingerIdSuccess(String data) {
                got.add(data);
            }

            @Override
            public void onGetDeviceFingerTokenSuccess(String data) {
                got.add(data);
            }
        });
        assertEquals(2, got.size());
        assertTrue(got.get(0).matches("[0-9a-f]{32}"));
        assertFalse(got.get(1).isEmpty());
        assertEquals(got.get(0), PZAppData.toJSON().getString("fp_device_id"));
        assertEquals(app, FunSdk.getAppContext());

        List<String> again = new ArrayList<>();
        FPDeviceFinger.initDeviceFinger("{\"appId\":\"1002\"}", callback(again));
        assertNotEquals("the id depends on the config", got.get(0), again.get(0));
    }

    @Test
    public void deviceFingerRejectsAConfigItCannotUse() {
        List<String> got = new ArrayList<>();
        FPDeviceFinger.initDeviceFinger("not json", callback(got));
        FPDeviceFinger.initDeviceFinger("{\"org\":\"x\"}", callback(got));
        FPDeviceFinger.initDeviceFinger(null, callback(got));
        assertEquals(3, got.size());
        for (String s : got) {
            assertTrue(s, s.startsWith("error:"));
        }
    }

    private static DeviceFingerCallback callback(List<String> got) {
        return new DeviceFingerCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                got.add(deviceId);
            }

            @Override
            public void onDeviceToken(String deviceToken) {
                got.add(deviceToken);
            }

            @Override
            public void onError(String errorMsg) {
                got.add("error:" + errorMsg);
            }
        };
    }
}
