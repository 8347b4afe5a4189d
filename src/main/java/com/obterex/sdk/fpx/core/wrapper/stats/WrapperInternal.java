/*
 * Connects stats calls to FPXLogAgent. init reads the log agent app id, key, server URL and
 * channel id from BaseWrapperManager config. trace turns a call's arguments into a custom event.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class WrapperInternal {

    public void init() {
        try {
            String app_id = (String) BaseWrapperManager.getInstance().getFpxConfig("logAgent_app_id");
            String app_key = (String) BaseWrapperManager.getInstance().getFpxConfig("logAgent_app_key");
            String server_url = (String) BaseWrapperManager.getInstance().getFpxConfig("logAgent_url");
            String channel_id = (String) BaseWrapperManager.getInstance().getFpxConfig("channel_id");
            FPXLogAgent.getInstance().init(app_id, app_key, server_url, channel_id);
        } catch (Throwable e) {
            // Any Throwable, including a config value that is not a String, is logged here instead
            // of propagating out of the wrapper's init.
            FunLog.e("logAgent init fail:" + e.getMessage());
        }
    }

    public void trace(Map<String, Object> args) {
        String event_name = (String) args.get("event_name");
        String event_tag = (String) args.get("event_tag");
        String ext = (String) args.get("extra");
        Map<String, Object> extra = new ConcurrentHashMap<>();
        // extra is an optional JSON object string; each top-level key is copied into the map, so
        // {"level":3} yields the entry level → 3.
        if (ext != null) {
            try {
                JSONObject jsonObject = new JSONObject(ext);
                for (Iterator<String> keyiterator = jsonObject.keys(); keyiterator.hasNext(); ) {
                    String key = keyiterator.next();
                    extra.put(key, jsonObject.get(key));
                }
            } catch (Throwable e) {
                // Malformed JSON is only logged; keys copied before the failure stay in the map
                // and the event is still sent.
                FunLog.d("[trace] trace fail:" + e.getMessage());
            }
        }
        FPXLogAgent.getInstance().traceCustomEvent(event_tag, event_name, extra);
    }


}
