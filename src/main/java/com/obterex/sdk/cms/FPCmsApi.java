/*
 * Client of the CMS server's questionnaire endpoint. It builds a JSON body from the shared FPCms
 * config and the caller's event keys and posts it asynchronously. It forwards the answer to the
 * caller only when it holds a questionnaire.
 */
package com.obterex.sdk.cms;

import com.obterex.sdk.cms.interfaces.OnCmsCallback;
import com.obterex.sdk.core.http.FPHttpUtil;
import com.obterex.sdk.core.http.FPRequest;
import com.obterex.sdk.core.http.FPRequestBody;
import com.obterex.sdk.core.http.FPResponse;
import com.obterex.sdk.core.http.interfaces.FPCallback;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPJson;

import org.json.JSONObject;

/**
 * Calls of the CMS server at the configured baseUrl. Answers are JSON {code, msg, data}; code 0 is
 * success.
 */
final class FPCmsApi {
    /**
     * Joined to config.baseUrl by plain concatenation, so a baseUrl ending in a slash yields a
     * double slash.
     */
    static final String PATH_REQUIRED_QUESTIONNAIRE = "/api/questionnaire/required";

    private FPCmsApi() {
    }

    /**
     * Asks whether the player must answer a questionnaire for the event in param (eventId,
     * trackKey). When one is due, callback receives {surveyData: {path, survey: {id, theme,
     * gift_id}}, gameData} on the UI thread; otherwise it is not called.
     */
    static void askRequiredQuestionnaire(final JSONObject param, final OnCmsCallback callback) {
        // The config is read from the FPCms singleton on every call, so changes made to it later
        // reach later requests.
        final FPConfig config = FPCms.Instance().getConfig();
        final JSONObject body = new JSONObject();
        FPJson.put(body, "api_key", config.apiKey);
        FPJson.put(body, "user_info", config.userInfo);
        // The caller's camelCase keys eventId and trackKey are sent as event_id and track_key.
        FPJson.put(body, "event_id", FPJson.optString(param, "eventId"));
        FPJson.put(body, "track_key", FPJson.optString(param, "trackKey"));
        FPJson.put(body, "sdk_version", config.sdkVersion);
        FPJson.put(body, "os", config.os);

        // toUIThread makes both callback methods below run on the UI thread.
        final FPRequest request = new FPRequest.Builder()
                .url(config.baseUrl + PATH_REQUIRED_QUESTIONNAIRE)
                .post(FPRequestBody.createJsonBody(body.toString()))
                .toUIThread()
                .build();
        FPHttpUtil.send(request, new FPCallback() {
            @Override
            public void onResponse(FPResponse response) {
                final JSONObject result = response.bodyJson();
                final JSONObject data = FPJson.optJObject(result, "data");
                // A body without a code counts as failure through the default -1, as does an HTTP
                // failure or an empty surveyData.
                if (!response.isSuccessful() || FPJson.optInt(result, "code", -1) != 0
                        || FPJson.optJObject(data, "surveyData").length() == 0) {
                    FPLog.wf("[FPCmsApi|askRequiredQuestionnaire] no questionnaire: {0} {1}",
                            response.httpCode(), result);
                    return;
                }
                // The whole data object is passed on, gameData included, not only surveyData.
                callback.onCallback(data);
            }

            @Override
            public void onFailure(FPRequest request, Exception e) {
                // Failures are only logged; the callback is never called, so the caller cannot
                // tell a failed request from one with no questionnaire due.
                FPLog.w("[FPCmsApi|askRequiredQuestionnaire] request failed", e);
            }
        });
    }
}
