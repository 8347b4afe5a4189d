/*
 * Keeps one process-wide instance that holds the game activity. init stores the activity and
 * configures FPCms. openNotice then builds an FPNoticeView for a url and shows it under one fixed
 * group and view id, and closeCms closes every view in that group. openNotice does nothing until
 * init has stored an activity.
 */
package com.obterex.sdk.notice;

import android.app.Activity;
import android.text.TextUtils;

import com.obterex.sdk.cms.FPCms;
import com.obterex.sdk.cms.view.FPH5View;
import com.obterex.sdk.cms.interfaces.OnCmsCallback;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.widget.FPViewManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * CMS notices: H5 pages shown in the FPViewManager group of this class, on top of FPCms, whose
 * callback also receives the page's open and close reports.
 */
public final class FPCmsSDK {
    public static final String VIEW_GROUP = "com.obterex.sdk.notice.FPCmsSDK";
    public static final String VID_NOTICE = "vid_notice";

    /**
     * Holder class: the instance is created through class initialization, the first time
     * getInstance touches it.
     */
    private static class InstanceImpl {
        private static final FPCmsSDK mInstance = new FPCmsSDK();
    }

    public static FPCmsSDK getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Set only by init with a non-null activity; a later init replaces it.
     */
    private Activity mActivity;

    private FPCmsSDK() {
    }

    /**
     * params are FPCms's config (baseUrl, apiKey, apiSecret, userInfo). Without an activity
     * nothing is set up and notices stay closed.
     */
    public void init(Activity activity, Map<String, Object> params, OnCmsCallback callback) {
        if (activity == null) {
            FPLog.e("[FPCmsSDK|init] no game activity, the activity must be created first");
            return;
        }
        mActivity = activity;
        // A null map is sent as an empty JSON object rather than passing null on.
        FPCms.Instance().init(params == null ? new JSONObject() : new JSONObject(params), callback);
    }

    /**
     * Shows the page unless a notice is open already. Call it on the UI thread.
     */
    public void openNotice(String url, FPCmsCallback callback) {
        if (mActivity == null) {
            FPLog.e("[FPCmsSDK|openNotice] init first");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            FPLog.e("[FPCmsSDK|openNotice] url is empty");
            return;
        }
        // The fixed view id lets this check allow one notice at a time; a second url while one is
        // open is only logged.
        if (FPViewManager.contains(VIEW_GROUP, VID_NOTICE)) {
            FPLog.w("[FPCmsSDK|openNotice] a notice is open already: {0}", url);
            return;
        }
        JSONObject extraInfo = new JSONObject();
        FPJson.put(extraInfo, "url", url);
        FPJson.put(extraInfo, "datafrom", "sdk");
        FPH5View view = new FPNoticeView(mActivity, url, extraInfo, callback)
                .setGroupAndViewId(VIEW_GROUP, VID_NOTICE)
                .setCancelable(true);
        FPViewManager.showView(view);
    }

    public void closeCms() {
        FPViewManager.closeAllView(VIEW_GROUP);
    }
}
