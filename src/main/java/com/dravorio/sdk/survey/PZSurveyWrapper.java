/*
 * Single instance that opens a survey url in the SDK's web view, with each entry of args appended
 * as a query parameter, and watches every url the page loads for the finish path. A flag shared by
 * the two callbacks records whether that url was seen, and the close callback turns it into the
 * result code. initialize must run first; otherwise the listener gets -1 at once and no page
 * opens.
 */
package com.dravorio.sdk.survey;

import android.app.Activity;
import android.net.Uri;

import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.webview.PZWebViewHelper;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Shows a survey page with its arguments as query parameters. The page reports completion by
 * navigating to a url whose path ends in "/finish"; the survey then closes with code 0. Closing it
 * before that gives code 1.
 */
public class PZSurveyWrapper {

    private static final PZSurveyWrapper INSTANCE = new PZSurveyWrapper();

    /**
     * Set once by initialize and never reset.
     */
    private boolean mInitialized;

    private PZSurveyWrapper() {
    }

    public static PZSurveyWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Called by SDKInit; surveys shown before it are refused.
     */
    public void initialize() {
        mInitialized = true;
    }

    public void showSurvey(Activity activity, String url, JSONObject args, SurveyListener listener) {
        if (!mInitialized) {
            Logger.e("PZSurveyWrapper: showSurvey before SDKInit");
            if (listener != null) {
                listener.onSurveyFinish(-1, "Survey not initialized");
            }
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (args != null) {
            // optString turns numbers and booleans into text, so {"uid":7} appends uid=7. A key
            // already present in the url is added a second time, not replaced.
            for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.appendQueryParameter(key, args.optString(key));
            }
        }
        // A one-element array, because lambdas can only capture effectively final locals; the url
        // callback writes it and the close callback reads it.
        final boolean[] finished = {false};
        PZWebViewHelper.show(activity, builder.build().toString(), "", "vid_survey", (page, pageUrl) -> {
            String path = Uri.parse(pageUrl).getPath();
            if (path == null || !path.endsWith("/finish")) {
                return false;
            }
            finished[0] = true;
            page.closeCurrentView();
            return true;
        }, () -> {
            Logger.i("PZSurveyWrapper: survey closed, finished=" + finished[0]);
            if (listener != null) {
                listener.onSurveyFinish(finished[0] ? 0 : 1, finished[0] ? "Survey finished" : "Survey closed");
            }
        });
    }
}
