/*
 * Wraps FunLogAgent for analytics: init builds its configuration, starts the agent with the SDK
 * context and at once reports a launch event. Events are routed by name: launch, login,
 * onGameStart, onGameStop and pay go to the core component with attributes taken from FPXData, and
 * any other name goes to FunLogAgent.traceEvent with the caller's params. onResume and onStop
 * reach the core component only after init has run.
 */
package com.obterex.sdk.fpx.core.log_agent;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.bi.FPLogAgentConfig;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.data.FPXData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FPXLogAgent
{
    private static class InstanceImpl
    {
        private static final FPXLogAgent mInstance = new FPXLogAgent();
    }

    public static FPXLogAgent getInstance() {
        return InstanceImpl.mInstance;
    }

    private FPXLogAgent() {
    }

    private static final int MAX_SIZE = 5000;

    /**
     * Checked only by onResume and onStop; the event methods and attachAppsFlyerID do not consult
     * it.
     */
    private boolean isInit = false;

    public void init(String appId, String appKey, String url, String channel) {
        FunLog.i("[FPXLogAgent|init] appId:[{0}], appKey:[{1}], url:[{2}]", appId, appKey, url);
        FPLogAgentConfig config = new FPLogAgentConfig();

        config.setLogAgentAppId(appId);
        config.setLogAgentAppKey(appKey);
        config.setLogAgentUrl(url);
        config.setLogAgentMaxSize(MAX_SIZE);
        // Heartbeat interval, report size and report time are fixed here; only appId, appKey, url
        // and channel change from call to call.
        config.setLogAgentHeartbeatInterval(60 * 1000);
        config.setLogAgentReportSize(50);
        config.setLogAgentReportTime(5 * 1000);
        config.setPkgChannel(channel);

        FunLogAgent.getInstance().init(FPXInternal.getInstance().getContext(), config);
        // Set only after FunLogAgent.init returns, so lifecycle calls made earlier are ignored;
        // the launch event that follows goes through switchEvent to the core launch call.
        isInit = true;
        FPXLogAgent.getInstance().traceEvent("launch", new ConcurrentHashMap<>());
    }

    public void onResume() {
        if (isInit) {
            FunLogAgent.getInstance().getCoreComponent().onResume();
        }
    }

    public void onStop() {
        if (isInit) {
            FunLogAgent.getInstance().getCoreComponent().onStop();
        }
    }

    public void attachAppsFlyerID(String appsFlyerId) {
        FunLogAgent.getInstance().attachAppsFlyerId(appsFlyerId);
    }

    public void traceEvent(String eventName, Map<String, Object> params) {
        FunLog.i("[FPXLogAgent|traceEvent] eventName:[{0}], tag:[{1}]", eventName, FunLogAgent.TAG_CORE);
        switchEvent(FunLogAgent.TAG_CORE, eventName, params);
    }

    public void traceCustomEvent(String tag, String eventName, Map<String, Object> params) {
        FunLog.i("[FPXLogAgent|traceEvent] eventName:[{0}], tag:[{1}]", eventName, tag);
        switchEvent("custom", eventName, params);
    }


    /**
     * params are used only by the default branch; each known name ignores them and builds its own
     * attributes or none.
     */
    private void switchEvent(String tag, String eventName, Map<String, Object> params) {
        Map<String, Object> attributes = new ConcurrentHashMap<>();
        switch (eventName) {
            case "launch":
                FunLogAgent.getInstance().getCoreComponent().launch();
                break;
            case "login":
                // The timestamp is the moment this event is sent, and userId comes from FPXData,
                // so updateUserData must run first or a stale or null id is reported.
                attributes.put("fpid_create_ts", System.currentTimeMillis());
                FunLogAgent.getInstance().getCoreComponent().login(FPXData.getInstance().getUserData().userId, attributes, true);
                break;
            case "onGameStart":
                // Values are read from FPXData at call time, so updateGameData must run first or
                // the empty-string defaults are sent.
                attributes.put("game_session_id", FPXData.getInstance().getGameData().sessionId);
                attributes.put("game_uid", FPXData.getInstance().getGameData().roleId);
                attributes.put("gameserver_id", FPXData.getInstance().getGameData().serverId);
                attributes.put("fpid_create_ts", FPXData.getInstance().getGameData().createTimeTs);
                FunLogAgent.getInstance().getCoreComponent().onGameStart(attributes);
                break;
            case "onGameStop":
                FunLogAgent.getInstance().getCoreComponent().onGameStop();
                break;
            case "pay":
                // pay is reported with an empty attribute map.
                FunLogAgent.getInstance().getCoreComponent().pay(new ConcurrentHashMap<>());
                break;
            // For example, traceCustomEvent("x", "level_up", p) arrives here as
            // FunLogAgent.traceEvent("custom", "level_up", p).
            default:
                FunLogAgent.getInstance().traceEvent(tag, eventName, params);
        }
    }
}
