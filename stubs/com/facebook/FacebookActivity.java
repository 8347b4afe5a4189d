// Stand-in for the Facebook SDK's screen (not served here): plays the person at the device for login, share and game requests.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_ERROR = "error";
    /** The person at the device: {"id", "name", "email", "friends": [{"id", "name"}]}; null cancels every screen. */
    public static volatile JSONObject signInUser;
    /** Facebook's side: the account each issued token belongs to. */
    private static final Map<String, JSONObject> ACCOUNTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    static JSONObject accountFor(String token) {
        return token == null ? null : ACCOUNTS.get(token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once without showing anything: the outcome comes from signInUser, and a
        // login token is made up here, whereas the SDK's screen shows Facebook's own dialogs and
        // gets the token from Facebook.
        JSONObject user = signInUser;
        Intent in = getIntent();
        String action = String.valueOf(in.getStringExtra(EXTRA_ACTION));
        if (user == null) {
            setResult(RESULT_CANCELED);
        } else if (FacebookSdk.getApplicationId() == null || FacebookSdk.getApplicationId().isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ERROR, "No Facebook application id set"));
        } else if (action.equals("login")) {
            String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
            ACCOUNTS.put(token, user);
            setResult(RESULT_OK, new Intent().putExtra("access_token", token).putExtra("user_id", user.optString("id"))
                    .putStringArrayListExtra("permissions", in.getStringArrayListExtra("permissions")));
        } else if (action.equals("share")) {
            setResult(RESULT_OK, new Intent().putExtra("post_id", user.optString("id") + "_" + NEXT_ID.incrementAndGet()));
        } else {
            // a game request: the recipients asked for, else the person picks all friends
            ArrayList<String> to = in.getStringArrayListExtra("to");
            if (to == null || to.isEmpty()) {
                to = new ArrayList<>();
                JSONArray friends = user.optJSONArray("friends");
                for (int i = 0; friends != null && i < friends.length(); i++) {
                    to.add(friends.optJSONObject(i).optString("id"));
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("request", String.valueOf(NEXT_ID.incrementAndGet()))
                    .putStringArrayListExtra("to", to));
        }
        finish();
    }
}
