/*
 * Signs in with VK and turns the result into a PZSocialUser. login stores the listener and opens
 * VK's screen. The host must then pass its activity result to onActivityResult, which on success
 * fetches users.get with the token and on failure ends at once. Every path meets in finishAuth,
 * which clears the stored listener before calling it, so each sign-in is answered at most once.
 */
package com.dravorio.sdk.vk;

import android.app.Activity;
import android.content.Intent;

import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.utils.Logger;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONObject;

import java.util.Collections;

/**
 * VK sign-in. One instance per process. Codes: 0 success, 47001 failed, 47002 cancelled.
 */
public class PZVKHelper {

    /** The listener of the sign-in in progress; a new sign-in replaces it. */
    private PZSocialAuthListener authListener;

    private PZVKHelper() {
    }

    public static PZVKHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {
        VK.addTokenExpiredHandler(() -> Logger.w("VK token expired, login again"));
    }

    /**
     * Reads VK's own login state only; the activity parameter is not used.
     */
    public boolean isConnected(Activity activity) {
        return VK.isLoggedIn();
    }

    public void logout() {
        VK.logout();
    }

    /**
     * Opens the VK sign-in; its result arrives through onActivityResult, and then the user's name and photo
     * are read.
     */
    public void login(Activity activity, PZSocialAuthListener listener) {
        authListener = listener;
        // Only the email scope is asked for. The email then comes from the token, not from
        // users.get.
        VK.login(activity, Collections.singletonList(VKScope.EMAIL));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                requestUserInfo(token);
            }

            @Override
            public void onLoginFailed(int errorCode) {
                // Cancelling gives 47002. Any other VK error code gives 47001, with that code in
                // the message.
                if (errorCode == VKAuthCallback.AUTH_CANCELED) {
                    finishAuth(47002, "VK login canceled !", null);
                } else {
                    finishAuth(47001, "VK login failed, error " + errorCode, null);
                }
            }
        });
    }

    private void requestUserInfo(VKAccessToken token) {
        VKRequest<PZSocialUser> request = new VKRequest<PZSocialUser>("users.get") {
            @Override
            public PZSocialUser parse(String response) throws Exception {
                // The first entry of the "response" array holds the fields of the signed-in user.
                JSONObject object = new JSONObject(response).getJSONArray("response").getJSONObject(0);
                PZSocialUser user = new PZSocialUser();
                user.id = String.valueOf(token.getUserId());
                // The names are joined and trimmed, so a missing last name gives "Ann" rather than
                // "Ann ".
                user.name = (object.optString("first_name") + " " + object.optString("last_name")).trim();
                user.avatar = object.optString("photo_200");
                user.email = token.getEmail() == null ? "" : token.getEmail();
                user.token = token.getAccessToken();
                return user;
            }
        };
        // photo_200 must be asked for as a field, or the avatar read in parse is empty.
        request.addParam("fields", "photo_200");
        VK.execute(request, new VKApiCallback<PZSocialUser>() {
            @Override
            public void success(PZSocialUser user) {
                finishAuth(0, "VK Auth successful !", user);
            }

            @Override
            public void fail(Exception error) {
                finishAuth(47001, error.getMessage(), null);
            }
        });
    }

    private void finishAuth(int code, String message, PZSocialUser user) {
        // Taking and clearing the field first means a late second result finds no listener and is
        // dropped.
        PZSocialAuthListener listener = authListener;
        authListener = null;
        if (code != 0) Logger.w("VK auth failed: " + code + " " + message);
        if (listener != null) listener.onAuthFinish(code, message, user);
    }

    private static final class Holder {
        private static final PZVKHelper INSTANCE = new PZVKHelper();
    }
}
