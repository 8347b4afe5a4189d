// Stand-in for the VK SDK's sign-in screen (not served here): signs in the user a test or the example sets, else cancels.
package com.vk.api.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.UUID;

public class VKWebViewAuthActivity extends Activity {
    /** The person at the device: {"id": int, "name", "email", "avatar"}; null makes every sign-in a cancel. */
    public static volatile JSONObject signInUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject user = signInUser;
        if (user == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent().putExtra("user_id", user.optInt("id"))
                    .putExtra("access_token", UUID.randomUUID().toString().replace("-", ""))
                    .putExtra("expires_in", 86400);
            if (getIntent().getStringArrayListExtra("scopes").contains("EMAIL")) {
                result.putExtra("email", user.optString("email", null));
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
