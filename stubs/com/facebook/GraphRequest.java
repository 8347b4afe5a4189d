// Stand-in for the Facebook SDK (not served here): answers /me and /me/friends in-process from the token's account.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback me, GraphJSONArrayCallback friends) {
        this.accessToken = accessToken;
        this.meCallback = me;
        this.friendsCallback = friends;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Runs on the caller's thread and calls back before returning, and returns nothing; the SDK
     * sends the request in the background, calls back later and returns a task.
     */
    public void executeAsync() {
        JSONObject account = accessToken == null || accessToken.isExpired() ? null
                : FacebookActivity.accountFor(accessToken.getToken());
        if (account == null) {
            GraphResponse error = new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
            if (meCallback != null) meCallback.onCompleted(null, error);
            else friendsCallback.onCompleted(null, error);
            return;
        }
        try {
            if (meCallback != null) {
                JSONObject me = new JSONObject().put("id", account.optString("id"));
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    if (account.has(field.trim()) && !field.trim().equals("friends")) me.put(field.trim(), account.get(field.trim()));
                }
                meCallback.onCompleted(me, new GraphResponse(me, null));
            } else {
                JSONArray friends = new JSONArray();
                if (accessToken.getPermissions().contains("user_friends") && account.has("friends")) {
                    friends = account.getJSONArray("friends");
                }
                friendsCallback.onCompleted(friends, new GraphResponse(new JSONObject().put("data", friends), null));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
