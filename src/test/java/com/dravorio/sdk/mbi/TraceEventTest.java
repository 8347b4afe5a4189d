/*
 * Checks where analytics go when a game uses PZPlatform. traceEvent's first argument picks
 * Facebook app events, Firebase, Adjust, AppsFlyer or MBI. The SDK's own first-launch, login,
 * tutorial and payment events reach Adjust, AppsFlyer and Firebase. The platform classes used here
 * keep what they recorded in public lists and fields, which the assertions read directly, while
 * MBI events are read from a local MBIServer by polling.
 */
package com.dravorio.sdk.mbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.PZTestBase;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.stub.MBIServer;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The analytics a game reaches through PZPlatform: traceEvent by target, and the KPI events the
 * SDK traces itself.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceEventTest extends PZTestBase {

    /**
     * Polls the server until an event of that name is present; if several match, the last one in
     * the final scan is returned. The one-element array lets the lambda hand its result out.
     */
    private static JsonObject event(MBIServer server, String name) {
        JsonObject[] found = new JsonObject[1];
        await(() -> {
            for (JsonObject e : server.events()) {
                if (name.equals(e.get("event").getAsString())) {
                    found[0] = e;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void traceEventReachesEachOfItsFiveTargets() throws Exception {
        MBIServer server = MBIServer.start("mbi-key");
        try {
            // Aims MBI at the local server with its key and switches on the Facebook and AppsFlyer
            // integrations.
            channelConfig("url_MBI", server.url(), "key_MBI", "mbi-key", "facebook_app_id", "1700000000",
                    "appsFlyerDevKey", "dev-key");
            start();
            online();
            PZUserInfo user = guestLogin();
            PZFacebookHelper.getInstance().init(activity, false);
            // Targets as checked below: 1 Facebook, 2 Firebase, 3 Adjust, 7 AppsFlyer, 6 MBI.
            pz.traceEvent(1, "fb_level", "{\"level\":1}");
            assertEquals("fb_level", AppEventsLogger.EVENTS.get(AppEventsLogger.EVENTS.size() - 1).getString("event"));
            pz.traceEvent(2, "fir_level", "{\"level\":2}");
            assertTrue(FirebaseAnalytics.getInstance(activity).eventNames.contains("fir_level"));
            pz.traceEvent(3, "adj_token", "{\"level\":3}");
            AdjustEvent last = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
            assertEquals("adj_token", last.eventToken);
            // The Adjust event gets fpid and client_uuid, plus the JSON values as strings: level 3
            // becomes "3".
            assertEquals(Map.of("fpid", user.getUserId(), "client_uuid", user.getClientId(), "level", "3"),
                    last.callbackParameters);
            pz.traceEvent(7, "af_level", "{\"level\":7}");
            assertTrue(AppsFlyerLib.getInstance().eventNames.contains("af_level"));
            pz.traceEvent(6, "mbi_level", "{\"level\":6}");

            // MBI delivery is posted later, so it is found by polling the server rather than read
            // at once like the other targets.
            JsonObject custom = event(server, "mbi_level");
            assertEquals("custom", custom.get("event_tag").getAsString());
            assertEquals("backend", custom.get("app_id").getAsString());
            assertEquals("3.0", custom.get("data_version").getAsString());
            JsonObject properties = custom.getAsJsonObject("properties");
            // The JSON values go into properties as strings, and the device id is added next to
            // them.
            assertEquals("6", properties.get("level").getAsString());
            assertEquals(pz.getDeviceId(), properties.get("device_id").getAsString());
            JsonObject launch = event(server, "launch_start");
            assertEquals("core", launch.get("event_tag").getAsString());
            assertEquals(PZAnalyticsSDK.getMBILaunchId(), launch.get("launch_id").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void launchLoginTutorialAndPaymentReachAdjustAppsFlyerAndFirebase() throws Exception {
        channelConfig("appsFlyerDevKey", "dev-key", "firstLaunchEventToken_ADJ", "adj-first",
                "loginEventToken_ADJ", "adj-login", "completeTutorialEventToken_ADJ", "adj-tutorial",
                "paymentStartToken", "adj-pay-start", "paymentEventToken", "adj-pay");
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // These recorders are static and shared across tests; clearing them makes the indexes
        // below count from this test.
        Adjust.trackedEvents.clear();
        af.eventNames.clear();
        af.eventValues.clear();
        firebase.eventNames.clear();
        firebase.eventParams.clear();
        BillingClient.standInReset();
        // The price is in millionths, so 1990000 gives the revenue 1.99 that Adjust, AppsFlyer and
        // Firebase report.
        BillingClient.standInAddProduct("gems_100", "100 gems", 1990000, "USD");
        BillingClient.standInApprovePurchase("gems_100");
        start();
        PZUserInfo user = guestLogin();
        pz.traceCompleteTutorial();
        Map<String, Object> props = new HashMap<>();
        props.put("level", 7);
        // A null property value reaches Firebase as the string "null".
        props.put("guild", null);
        pz.setUserProperties(props);
        pz.setSessionTimeoutDuration(60000);
        PZProduct product = new PZProduct();
        product.setProductId("gems_100");
        pz.pay(activity, product);
        await(() -> listener.order != null);
        PZOrder order = listener.order;
        // A later launch is not the first.
        listener.calls.clear();
        start();

        List<String> tokens = new ArrayList<>();
        for (AdjustEvent event : Adjust.trackedEvents) {
            tokens.add(event.eventToken);
        }
        assertEquals(List.of("adj-first", "adj-login", "adj-tutorial", "adj-pay-start", "adj-pay"), tokens);
        // Index 4 is the payment event, which carries the revenue and currency.
        assertEquals(1.99, Adjust.trackedEvents.get(4).revenue, 0.001);
        assertEquals("USD", Adjust.trackedEvents.get(4).currency);
        assertEquals(user.getUserId(), Adjust.sessionCallbackParameters.get("fpid"));
        assertEquals(user.getClientId(), Adjust.sessionCallbackParameters.get("client_uuid"));

        assertEquals(user.getUserId(), af.customerUserId);
        assertEquals(List.of("App First Launch", "Login", "af_tutorial_completion", "Payment Start", "af_purchase"),
                af.eventNames);
        Map<String, Object> purchase = af.eventValues.get(4);
        // AppsFlyer gets the revenue as a Float 1.99f and the quantity as an Integer 1.
        assertEquals(1.99f, purchase.get("af_revenue"));
        assertEquals("USD", purchase.get("af_currency"));
        assertEquals(1, purchase.get("af_quantity"));
        assertEquals(order.getOrderId(), purchase.get("af_order_id"));
        assertEquals(order.getTransactionId(), purchase.get("af_receipt_id"));

        // Firebase gets no first-launch event, so its login is at index 0 and the purchase at
        // index 3.
        assertEquals(List.of("login", "tutorial_complete", "payment_start", "purchase"), firebase.eventNames);
        assertEquals(user.getClientId(), firebase.eventParams.get(0).getString("client_uuid"));
        Bundle paid = firebase.eventParams.get(3);
        assertEquals(order.getTransactionId(), paid.getString("transactionId"));
        assertEquals("USD", paid.getString("currency"));
        assertEquals(1.99f, paid.getFloat("revenue"), 0.001);
        assertEquals(user.getUserId(), firebase.userId);
        assertEquals(user.getUserId(), FirebaseCrashlytics.getInstance().userId);
        assertEquals("7", firebase.userProperties.get("level"));
        assertEquals("null", firebase.userProperties.get("guild"));
        assertEquals(60000, firebase.sessionTimeoutDuration);
    }
}
