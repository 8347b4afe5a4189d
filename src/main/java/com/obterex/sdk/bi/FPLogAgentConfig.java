/*
 * Mutable settings bean read by FunLogAgent. The agent reads appId, key, url, channel, maxSize and
 * reportSize on every enqueue or report, so changes to them apply at once. It reads the report
 * time only in init and the heartbeat interval only when a session heartbeat starts, so changes to
 * those two need another init or a new session.
 */
package com.obterex.sdk.bi;

/**
 * Settings of the log agent: the app's id and key, the server url, the channel, and how events are
 * batched (sizes in events, times in ms).
 */
public class FPLogAgentConfig {

    /**
     * Sent as app_id in every report body.
     */
    private String mLogAgentAppId;
    /**
     * Sent as app_key in every report body.
     */
    private String mLogAgentAppKey;
    /**
     * While this is null or empty, report posts nothing and every event stays queued.
     */
    private String mLogAgentUrl;
    /**
     * Sent as channel in every report body.
     */
    private String mPkgChannel;
    /**
     * Defaults: 5000 queued events, a heartbeat every 60000 ms (one minute), batches of 50 events
     * and a report every 5000 ms (five seconds).
     */
    private int mLogAgentMaxSize = 5000;
    private long mLogAgentHeartbeatInterval = 60 * 1000;
    private int mLogAgentReportSize = 50;
    private long mLogAgentReportTime = 5 * 1000;

    public String getLogAgentAppId() {
        return mLogAgentAppId;
    }

    public void setLogAgentAppId(String appId) {
        mLogAgentAppId = appId;
    }

    public String getLogAgentAppKey() {
        return mLogAgentAppKey;
    }

    public void setLogAgentAppKey(String appKey) {
        mLogAgentAppKey = appKey;
    }

    public String getLogAgentUrl() {
        return mLogAgentUrl;
    }

    public void setLogAgentUrl(String url) {
        mLogAgentUrl = url;
    }

    public String getPkgChannel() {
        return mPkgChannel;
    }

    public void setPkgChannel(String channel) {
        mPkgChannel = channel;
    }

    /**
     * Most events kept while the server cannot be reached; the oldest are dropped beyond it.
     */
    public int getLogAgentMaxSize() {
        return mLogAgentMaxSize;
    }

    public void setLogAgentMaxSize(int maxSize) {
        mLogAgentMaxSize = maxSize;
    }

    public long getLogAgentHeartbeatInterval() {
        return mLogAgentHeartbeatInterval;
    }

    /**
     * Used as both the first delay and the period of the heartbeat, so it must be positive when a
     * session starts.
     */
    public void setLogAgentHeartbeatInterval(long interval) {
        mLogAgentHeartbeatInterval = interval;
    }

    public int getLogAgentReportSize() {
        return mLogAgentReportSize;
    }

    /**
     * With 0 or less, every enqueue asks for an immediate report, and each batch still holds at
     * least one event.
     */
    public void setLogAgentReportSize(int reportSize) {
        mLogAgentReportSize = reportSize;
    }

    public long getLogAgentReportTime() {
        return mLogAgentReportTime;
    }

    /**
     * Must be positive, since init passes it to scheduleWithFixedDelay as both the delay and the
     * period.
     */
    public void setLogAgentReportTime(long reportTime) {
        mLogAgentReportTime = reportTime;
    }
}
