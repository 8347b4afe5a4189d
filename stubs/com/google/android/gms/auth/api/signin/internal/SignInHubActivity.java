// Stand-in for Google Sign-In's screen (not served here): signs in the user a test or the example sets, else cancels.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;

import org.json.JSONObject;

import java.util.UUID;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_EMAIL = "request_email";
    /** The person at the device: {"id", "name", "email", "avatar"}; null makes every sign-in a cancel. */
    public static volatile JSONObject signInUser;

    /**
     * No account picker is shown, unlike Google's sign-in screen: the result comes straight from
     * signInUser, and the activity finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject user = signInUser;
        Intent in = getIntent();
        if (user == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("status", GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        } else {
            String clientId = in.getStringExtra(EXTRA_SERVER_CLIENT_ID);
            Intent result = new Intent().putExtra("id", user.optString("id")).putExtra("name", user.optString("name"))
                    .putExtra("photo", user.optString("avatar", null));
            if (in.getBooleanExtra(EXTRA_EMAIL, false)) result.putExtra("email", user.optString("email", null));
            if (clientId != null) result.putExtra("id_token", clientId + "." + user.optString("id") + "." + UUID.randomUUID());
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
