/*
 * Builds real-user-monitoring events and hands them on. Each trace method starts from a fresh JSON
 * object holding PZAppData's RUM attributes and adds its own fields. It then passes the object
 * with an event name to handleEvent, which forwards the JSON text to the handler set through
 * setRUMHandleEvent. The singleton is created on first use with double-checked locking on a
 * volatile field.
 */
package com.dravorio.sdk.analyze;

import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds RUM (real user monitoring) events on PZAppData's RUM attributes and hands them to the
 * game's RUMHandleEvent. Without a handler, events are only logged.
 */
public class PZRUMHelper {
    /**
     * volatile is what lets the double-checked creation in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile PZRUMHelper _instance = null;
    /**
     * May be replaced at any time; handleEvent reads it once per event.
     */
    private RUMHandleEvent mHandleEvent;

    private PZRUMHelper() {
    }

    public static PZRUMHelper getInstance() {
        if (_instance == null) {
            synchronized (PZRUMHelper.class) {
                if (_instance == null) {
                    _instance = new PZRUMHelper();
                }
            }
        }
        return _instance;
    }

    public void setRUMHandleEvent(RUMHandleEvent handleEvent) {
        mHandleEvent = handleEvent;
    }

    /**
     * One account server request: its url, HTTP status, the server's code and message, and the
     * time it took.
     */
    public void traceAPIRequestCostTime(String url, String httpStatus, String retCode, String msg, String cost) {
        // The fixed keys are written after the shared attributes, so a RUM attribute with the same
        // name is overwritten by the request's own value.
        JSONObject data = getBaseData();
        try {
            data.put("url", url);
            data.put("http_status", httpStatus);
            data.put("ret_code", retCode);
            data.put("msg", msg);
            data.put("cost", cost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handleEvent("api_request", data);
    }

    public void tracePurchaseDetail(String head, String detailed, String orderId) {
        // Same order as the request event: shared attributes first, then head, detailed and
        // order_id, sent as purchase_detail.
        JSONObject data = getBaseData();
        try {
            data.put("head", head);
            data.put("detailed", detailed);
            data.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handleEvent("purchase_detail", data);
    }

    private JSONObject getBaseData() {
        JSONObject data = new JSONObject();
        // A null attribute map gives an empty object; an entry that put rejects is skipped after
        // its stack trace, and the rest still go in.
        Map<String, Object> attrs = PZAppData.getRUMAttrs();
        if (attrs != null) {
            for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                try {
                    data.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    private void handleEvent(String eventName, JSONObject data) {
        // Read into a local once, so a handler cleared by another thread between the check and the
        // call cannot turn into a call on null.
        RUMHandleEvent handleEvent = mHandleEvent;
        if (handleEvent == null) {
            Logger.d("RUM event " + eventName + " without handler: " + data);
            return;
        }
        handleEvent.handleEvent(eventName, data.toString());
    }
}
