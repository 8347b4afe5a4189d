/*
 * A lazily created singleton that routes string commands to CMS actions. init must run first: it
 * stores the callback used by tryCallback and parses the config into mConfig, which
 * openQuestionnaire reads to build the survey URL. The questionnaire is shown through
 * FPViewManager under a fixed group and view id, which keeps it from opening twice and lets
 * cleanAllView close every view of the group at once.
 */
package com.obterex.sdk.cms;

import androidx.annotation.NonNull;

import com.obterex.sdk.cms.interfaces.OnCmsCallback;
import com.obterex.sdk.cms.view.FPH5View;
import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.widget.FPViewManager;

import org.json.JSONObject;

public final class FPCms {
    public static final String VIEW_GROUP = "com.obterex.sdk.cms.FPCms";
    public static final String VID_QUESTIONNAIRE = "vid_questionnaire";

    private FPConfig mConfig;
    private OnCmsCallback mCallback;

    private static FPCms sInstance;

    private FPCms() {
    }

    public static FPCms Instance() {
        if (sInstance == null) {
            sInstance = new FPCms();
        }
        return sInstance;
    }

    public FPConfig getConfig() {
        return mConfig;
    }

    public void tryCallback(final JSONObject data) {
        if (mCallback != null) {
            mCallback.onCallback(data);
        }
    }

    public void init(final JSONObject config, final OnCmsCallback callback) {
        this.mCallback = callback;
        this.mConfig = FPConfig.create(config);
    }

    /**
     * Unknown commands are logged and ignored; a null cmd throws, since switching on a String
     * dereferences it.
     */
    public void sendCmd(final String cmd, final JSONObject param) {
        switch (cmd) {
            case "openQuestionnaire":
                openQuestionnaire(param);
                break;
            case "cleanAllView":
                cleanAllView();
                break;
            default:
                FPLog.wf("[FPCms|sendCmd] Unsupported cmd:{0} # {1}", cmd, param);
        }
    }

    private void openQuestionnaire(final JSONObject param) {
        FPCmsApi.askRequiredQuestionnaire(param, data -> {
            // Checked when the response arrives, so a questionnaire already on screen is not
            // opened a second time.
            if (!FPViewManager.contains(VIEW_GROUP, VID_QUESTIONNAIRE)) {
                final JSONObject surveyData = FPJson.optJObject(data, "surveyData");
                final JSONObject survey = FPJson.optJObject(surveyData, "survey");
                final String surveyId = FPJson.optString(survey, "id");

                final JSONObject extraInfo = new JSONObject();
                FPJson.put(extraInfo, "track_key", FPJson.optString(param, "trackKey"));
                FPJson.put(extraInfo, "datafrom", "sdk");
                FPJson.put(extraInfo, "template_id", FPJson.optString(survey, "theme"));
                FPJson.put(extraInfo, "reward_id", FPJson.optString(survey, "gift_id"));
                FPJson.put(extraInfo, "survey_id", surveyId);
                FPJson.put(extraInfo, "rule_id", FPJson.optString(param, "eventId"));

                // Only gameData is URL-encoded; FPConfig strips any trailing slash from baseUrl
                // and path is appended directly, e.g. base B, path /s and id 7 give
                // B/s?game_data=…&sdk_version=1.0&os=android&survey_id=7.
                final String url = mConfig.baseUrl + FPJson.optString(surveyData, "path") + "?game_data="
                    + FPHttpUtil.encode(FPJson.optJObject(data, "gameData").toString())
                    + "&sdk_version=" + mConfig.sdkVersion
                    + "&os=" + mConfig.os
                    + "&survey_id=" + surveyId;

                final FPH5View view = FPH5View.create(url, extraInfo)
                    .setGroupAndViewId(VIEW_GROUP, VID_QUESTIONNAIRE)
                    .setCancelable(true);
                FPViewManager.showView(view);
            }
        });
    }

    private void cleanAllView() {
        FPViewManager.closeAllView(VIEW_GROUP);
    }

    private void setViewCountListener() {
        FPViewManager.addViewCountListener(VIEW_GROUP, (groupName, count) -> {
        });
    }

    @NonNull
    public static JSONObject buildJson(@NonNull final String type, final JSONObject data) {
        final JSONObject result = new JSONObject();
        FPJson.put(result, "type", type);
        FPJson.put(result, "data", data);
        return result;
    }
}
