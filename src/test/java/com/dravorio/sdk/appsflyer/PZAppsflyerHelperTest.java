package com.dravorio.sdk.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.deeplink.DeepLinkWrapper;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.payment.PZOrder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PZAppsflyerHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppsFlyerLib af = AppsFlyerLib.getInstance();

    @Before
    public void setUp() {
        af.eventNames.clear();
        af.eventValues.clear();
        PZAppsflyerHelper.onAppCreate(app, "dev-key");
    }

    @Test
    public void eventsAndBaseAttrsReachAppsFlyer() {
        assertEquals("dev-key", af.devKey);
        assertTrue(af.started);

        PZUserInfo user = new PZUserInfo();
        user.setUserId("fp-9");
        PZAppsflyerHelper.traceFirstLaunch();
        PZAppsflyerHelper.traceLogin(user);
        PZAppsflyerHelper.traceCompleteTutorial();
        PZOrder order = new PZOrder();
        order.setOrderId("o-1");
        order.setProductId("gems");
        order.setTransactionId("t-1");
        order.setAmount(4.99f);
        order.setCurrency("USD");
        PZAppsflyerHelper.tracePurchase(order);
        assertEquals("fp-9", af.customerUserId);
        assertEquals(List.of("App First Launch", "Login", "af_tutorial_completion", "af_purchase"), af.eventNames);
        Map<String, Object> purchase = af.eventValues.get(3);
        assertEquals(4.99f, purchase.get("af_revenue"));
        assertEquals("USD", purchase.get("af_currency"));
        assertEquals(1, purchase.get("af_quantity"));
        assertEquals("o-1", purchase.get("af_order_id"));
        assertEquals("t-1", purchase.get("af_receipt_id"));

        PZAppData.onApplicationCreate(app);
        Map<String, Object> attrs = PZAppsflyerHelper.getAPFBaseAttrs();
        String uid = af.getAppsFlyerUID(app);
        assertFalse(uid.isEmpty());
        assertEquals(uid, attrs.get("appsflyer_id"));
        assertEquals(af.getSdkVersion(), attrs.get("sdk_version"));
        assertEquals(app.getPackageName(), attrs.get("app_id"));
    }

    @Test
    public void attributionReachesTheDeepLinkListenerBeforeAndAfterItIsSet() throws Exception {
        PZDeepLinkWrapper.setDeepLinkListener(null);
        af.performOnAppAttribution(app, URI.create("game://open/shop?campaign=spring&af_sub1=a%20b"));
        JSONObject data = new JSONObject(DeepLinkWrapper.mData);
        assertEquals("spring", data.getString("campaign"));
        assertEquals("a b", data.getString("af_sub1"));

        List<String> received = new ArrayList<>();
        PZDeepLinkWrapper.setDeepLinkListener(received::add);
        assertEquals(List.of(DeepLinkWrapper.mData), received);

        af.performOnAppAttribution(app, URI.create("game://open?campaign=summer"));
        assertEquals(2, received.size());
        assertEquals("summer", new JSONObject(received.get(1)).getString("campaign"));
    }
}
