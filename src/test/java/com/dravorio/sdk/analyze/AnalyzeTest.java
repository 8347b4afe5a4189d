package com.dravorio.sdk.analyze;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.appsflyer.PZAppsflyerHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.fcm.PZFirebaseMessagingService;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.milavia.sdk.base.FunSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppsFlyerLib af = AppsFlyerLib.getInstance();
    private FirebaseAnalytics firebase;

    /** A channel config with an Adjust token for each event (the shipped one has none). */
    private static void setChannelConfig(String json) throws Exception {
        Field field = PZChannelConfig.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object config = null;
        if (json != null) {
            Constructor<PZChannelConfig> constructor = PZChannelConfig.class.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            config = constructor.newInstance(json);
        }
        field.set(null, config);
    }

    @Before
    public void setUp() throws Exception {
        FunSdk.setAppContext(app);
        PZAppData.onApplicationCreate(app);
        setChannelConfig("{\"firstLaunchEventToken_ADJ\":\"adj-first\",\"loginEventToken_ADJ\":\"adj-login\","
                + "\"completeTutorialEventToken_ADJ\":\"adj-tutorial\",\"paymentStartToken\":\"adj-pay-start\","
                + "\"paymentEventToken\":\"adj-pay\"}");
        PZAppsflyerHelper.onAppCreate(app, "dev-key");
        firebase = FirebaseAnalytics.getInstance(app);
        Adjust.trackedEvents.clear();
        af.eventNames.clear();
        af.eventValues.clear();
        firebase.eventNames.clear();
        firebase.eventParams.clear();
    }

    @After
    public void tearDown() throws Exception {
        setChannelConfig(null);
    }

    private static List<String> adjustTokens() {
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent event : Adjust.trackedEvents) tokens.add(event.eventToken);
        return tokens;
    }

    @Test
    public void firstLaunchIsTracedOnlyOnce() {
        Analyze.traceLaunch(app);
        Analyze.traceLaunch(app);
        assertEquals(List.of("adj-first"), adjustTokens());
        assertEquals(List.of("App First Launch"), af.eventNames);
    }

    @Test
    public void loginTutorialAndPaymentReachEachPlugin() {
        PZFirebaseMessagingService.deviceToken = "push-token";
        PZUserInfo user = new PZUserInfo();
        user.setUserId("fp-1");
        user.setClientId("c-1");
        Analyze.traceLogin(app, user);
        Analyze.traceCompleteTutorial(app);
        PZProduct product = new PZProduct();
        Analyze.tracePaymentStart(app, product);
        PZOrder order = new PZOrder();
        order.setTransactionId("t-1");
        order.setAmount(2.5f);
        order.setCurrency("USD");
        Analyze.tracePayment(app, order);

        assertEquals("fp-1", Adjust.sessionCallbackParameters.get("fpid"));
        assertEquals("c-1", Adjust.sessionCallbackParameters.get("client_uuid"));
        assertEquals(List.of("adj-login", "adj-tutorial", "adj-pay-start", "adj-pay"), adjustTokens());
        assertEquals(2.5, Adjust.trackedEvents.get(3).revenue, 0.001);
        assertEquals("fp-1", af.customerUserId);
        assertEquals(List.of("Login", "af_tutorial_completion", "Payment Start", "af_purchase"), af.eventNames);
        assertEquals("push-token", af.uninstallToken);
        assertEquals(List.of("login", "tutorial_complete", "payment_start", "purchase"), firebase.eventNames);
        assertEquals("c-1", firebase.eventParams.get(0).getString("client_uuid"));
        Bundle purchase = firebase.eventParams.get(3);
        assertEquals("t-1", purchase.getString("transactionId"));
        assertEquals("USD", purchase.getString("currency"));
        assertEquals(2.5f, purchase.getFloat("revenue"), 0.001);
    }
}
