/*
 * Wraps the Facebook SDK for login, profile lookup, app events, sharing, friends and game
 * requests, as a singleton created on first use. init must come first: it sets the app id from the
 * channel config, creates the events logger and the CallbackManager, and registers the login
 * callback. On success that callback fetches the profile and reports it through finishAuth. Only
 * one login listener is held at a time, and it is cleared as soon as it is answered. Dialogs
 * register on the same CallbackManager, so the host activity must pass its results to
 * onActivityResult for any login, share or request result to arrive.
 */
package com.dravorio.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

/**
 * Facebook login, user info, events, sharing, friends and game requests. One instance per process.
 * Codes: 0 success, 41001 login or user info failed, 41002 cancelled, 41003 share, friends or request failed.
 */
public class PZFacebookHelper {

    /**
     * Created in init; onActivityResult and every dialog use it, so they need init to have run.
     */
    private CallbackManager callbackManager;
    /**
     * Null until init, which traceEvent and tracePurchase check before logging.
     */
    private AppEventsLogger eventsLogger;
    /**
     * Read at each login, so a changed value takes effect only through another init.
     */
    private boolean needFriends;
    /**
     * 200 by 200 unless setAvatarSize changes them; toUser puts them into each avatar url.
     */
    private int avatarWidth = 200;
    private int avatarHeight = 200;
    /** The listener of the login in progress; a new login replaces it. */
    private PZSocialAuthListener authListener;

    private PZFacebookHelper() {
    }

