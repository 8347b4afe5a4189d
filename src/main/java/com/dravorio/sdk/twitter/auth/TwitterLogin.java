/*
 * Runs one Twitter sign-in at a time and reports its outcome through a PZSocialAuthListener. login
 * stores the caller's activity, mode and listener in instance fields, then either reuses the
 * stored active session or starts authorization through a lazily created TwitterAuthClient. The
 * authorization result reaches sessionCallback after onActivityResult forwards the matching
 * request code. handleSession then finishes at once or first fetches the account profile. A static
 * AtomicBoolean blocks overlapping logins and is cleared in handleSuccess and handleError.
 */
package com.dravorio.sdk.twitter.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.util.concurrent.atomic.AtomicBoolean;

public class TwitterLogin {

    private Activity mActivity;
    private boolean isNeedUserInfo;
    private PZSocialAuthListener mTwitterLoginListener;
    private volatile TwitterAuthClient twitterAuthClient;
    /**
     * Set by login and cleared only by handleSuccess or handleError; while it is set, further
     * login calls return without invoking their listener.
     */
    private static final AtomicBoolean isTwitterLoginProcess = new AtomicBoolean(false);

    private TwitterLogin(){
    }
    private static class TwitterSignInHolder{
        private static TwitterLogin INSTANCE = new TwitterLogin();
    }

    public static TwitterLogin getInstance(){
        return TwitterSignInHolder.INSTANCE;
    }

    public void login(Activity activity, boolean isNeedUserInfo, PZSocialAuthListener twitterLoginListener) {
        this.mActivity = activity;
        if (isTwitterLoginProcess.get()) {
            Log.i("pz_twitter", "Twitter login in is processing,please try again later");
            return;
        }
        isTwitterLoginProcess.set(true);
        this.isNeedUserInfo = isNeedUserInfo;
        this.mTwitterLoginListener = twitterLoginListener;
        // A session already held by the session manager skips the authorization screen entirely.
        TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (activeSession != null) {
            handleSession(activeSession);
        } else {
            // The result comes back later through onActivityResult, which hands it to
            // sessionCallback.
            getTwitterAuthClient().authorize(mActivity, sessionCallback);
        }
    }

    private void handleSession(final TwitterSession session) {
        // In plain login mode the listener receives a null user.
        if (!isNeedUserInfo) {
            handleSuccess(null);
        } else {
            // The flags ask for no entities, skip the latest status and request the email address.
            TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(false,
                    true, true).enqueue(new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    PZSocialUser twitterUser = new PZSocialUser();
                    User user = result.data;
                    twitterUser.id = String.valueOf(user.getId());
                    // Token and secret come from the session that authorized, not from the profile
                    // response.
                    twitterUser.token = session.getAuthToken().token;
                    twitterUser.tokenSecret = session.getAuthToken().secret;
                    // Prefers the HTTPS avatar URL and falls back to the plain one when it is
                    // empty.
                    twitterUser.avatar = TextUtils.isEmpty(user.profileImageUrlHttps) ? user.profileImageUrl: user.profileImageUrlHttps ;
                    // The email is null when the account does not grant it; an empty string keeps
                    // the field non-null.
                    twitterUser.email = user.email != null ? user.email : "";
                    twitterUser.name = user.name;
                    handleSuccess(twitterUser);
                }

                @Override
                public void failure(TwitterException e) {
                    handleError(e);
                }
            });
        }
    }

    /**
     * Held in a field so that the retry below can pass the same callback again.
     */
    private final Callback<TwitterSession> sessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            handleSession(result.data);
        }

        @Override
        public void failure(TwitterException exception) {
            // a pending authorization is cancelled and started again
            if (exception != null && "Authorize already in progress.".equals(exception.getMessage())) {
                getTwitterAuthClient().cancelAuthorize();
                getTwitterAuthClient().authorize(mActivity, sessionCallback);
            } else {
                handleError(exception);
            }
        }
    };

    /**
     * Code 0 marks success; the flag is cleared first, so the listener may start a new login.
     */
    private void handleSuccess(PZSocialUser twitterUser) {
        isTwitterLoginProcess.set(false);
        if (mTwitterLoginListener != null) {
            mTwitterLoginListener.onAuthFinish(0, "Twitter Auth successful !", twitterUser);
        }
    }

    /**
     * Every login failure reports code 42001 with the exception's message.
     */
    private void handleError(Throwable throwable) {
        isTwitterLoginProcess.set(false);
        if (mTwitterLoginListener != null) {
            mTwitterLoginListener.onAuthFinish(42001, throwable.getMessage(), null);
        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult; other request codes are
     * ignored, so share results pass through untouched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Double-checked lazy creation on the volatile field yields one client per instance.
     */
    private TwitterAuthClient getTwitterAuthClient(){
        if (twitterAuthClient == null){
            synchronized (this){
                if (twitterAuthClient == null){
                    twitterAuthClient = new TwitterAuthClient();
                }
            }
        }
        return twitterAuthClient;
    }
}
