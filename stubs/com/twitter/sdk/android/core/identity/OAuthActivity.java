// Stand-in for Twitter Kit's sign-in screen (not served here): signs in the user a test or the example sets, else cancels.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthActivity extends Activity {
    /** The person at the device: {"id": long, "name", "email", "avatar"}; null makes every sign-in a cancel. */
    public static volatile JSONObject signInUser;
    /** Twitter's side: the account each issued token belongs to. */
    private static final Map<String, JSONObject> ACCOUNTS = new ConcurrentHashMap<>();

    public static JSONObject accountFor(String token) {
        return token == null ? null : ACCOUNTS.get(token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject user = signInUser;
        if (user == null) {
            setResult(RESULT_CANCELED);
        } else {
            String token = user.optLong("id") + "-" + UUID.randomUUID();
            ACCOUNTS.put(token, user);
            setResult(RESULT_OK, new Intent().putExtra("tk", token).putExtra("ts", UUID.randomUUID().toString())
                    .putExtra("user_id", user.optLong("id")).putExtra("screen_name", user.optString("name")));
        }
        finish();
    }
}
