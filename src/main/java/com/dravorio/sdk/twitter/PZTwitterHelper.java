package com.dravorio.sdk.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.twitter.auth.TwitterLogin;
import com.dravorio.sdk.twitter.functions.TwitterShareUtil;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Entry point that forwards login, session and share calls to TwitterLogin and TwitterShareUtil.
 * There is one instance per process.
 */
public class PZTwitterHelper {

    private PZTwitterHelper(){
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and class
     * initialization makes that creation thread-safe.
     */
    public static PZTwitterHelper getInstance(){
        return TwitterClientHolder.INSTANCE;
    }


    /**
     * Both credentials must be non-empty. If either is null or empty, the call only logs a warning
     * and returns, leaving Twitter uninitialized.
     */
    public void init(Context context, String twitterConsumerKey, String twitterConsumerSecret) {
        if (TextUtils.isEmpty(twitterConsumerKey)) {
            Log.w("pz_twitter", "Please config twitterConsumerKey correctly");
            return;
        }
        if (TextUtils.isEmpty(twitterConsumerSecret)) {
            Log.w("pz_twitter", "Please config twitterConsumerSecret correctly");
            return;
        }
        TwitterConfig config = new TwitterConfig.Builder(context)
                .twitterAuthConfig(new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret))
                .build();
        // Must run before login, isConnected or sharing, because those read TwitterCore.
        Twitter.initialize(config);
    }

    /**
     * login
     *
     * @param activity login activity
     * @param listener listener
     */
    public void login(Activity activity, PZSocialAuthListener listener) {
        startLogin(activity, false, listener);
    }

    /**
     * login and acquire user info
     *
     * @param activity login activity
     * @param listener listener
     */
    public void acquireUserInfo(Activity activity, PZSocialAuthListener listener) {
        startLogin(activity, true, listener);
    }


    /**
     * start login
     *
     * @param activity
     * @param isNeedUserInfo  true only login and acquire userInfo
     *                        false:only login
     * @param listener
     */
    private void startLogin(Activity activity, boolean isNeedUserInfo, PZSocialAuthListener listener) {
        TwitterLogin.getInstance().login(activity,isNeedUserInfo, listener);
    }

    /**
     * @return true:is connected, false:not connected
     */
    public boolean isConnected() {
        // Only checks that a stored session exists. The token is not checked against the server
        // here.
        TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return activeSession != null;
    }

    /**
     * logout
     */
    public void logout() {
        // Clears only the active session kept by the session manager.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }


    /**
     * share content by twitter
     *
     * @param activity
     * @param imageUri only send text message when it's null
     * @param text     this text will auto add at the end of share  content
     * @param url      this url will auto add at the end of share  content
     * @param listener callback
     */
    public void sharePhotoByTwitter(Activity activity, Uri imageUri, String text, String url, SharePhotoListener listener) {
        TwitterShareUtil.getInstance().shareByTwitter(activity, imageUri, text, url, listener);
    }

    /**
     * share link
     *
     * @param activity
     * @param text     this text will auto add at the end of share link
     * @param url      this url will auto add at the end of share link
     * @param listener callback
     */
    public void shareLink(Activity activity, String text, String url, ShareLinkListener listener) {
        TwitterShareUtil.getInstance().shareLink(activity, text, url, listener);
    }

    /**
     * you need call this method in activity's onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handlers receive every result. Each reacts only to its own request code (10002 for
        // sharing, the auth client's code for login), so their order does not matter.
        TwitterShareUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        TwitterLogin.getInstance().onActivityResult(requestCode,resultCode,data);
    }


    private static final class TwitterClientHolder {
        private static final PZTwitterHelper INSTANCE = new PZTwitterHelper();
    }

}
