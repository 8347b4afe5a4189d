/*
 * Holds one event's token, properties and details, plus a name and a loop id that are set after
 * construction, and turns them into a single JSON object.
 */
package com.dravorio.sdk.mbi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked event on its way to the database: sdkProperties are the caller's properties,
 * mDetails the details DataHandle writes under "detail" ("details" for monitor events).
 */
public class DataDescription {

    final String mToken;
    final JSONObject sdkProperties;
    final JSONObject mDetails;
    String eventName;
    int loop_id;

    DataDescription(String token, JSONObject properties, JSONObject details) {
        this.mToken = token;
        this.sdkProperties = properties;
        this.mDetails = details;
    }

    /**
     * The event as one JSON object: event, loop_id, properties and details.
     */
    JSONObject get() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event", eventName);
        json.put("loop_id", loop_id);
        // Null properties or details become empty objects, so both keys are always present. A null
        // eventName instead drops the "event" key, because org.json's put removes a key when given
        // null.
        json.put("properties", sdkProperties == null ? new JSONObject() : sdkProperties);
        json.put("details", mDetails == null ? new JSONObject() : mDetails);
        return json;
    }
}
