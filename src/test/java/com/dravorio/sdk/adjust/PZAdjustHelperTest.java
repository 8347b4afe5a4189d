package com.dravorio.sdk.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.payment.PZOrder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PZAdjustHelperTest {

    @Test
    public void eventsCarryUserAttributesAndRevenue() {
        Adjust.trackedEvents.clear();
        PZUserInfo user = new PZUserInfo();
        user.setUserId("fp-1");
        user.setClientId("c-1");
        PZAdjustHelper.traceEvent("tok-a", user, Map.of("level", 5));
        PZOrder order = new PZOrder();
        order.setAmount(1.99f);
        order.setCurrency("EUR");
        PZAdjustHelper.traceEvent("tok-b", user, null, order);
        PZAdjustHelper.traceEvent("", user, null);
        PZAdjustHelper.traceEvent(null, user, null, order);

        assertEquals(2, Adjust.trackedEvents.size());
        AdjustEvent first = Adjust.trackedEvents.get(0);
        assertEquals("tok-a", first.eventToken);
        assertEquals(Map.of("fpid", "fp-1", "client_uuid", "c-1", "level", "5"), first.callbackParameters);
        assertNull(first.revenue);
        AdjustEvent paid = Adjust.trackedEvents.get(1);
        assertEquals(1.99, paid.revenue, 0.001);
        assertEquals("EUR", paid.currency);
    }

    @Test
    public void attributionIsGivenAsJson() throws Exception {
        Adjust.attribution = null;
        assertEquals("", PZAdjustHelper.getAdjustAttribution());
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        attribution.adid = "adid-1";
        Adjust.attribution = attribution;
        JSONObject json = new JSONObject(PZAdjustHelper.getAdjustAttribution());
        assertEquals("Organic", json.getString("network"));
        assertEquals("adid-1", json.getString("adid"));
        Adjust.attribution = null;
    }
}
