/*
 * Turns app lifecycle callbacks and track calls into DataDescription records and hands them to the
 * shared DataHandle for saving and upload. Session, launch and loop ids live in static fields, so
 * they are shared by every instance in the process and included in each event JSON. The counter of
 * started screens drives focus_in and focus_out, and a stop that brings it to zero also sends
 * session_end once a session has started. The track overloads funnel into one method that
 * validates the name and properties, updates session or launch state, and assigns a loop id.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.utils.NtpTime;
import com.dravorio.sdk.mbi.utils.PropertyUtils;
import com.dravorio.sdk.mbi.utils.Utils;
import com.dravorio.sdk.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHandler implements IEventHandler {
    private PZDataConfig pzDataConfig;
    DataHandle dataHandle;

    public static long session_start_time;

    public static long launch_start_time;
    /**
     * Shared cyclic counter that supplies loop ids; it holds the next id to hand out.
     */
    public static AtomicInteger loop_count = new AtomicInteger(1);

    public static String session_id = "";

    public static String launch_id = "";

    protected static String appsflyer_id = "";

    private static String fpid = "";

    private int appCount = 0;

    private InternalState internalState;
    /**
     * Per-instance flags; isRunInBackground starts true, so the first onStart sends focus_in.
     */
    public  static class InternalState {
        boolean isLaunchEnd = false;
        boolean isSessionStart = false;
        boolean isInit = false;
        private boolean isRunInBackground = true;
    }

    private EventHandler(PZDataConfig pzDataConfig){

        init(pzDataConfig);
        internalState = new InternalState();
        internalState.isInit = true;
        // The launch id is created only while it is empty, so later instances in the same process
        // reuse it and keep the first launch start time.
        if (TextUtils.isEmpty(launch_id)) {
            launch_id = Utils.generateUniqueId();
            PZAppData.setMBILaunchId(launch_id);
            launch_start_time = System.currentTimeMillis();
        }

        dataHandle = DataHandle.getInstance(pzDataConfig);

    }

    @Override
    public void init(PZDataConfig pzDataConfig) {
        this.pzDataConfig = pzDataConfig;
    }

    /**
     * Returns null for a missing or invalid config; otherwise builds a new handler each call, all
     * of which share one DataHandle per application context.
     */
    public static EventHandler getInstance(PZDataConfig pzDataConfig) {
        if(pzDataConfig == null){
            Logger.e("PZDataConfig missing");
            return null;
        }
        else if(!pzDataConfig.isValid()){
            Logger.e("PZDataConfig not initialized correctly");
            return null;
        }else {
            return new EventHandler(pzDataConfig);
        }
    }

    @Override
    public Context getContext() {
        return pzDataConfig.mContext;
    }

    /**
     * Each start increments the counter and calls trackSessionStart; focus_in is sent only on the
     * move out of the background state, so a second started screen sends nothing more.
     */
    @Override
    public void onStart() {
        appCount++;
        PZAnalyticsSDK.trackSessionStart();
        if (internalState.isRunInBackground) {
            internalState.isRunInBackground = false;
            track("focus_in");
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * When the last started screen stops, the counter reaches zero and the app is treated as left.
     */
    @Override
    public void onStop() {
        appCount--;
        if ( appCount == 0) {
            leaveApp(getContext());
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void track(String eventName) {
        track(eventName, null);
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        track(eventName, properties, null);
    }

    /**
     * Drops the event when not initialised, when the config is missing, when the event is
     * disabled, or when the name or properties fail validation; the name or properties are logged
     * and nothing is stored.
     */
    @Override
    public void track(String eventName, JSONObject properties, JSONObject details) {
        if (!internalState.isInit) {
            Logger.w("PZAnalytics SDK is not init,please check if module is integrated!");
            return;
        }
        if (null == pzDataConfig) {
            Logger.w("Cannot track without init PZDataCollector.");
            //尚未初始化
            return;
        }
        if (pzDataConfig.isDisabledEvent(eventName)) {
            Logger.d("Ignoring disabled event [" + eventName + "]");
            return;
        }
        if (PropertyUtils.isInvalidName(eventName)) {
            Log.w("ContentValues", "Event name[" + eventName + "] is invalid. Event name must be string that starts with English letter, and contains letter, number, and '_'. The max length of the event name is 50.");
            Log.e("ContentValues", "Invalid event name: " + eventName);
        } else {
            if(!PropertyUtils.checkProperty(properties)){
                Log.w("ContentValues", "The data contains invalid key or value: " + properties.toString());
                Log.e("ContentValues", "Invalid properties. Please refer to SDK debug log for detail reasons.");
            } else {
                // Each session_start makes a new session id and resets the session start time from
                // the calibrated clock.
                if (eventName.equals("session_start")) {
                    session_id = Utils.generateUniqueId();
                    PZAppData.setMBISessionId(session_id);
                    session_start_time = NtpTime.getCalibratedDate().getTime();
                    internalState.isSessionStart = true;
                }
                // Only the first launch_end of this instance is recorded; any later one returns
                // before anything is stored.
                if (eventName.equals("launch_end")) {
                    if (internalState.isLaunchEnd) {
                        return;
                    }
                    JSONObject launchInfo = new JSONObject();
                    try {
                        launchInfo.put("launch_length", System.currentTimeMillis() - launch_start_time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    internalState.isLaunchEnd = true;
                }

                // The caller's details object is modified in place to carry the appsflyer and user
                // ids.
                if(details == null){
                    details = new JSONObject();
                }
                try {
                    details.put("appsflyer_id", appsflyer_id);
                    details.put("user_id", fpid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DataDescription dataDescription = new DataDescription(pzDataConfig.mToken, properties, details);
                dataDescription.eventName = eventName;
                // A caller-supplied loop_id is used as given. Otherwise ids cycle from 1 to 30: at
                // 30 the id 30 is assigned and the counter becomes 31, so the next call resets it
                // to 1 and assigns 1.
                if (properties != null && properties.has("loop_id")) {
                    dataDescription.loop_id = properties.optInt("loop_id");
                } else {
                    synchronized (EventHandler.class) {
                        if (loop_count.intValue()>30) {
                            loop_count.set(1);
                        }
                        dataDescription.loop_id = loop_count.intValue();
                        loop_count.incrementAndGet();
                    }
                }
                trackI(dataDescription,false);
            }
        }
    }

    /**
     * Monitor events skip every validation in track and are stored with the monitor JSON layout.
     */
    @Override
    public void trackMonitor(String eventName, JSONObject clientProperties, JSONObject serverProperties){
        DataDescription dataDescription = new DataDescription(pzDataConfig.mToken, clientProperties, serverProperties);
        dataDescription.eventName = eventName;
        trackI(dataDescription,true);
    }

    private void trackI(DataDescription dataDescription,boolean isMonitor) {
        dataHandle.saveClickData(dataDescription,isMonitor);
    }

    @Override
    public String getMBISessionId() {
        return session_id;
    }

    @Override
    public String getMBILaunchId() {
        return launch_id;
    }

    public static void setAppsFlyerId(String appsflyerId){
        appsflyer_id = appsflyerId;
    }

    public static void setUserId(String fpid){
        EventHandler.fpid = fpid;
    }

    /**
     * Marks the app as in the background so the next onStart sends focus_in again, then sends
     * focus_out; session_end follows only when a session has started.
     */
    private void leaveApp(Context context) {
        // 结束session_id
        internalState.isRunInBackground = true;
        track("focus_out");
        if(internalState.isSessionStart){
            JSONObject session_end_info = new JSONObject();
            long stamp = NtpTime.getCalibratedDate().getTime();
            try {
                session_end_info.put("event_ts", stamp);
                session_end_info.put("launch_id", launch_id);
                session_end_info.put("session_id", session_id);
                // Records the counter's current value, which is the id the next event without a
                // loop_id will receive, not the id of the last event.
                session_end_info.put("loop_id", loop_count.intValue());
                session_end_info.put("session_length", (stamp - session_start_time));
            } catch (Exception e) {

            }
            track("session_end",null,session_end_info);
        }

    }


}
