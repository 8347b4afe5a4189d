/*
 * Every event, whether from traceEvent or from CoreComponent, passes through enqueue. enqueue
 * turns it into JSON together with the current user id, appends it under the queue's lock, drops
 * the oldest events beyond maxSize and may schedule a report. Timed reports, immediate reports and
 * heartbeats all run on one daemon thread. Each report pulls batches, posts each one synchronously
 * and puts a failed batch back at the head. The queue, config, user id and package name are shared
 * between the caller threads and that thread.
 */
package com.obterex.sdk.bi;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Log agent: events are queued and posted as JSON to the configured url, in batches of reportSize,
 * every reportTime ms, and at once when a batch is full or a session ends. A batch that fails to
 * post goes back to the queue for the next round.
 */
public final class FunLogAgent {

    /**
     * Tag of every event that CoreComponent sends.
     */
    public static final String TAG_CORE = "core";

    /**
     * Holder idiom: the singleton is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceImpl {
        private static final FunLogAgent mInstance = new FunLogAgent();
    }

    public static FunLogAgent getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Guarded by its own monitor, not by the agent's, so init never blocks enqueue; the oldest
     * event is first.
     */
    private final LinkedList<JSONObject> mQueue = new LinkedList<>();
    private final CoreComponent mCoreComponent = new CoreComponent();
    /**
     * One thread, so reports and heartbeats never overlap and run in submission order; a daemon
     * thread does not keep the process alive.
     */
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "FunLogAgent");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Read once into a local in each method, so an init that runs at the same time cannot swap the
     * config in the middle of a call.
     */
    private volatile FPLogAgentConfig mConfig;
    private String mPkgName = "";
    private volatile String mUserId;
    private volatile String mAppsFlyerId;
    /**
     * Guarded by the init lock; it holds the timer that init started most recently.
     */
    private ScheduledFuture<?> mReportTask;

    private FunLogAgent() {
    }

    /**
     * Takes the settings and (re)starts the timed report. Events traced before init wait in the
     * queue.
     */
    public synchronized void init(Context context, FPLogAgentConfig config) {
        // config must not be null, since its getters are called here before anything else.
        FunLog.i("[FunLogAgent|init] url:[{0}], channel:[{1}]", config.getLogAgentUrl(), config.getPkgChannel());
        if (context != null) {
            mPkgName = context.getPackageName();
        }
        mConfig = config;
        // cancel(false) lets a report that is already running finish, and the old timer is stopped
        // before a second one is started.
        if (mReportTask != null) {
            mReportTask.cancel(false);
        }
        long reportTime = config.getLogAgentReportTime();
        // The first report comes one full reportTime after init. With a fixed delay, the next
        // report starts reportTime after the previous one ends, so a slow post never makes reports
        // pile up.
        mReportTask = mExecutor.scheduleWithFixedDelay(this::report, reportTime, reportTime, TimeUnit.MILLISECONDS);
    }

    public CoreComponent getCoreComponent() {
        return mCoreComponent;
    }

    public void traceEvent(String tag, String eventName, Map<String, Object> params) {
        FunLog.d("[FunLogAgent|traceEvent] tag:[{0}], event:[{1}]", tag, eventName);
        enqueue(tag, eventName, params, false);
    }

    /**
     * Every later event carries this AppsFlyer id.
     */
    public void attachAppsFlyerId(String appsFlyerId) {
        mAppsFlyerId = appsFlyerId;
    }

    /**
     * The user id and the other id are read at enqueue time, so an event keeps the values that
     * were current when it was traced.
     */
    private void enqueue(String tag, String eventName, Map<String, Object> params, boolean reportNow) {
        JSONObject event = new JSONObject();
        FunJson.put(event, "tag", tag);
        FunJson.put(event, "event", eventName);
        FunJson.put(event, "ts", System.currentTimeMillis());
        FunJson.put(event, "user_id", mUserId);
        FunJson.put(event, "appsflyer_id", mAppsFlyerId);
        // params is copied into a JSONObject here, so later changes to the caller's map do not
        // affect the queued event.
        FunJson.put(event, "params", params == null ? new JSONObject() : new JSONObject(params));
        FPLogAgentConfig config = mConfig;
        synchronized (mQueue) {
            mQueue.addLast(event);
            // Before init the queue has no cap, so events traced early are all kept.
            int maxSize = config == null ? Integer.MAX_VALUE : config.getLogAgentMaxSize();
            // Example: with maxSize 5000, the 5001st event removes the oldest one, which is logged
            // and lost.
            while (mQueue.size() > maxSize) {
                FunLog.w("[FunLogAgent|enqueue] queue full, drop: {0}", mQueue.removeFirst());
            }
            // Example: with reportSize 50, the enqueue that brings the queue to 50 events asks for
            // a report; before init this never happens.
            reportNow |= config != null && mQueue.size() >= config.getLogAgentReportSize();
        }
        if (reportNow) {
            // The report runs on the agent's thread, so the caller never waits for the network.
            mExecutor.execute(this::report);
        }
    }

    /**
     * Posts the queue batch by batch; stops at the first failure and keeps that batch.
     */
    private void report() {
        FPLogAgentConfig config = mConfig;
        // Without a url, report returns and the events stay queued for a later round.
        if (config == null || TextUtils.isEmpty(config.getLogAgentUrl())) {
            return;
        }
        while (true) {
            List<JSONObject> batch = new ArrayList<>();
            synchronized (mQueue) {
                // Math.max keeps each batch at least one event, so a reportSize of 0 or less still
                // drains the queue; e.g. 120 events with reportSize 50 go out as 50, 50 and 20.
                while (!mQueue.isEmpty() && batch.size() < Math.max(1, config.getLogAgentReportSize())) {
                    batch.add(mQueue.removeFirst());
                }
            }
            if (batch.isEmpty()) {
                return;
            }
            // The queue lock is not held during the post, so enqueue is never blocked by the
            // network.
            if (!post(config, batch)) {
                synchronized (mQueue) {
                    // Putting the batch back at index 0 keeps its events ahead of any added
                    // meanwhile, and returning stops retries until the next round.
                    mQueue.addAll(0, batch);
                }
                return;
            }
        }
    }

    private boolean post(FPLogAgentConfig config, List<JSONObject> batch) {
        JSONObject body = new JSONObject();
        FunJson.put(body, "app_id", config.getLogAgentAppId());
        FunJson.put(body, "app_key", config.getLogAgentAppKey());
        FunJson.put(body, "channel", config.getPkgChannel());
        FunJson.put(body, "pkg", mPkgName);
        FunJson.put(body, "events", new JSONArray(batch));
        FunRequest request = new FunRequest.Builder().url(config.getLogAgentUrl())
                .post(FunRequestBody.createJsonBody(body.toString())).build();
        // try-with-resources closes the response; only a 2xx status counts as success, and any
        // exception counts as failure.
        try (FunResponse response = FunHttpHelper.sendSync(request)) {
            int code = response.httpCode();
            FunLog.d("[FunLogAgent|post] {0} events, http code: {1}", batch.size(), code);
            return code >= 200 && code < 300;
        } catch (Exception e) {
            FunLog.w("[FunLogAgent|post] post failed", e);
            return false;
        }
    }

    /**
     * The core events: launch, login, game start and stop, pay, and the session from resume to
     * stop with a heartbeat between.
     */
    public final class CoreComponent {

        /**
         * Time of the latest onResume, or 0 while no session has started.
         */
        private long mSessionStart;
        /**
         * Guarded by the CoreComponent monitor; while it is non-null, a heartbeat is scheduled.
         */
        private ScheduledFuture<?> mHeartbeatTask;

        private CoreComponent() {
        }

        public void launch() {
            enqueue(TAG_CORE, "launch", null, false);
        }

        /**
         * The user id goes on every later event; reportNow posts the queue at once.
         */
        public void login(String userId, Map<String, Object> attributes, boolean reportNow) {
            // Set before enqueue so that the login event itself carries the new id.
            mUserId = userId;
            enqueue(TAG_CORE, "login", attributes, reportNow);
        }

        public void onGameStart(Map<String, Object> attributes) {
            enqueue(TAG_CORE, "game_start", attributes, false);
        }

        public void onGameStop() {
            enqueue(TAG_CORE, "game_stop", null, false);
        }

        public void pay(Map<String, Object> attributes) {
            enqueue(TAG_CORE, "pay", attributes, false);
        }

        /**
         * A repeated resume restarts the session clock but does not add a second heartbeat; before
         * init, no heartbeat is scheduled at all.
         */
        public synchronized void onResume() {
            mSessionStart = System.currentTimeMillis();
            enqueue(TAG_CORE, "session_start", null, false);
            FPLogAgentConfig config = mConfig;
            if (mHeartbeatTask == null && config != null) {
                long interval = config.getLogAgentHeartbeatInterval();
                // Each tick computes the duration afresh from the latest session start.
                mHeartbeatTask = mExecutor.scheduleWithFixedDelay(
                        () -> enqueue(TAG_CORE, "heartbeat", sessionDuration(), false),
                        interval, interval, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Ends the session and posts the queue at once, as the app may not come back.
         */
        public synchronized void onStop() {
            // Cancelled before session_end is queued, so no heartbeat can follow the end of the
            // session.
            if (mHeartbeatTask != null) {
                mHeartbeatTask.cancel(false);
                mHeartbeatTask = null;
            }
            enqueue(TAG_CORE, "session_end", sessionDuration(), true);
        }

        private Map<String, Object> sessionDuration() {
            Map<String, Object> params = new HashMap<>();
            // Example: a session that started at 1000 and is measured at 61000 reports duration
            // 60000; the start is not reset by onStop.
            params.put("duration", mSessionStart == 0 ? 0 : System.currentTimeMillis() - mSessionStart);
            return params;
        }
    }
}
