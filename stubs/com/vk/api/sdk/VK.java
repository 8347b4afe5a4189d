// Stand-in for the VK SDK (not served here): sign-in through its screen, the token in memory, API requests answered in-process.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.requests.VKRequest;
import com.vk.api.sdk.ui.VKWebViewAuthActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VK {
    private static final int LOGIN_REQUEST_CODE = 282;
    private static final List<VKTokenExpiredHandler> EXPIRED_HANDLERS = new CopyOnWriteArrayList<>();
    /** VK's side: the account each issued token belongs to. */
    private static final Map<String, JSONObject> ACCOUNTS = new ConcurrentHashMap<>();
    /**
     * The token lives only in memory, unlike the VK SDK, which saves it and restores it after a
     * restart.
     */
    private static volatile VKAccessToken token;

    private VK() {
    }

    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        EXPIRED_HANDLERS.add(handler);
    }

    /**
     * This always opens the web sign-in screen, while the VK SDK first signs in through the
     * installed VK app when it can.
     */
    public static void login(Activity activity, Collection<VKScope> scopes) {
        ArrayList<String> names = new ArrayList<>();
        for (VKScope scope : scopes) names.add(scope.name());
        activity.startActivityForResult(new Intent(activity, VKWebViewAuthActivity.class)
                .putStringArrayListExtra("scopes", names), LOGIN_REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED);
            return true;
        }
        VKAccessToken signedIn = new VKAccessToken(data.getIntExtra("user_id", 0), data.getStringExtra("access_token"),
                data.getStringExtra("email"), System.currentTimeMillis() + data.getIntExtra("expires_in", 0) * 1000L);
        JSONObject user = VKWebViewAuthActivity.signInUser;
        if (user != null) ACCOUNTS.put(signedIn.getAccessToken(), user);
        token = signedIn;
        callback.onLogin(signedIn);
        return true;
    }

    public static boolean isLoggedIn() {
        VKAccessToken current = token;
        return current != null && current.isValid();
    }

    public static void logout() {
        token = null;
    }

    /** Answers users.get for the signed-in user; other methods and a missing or expired token fail. */
    public static <T> void execute(VKRequest<T> request, VKApiCallback<T> callback) {
        // This calls back at once on the calling thread, while the VK SDK runs requests in the
        // background and calls back on the main thread.
        VKAccessToken current = token;
        if (current != null && !current.isValid()) {
            for (VKTokenExpiredHandler handler : EXPIRED_HANDLERS) handler.onTokenExpired();
        }
        JSONObject account = isLoggedIn() ? ACCOUNTS.get(current.getAccessToken()) : null;
        try {
            if (account == null) throw new Exception("VK API error 5: User authorization failed");
            if (!"users.get".equals(request.getMethod())) throw new Exception("VK API error 3: Unknown method passed");
            String[] name = account.optString("name").split(" ", 2);
            JSONObject user = new JSONObject().put("id", account.optInt("id")).put("first_name", name[0])
                    .put("last_name", name.length > 1 ? name[1] : "");
            String fields = request.getParams().get("fields");
            if (fields != null && fields.contains("photo_200")) user.put("photo_200", account.optString("avatar"));
            callback.success(request.parse(new JSONObject().put("response", new JSONArray().put(user)).toString()));
        } catch (Exception e) {
            callback.fail(e);
        }
    }
}
