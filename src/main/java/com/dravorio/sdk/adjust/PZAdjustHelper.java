/*
 * Sends events to Adjust and reads its attribution. traceEvent builds one AdjustEvent per call. It
 * adds the user's fpid and client_uuid, then every attribute as a string callback parameter, then
 * the order's revenue when an order is given. An empty token drops the event with a warning.
 * getAdjustAttribution turns Adjust's current attribution into a flat JSON object.
 */
package com.dravorio.sdk.adjust;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrapper around Adjust: events carry the user's ids and the given attributes as callback
 * parameters, and a payment's revenue.
 */
public class PZAdjustHelper {

    /**
     * Same as the four-argument form with no order, so no revenue is set.
     */
    public static void traceEvent(String eventToken, PZUserInfo userInfo, Map<String, Object> eventValue) {
        traceEvent(eventToken, userInfo, eventValue, null);
    }

    public static void traceEvent(String eventToken, PZUserInfo userInfo, Map<String, Object> eventValue, PZOrder order) {
        if (TextUtils.isEmpty(eventToken)) {
            Logger.w("Adjust event token is empty, event not sent.");
            return;
        }
        AdjustEvent event = new AdjustEvent(eventToken);
        if (userInfo != null) {
            // The user ids go in before the given attributes, and a null user adds neither.
            event.addCallbackParameter("fpid", userInfo.getUserId());
            event.addCallbackParameter("client_uuid", userInfo.getClientId());
        }
        if (eventValue != null) {
            for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
                // Values go through String.valueOf, so a null value becomes the text "null" and
                // any other object its toString().
                event.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (order != null) {
            // Revenue is the order's amount in the order's own currency, set only when an order is
            // passed.
            event.setRevenue(order.getAmount(), order.getCurrency());
        }
        Adjust.trackEvent(event);
    }

    /**
     * @return Adjust's attribution as JSON text, or "" while Adjust has none.
     */
    public static String getAdjustAttribution() {
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution == null) {
            return "";
        }
        JSONObject result = new JSONObject();
        try {
            // A null field is simply left out: org.json's put with a null value removes the key
            // rather than storing null.
            result.put("trackerToken", attribution.trackerToken);
            result.put("trackerName", attribution.trackerName);
            result.put("network", attribution.network);
            result.put("campaign", attribution.campaign);
            result.put("adgroup", attribution.adgroup);
            result.put("creative", attribution.creative);
            result.put("clickLabel", attribution.clickLabel);
            result.put("adid", attribution.adid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