    /**
     * Holder idiom: the instance is built when Holder is first loaded, which the JVM does once and
     * thread-safely.
     */
    public static PZFacebookHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Must run before any other call. With needFriends the login also asks for the friend list.
     */
    public void init(Context context, boolean needFriends) {
        this.needFriends = needFriends;
        // The app id is set before sdkInitialize, so initialization uses the channel's id.
        FacebookSdk.setApplicationId(PZChannelConfig.getInstance().getFacebook_app_id());
        FacebookSdk.sdkInitialize(context);
        eventsLogger = AppEventsLogger.newLogger(context);
        callbackManager = CallbackManager.Factory.create();
        // Registered once here; each later login only swaps authListener, so the result goes to
        // the newest caller.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // A successful login does not answer the listener yet; it is answered after the
                // profile request in requestUserInfo.
                requestUserInfo(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                finishAuth(41002, "Facebook login canceled !", null);
            }

            @Override
            public void onError(FacebookException error) {
                finishAuth(41001, error.getMessage(), null);
            }
        });
    }

    /**
     * The size asked for in the avatar url of the users this helper hands out.
     */
    public void setAvatarSize(int width, int height) {
        this.avatarWidth = width;
        this.avatarHeight = height;
    }

    public boolean isConnected() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Always opens the Facebook login, then hands the user to the listener.
     */
    public void login(Activity activity, PZSocialAuthListener listener) {
        authListener = listener;
        // Copied into an ArrayList because the list from Arrays.asList cannot grow to take
        // user_friends.
        List<String> permissions = new ArrayList<>(Arrays.asList("public_profile", "email"));
        if (needFriends) permissions.add("user_friends");
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * Reuses a valid session when there is one, else logs in first.
     */
    public void acquireUserInfo(Activity activity, PZSocialAuthListener listener) {
        // A missing or expired token counts as not connected and goes through the full login; a
        // valid one skips straight to the profile request.
        if (!isConnected()) {
            login(activity, listener);
            return;
        }
        authListener = listener;
        requestUserInfo(AccessToken.getCurrentAccessToken());
    }

    private void requestUserInfo(AccessToken token) {
        // Asynchronous: with no profile, the callback answers 41001 with the response's error
        // message, or a fixed message when there is no error.
        GraphRequest request = GraphRequest.newMeRequest(token, (object, response) -> {
            if (object == null) {
                finishAuth(41001, response.getError() == null ? "Facebook user info not found !"
                        : response.getError().getErrorMessage(), null);
                return;
            }
            PZSocialUser user = toUser(object);
            // optString gives "" for a missing key, so a user who shares no email gets an empty
            // email.
            user.email = object.optString("email");
            // The user carries the token that authorized this lookup.
            user.token = token.getToken();
            finishAuth(0, "Facebook Auth successful !", user);
        });
        Bundle parameters = new Bundle();
        // Only these three fields are asked for; toUser and the email line read nothing else.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private PZSocialUser toUser(JSONObject object) {
        PZSocialUser user = new PZSocialUser();
        user.id = object.optString("id");
        user.name = object.optString("name");
        // Example: id 123 at the default size asks for picture with width=200&height=200.
        user.avatar = "https://graph.facebook.com/" + user.id + "/picture?width=" + avatarWidth + "&height=" + avatarHeight;
        return user;
    }

    private void finishAuth(int code, String message, PZSocialUser user) {
        // Cleared before the call, so a repeated result cannot answer the same listener twice, and
        // a new login started from inside the listener keeps its own listener.
        PZSocialAuthListener listener = authListener;
        authListener = null;
        // Only failures are logged; the listener hears success and failure alike.
        if (code != 0) Logger.w("Facebook auth failed: " + code + " " + message);
        if (listener != null) listener.onAuthFinish(code, message, user);
    }

    /**
     * Call from the activity's onActivityResult: login and dialog results arrive here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs init first, since callbackManager is null before it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Events before init are dropped.
     */
    public void traceEvent(String eventName, Bundle params) {
        if (eventsLogger != null) eventsLogger.logEvent(eventName, params);
    }

    public void tracePurchase(float amount, String currency, Bundle params) {
        if (eventsLogger == null) return;
        try {
            // The float goes through its decimal string, so 9.99f becomes 9.99 instead of the
            // 9.98999977... that its binary value would give.
            eventsLogger.logPurchase(new BigDecimal(Float.toString(amount)), Currency.getInstance(currency), params);
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.e("PZFacebookHelper", "tracePurchase: unknown currency " + currency);
        }
    }

    public void shareLink(Activity activity, String url, String message, ShareLinkListener listener) {
        // The message is set as the quote shown with the link.
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(message).build();
        share(activity, content, (code, msg) -> {
            if (listener != null) listener.shareLinkCallback(code, msg);
        });
    }

    /**
     * Shares the image in array, or the drawable resId when array is empty. The caption is the message, else
     * the title.
     */
    public void sharePhoto(Activity activity, byte[] array, int resId, String title, String message,
                           SharePhotoListener listener) {
        // Example: a null or zero-length array falls back to resId; bytes or a resource that
        // cannot be decoded give a null bitmap and the 41003 answer.
        Bitmap bitmap = array != null && array.length > 0 ? BitmapFactory.decodeByteArray(array, 0, array.length)
                : BitmapFactory.decodeResource(activity.getResources(), resId);
        if (bitmap == null) {
            if (listener != null) listener.sharePhotoCallback(41003, "Share by facebook failed: no image !");
            return;
        }
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap)
                .setCaption(TextUtils.isEmpty(message) ? title : message).build();
        share(activity, new SharePhotoContent.Builder().addPhoto(photo).build(), (code, msg) -> {
            if (listener != null) listener.sharePhotoCallback(code, msg);
        });
    }

    private interface ShareResult {
        void onResult(int code, String message);
    }

    /**
     * Each share builds a new dialog and registers it on the shared callbackManager; it answers 0
     * on success, 41002 on cancel and 41003 on error.
     */
    private void share(Activity activity, ShareContent content, ShareResult result) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result r) {
                result.onResult(0, "Share by facebook successful !");
            }

            @Override
            public void onCancel() {
                result.onResult(41002, "Share by facebook canceled !");
            }

            @Override
            public void onError(FacebookException error) {
                result.onResult(41003, error.getMessage());
            }
        });
        dialog.show(content);
    }

    /**
     * The friends of the signed-in user who play the game (logs in first when needed).
     */
    public void findFriends(Activity activity, FriendListener listener) {
        // acquireUserInfo logs in first when needed, and a failed login passes its own code, 41001
        // or 41002, straight to the listener.
        acquireUserInfo(activity, (code, message, user) -> {
            if (code != 0) {
                listener.friendsCallback(code, message, null);
                return;
            }
            // Uses the current token, which the successful acquireUserInfo has just confirmed or
            // created.
            GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), (objects, response) -> {
                if (objects == null) {
                    listener.friendsCallback(41003, response.getError().getErrorMessage(), null);
                    return;
                }
                List<PZSocialUser> friends = new ArrayList<>();
                for (int i = 0; i < objects.length(); i++) {
                    // Friends go through toUser, so each gets an avatar url at the current size
                    // but no email or token.
                    friends.add(toUser(objects.optJSONObject(i)));
                }
                listener.friendsCallback(0, "Find friends successful !", friends);
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name");
            request.setParameters(parameters);
            request.executeAsync();
        });
    }

    /**
     * Invites friends who do not play yet; the link travels as the request's data.
     */
    public void gameInvite(Activity activity, String link, String title, GameRequestListener listener) {
        // The title doubles as the message, and APP_NON_USERS offers only friends who are not yet
        // playing.
        showGameRequest(activity, new GameRequestContent.Builder().setTitle(title).setMessage(title).setData(link)
                .setFilters(GameRequestContent.Filters.APP_NON_USERS).build(), listener);
    }

    /**
     * A request to userIds (or to friends the user picks when empty); objectId sends that object. menuStyle
     * picks the friends offered: 1 those who play, 2 those who do not, else all.
     */
    public void gameRequest(Activity activity, String message, String objectId, String title, List<String> userIds,
                            int menuStyle, GameRequestListener listener) {
        GameRequestContent.Builder builder = new GameRequestContent.Builder().setMessage(message).setTitle(title)
                .setRecipients(userIds);
        // Only a non-empty objectId makes the request a SEND action; otherwise no action type is
        // set.
        if (!TextUtils.isEmpty(objectId)) {
            builder.setActionType(GameRequestContent.ActionType.SEND).setObjectId(objectId);
        }
        if (menuStyle == 1) {
            builder.setFilters(GameRequestContent.Filters.APP_USERS);
        } else if (menuStyle == 2) {
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }
        showGameRequest(activity, builder.build(), listener);
    }

    private void showGameRequest(Activity activity, GameRequestContent content, GameRequestListener listener) {
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // requestId and recipients come from the dialog result; cancel and error pass null
                // for both.
                if (listener != null) listener.gameRequestCallback(0, "Game request successful !",
                        result.getRequestId(), result.getRequestRecipients());
            }

            @Override
            public void onCancel() {
                if (listener != null) listener.gameRequestCallback(41002, "Game request canceled !", null, null);
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) listener.gameRequestCallback(41003, error.getMessage(), null, null);
            }
        });
        dialog.show(content);
    }

    private static final class Holder {
        private static final PZFacebookHelper INSTANCE = new PZFacebookHelper();
    }
}
