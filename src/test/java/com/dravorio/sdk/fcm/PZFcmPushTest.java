package com.dravorio.sdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.notification.PZNotificationWrapper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PZFcmPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tokenReachesListenerMessageAndAppsFlyer() throws Exception {
        PZAppsflyerHelper.onAppCreate(app, "dev-key");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> tokens = new ArrayList<>();
        PZFcmPush.getInstance().init(activity, tokens::add);

        String token = FirebaseMessaging.getInstance().token;
        assertNotNull(token);
        assertEquals(List.of(token), tokens);
        assertEquals(token, new JSONObject(PZFcmPush.getInstance().getPushDeviceTokenMessage()).getString("device_token"));
        assertEquals(token, AppsFlyerLib.getInstance().uninstallToken);

        // A refreshed token comes through the manifest's messaging service.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(PZFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
        Robolectric.setupService(PZFirebaseMessagingService.class).onNewToken("refreshed");
        assertEquals("refreshed", PZFirebaseMessagingService.deviceToken);
        assertEquals(List.of(token, "refreshed"), tokens);
        assertEquals("refreshed", AppsFlyerLib.getInstance().uninstallToken);

        FcmUtils.pushDeviceTokenTOServer("");
        FcmUtils.pushDeviceTokenTOServer(null);
        assertEquals("refreshed", AppsFlyerLib.getInstance().uninstallToken);
    }

    @Test
    public void pushMessageReachesNotificationListener() throws Exception {
        PZFirebaseMessagingService service = Robolectric.setupService(PZFirebaseMessagingService.class);
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm").addData("title", "Raid").addData("body", "starts").build();
        PZNotificationWrapper.getInstance().setNotificationListener(null);
        service.onMessageReceived(message);

        List<String> received = new ArrayList<>();
        PZNotificationWrapper.getInstance().setNotificationListener(received::add);
        service.onMessageReceived(message);
        assertEquals(1, received.size());
        JSONObject data = new JSONObject(received.get(0));
        assertEquals("Raid", data.getString("title"));
        assertTrue(data.has("body"));
    }
}
