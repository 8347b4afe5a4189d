package com.dravorio.sdk.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravorio.sdk.data.PZAppData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PZRUMHelperTest {

    @Test
    public void eventsReachTheGamesHandlerWithRumAttrs() throws Exception {
        PZAppData.onApplicationCreate(RuntimeEnvironment.getApplication());
        PZRUMHelper rum = PZRUMHelper.getInstance();
        rum.setRUMHandleEvent(null);
        rum.traceAPIRequestCostTime("http://127.0.0.1/x", "500", null, "lost", "3");

        List<String> names = new ArrayList<>();
        List<String> events = new ArrayList<>();
        rum.setRUMHandleEvent((name, data) -> {
            names.add(name);
            events.add(data);
        });
        rum.traceAPIRequestCostTime("http://127.0.0.1/api/v2/login", "200", "0", "ok", "42");
        rum.tracePurchaseDetail("pay", "unpaid", "o-7");

        assertEquals(List.of("api_request", "purchase_detail"), names);
        JSONObject api = new JSONObject(events.get(0));
        JSONObject purchase = new JSONObject(events.get(1));
        assertEquals("http://127.0.0.1/api/v2/login", api.getString("url"));
        assertEquals("200", api.getString("http_status"));
        assertEquals("0", api.getString("ret_code"));
        assertEquals("42", api.getString("cost"));
        for (String key : PZAppData.getRUMAttrs().keySet()) {
            assertTrue(key, api.has(key));
        }
        assertEquals("o-7", purchase.getString("order_id"));
        assertEquals("unpaid", purchase.getString("detailed"));
    }
}
