// Stand-in for the Facebook SDK (not served here): starts the login screen and turns its result into the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final long SIXTY_DAYS_MS = 60L * 24 * 3600 * 1000;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), (resultCode, data) -> {
                    if (resultCode != Activity.RESULT_OK || data == null) {
                        callback.onCancel();
                    } else if (data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                        callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                    } else {
                        // Expiry is fixed at sixty days from now, and the granted permissions are
                        // the ones asked for; the SDK takes both from Facebook's answer.
                        AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                                FacebookSdk.getApplicationId(), data.getStringExtra("user_id"),
                                data.getStringArrayListExtra("permissions"),
                                new Date(System.currentTimeMillis() + SIXTY_DAYS_MS));
                        AccessToken.setCurrentAccessToken(token);
                        callback.onSuccess(new LoginResult(token));
                    }
                    return true;
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                        .putExtra(FacebookActivity.EXTRA_ACTION, "login")
                        .putStringArrayListExtra("permissions", new ArrayList<>(permissions)),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        // Only the current token is cleared; the SDK also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
