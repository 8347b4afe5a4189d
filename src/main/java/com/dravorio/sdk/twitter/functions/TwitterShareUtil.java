/*
 * Opens a tweet composer for text, a URL and an optional image, and reports the outcome to the
 * caller's listener. When the Twitter app is installed, it builds a TweetComposer intent and
 * starts it for result with request code 10002. onActivityResult then maps that result to code 0,
 * 42002 or 42003. Otherwise it opens the Twitter Kit ComposerActivity with the active session,
 * running a login through PZTwitterHelper first when no session exists. Each share call overwrites
 * the pending listeners, so only the latest share is reported.
 */
package com.dravorio.sdk.twitter.functions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.social.PZSocialAuthListener;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

public class TwitterShareUtil {

    /**
     * Static listeners hold the pending share's callbacks until onActivityResult sees code 10002.
     * A new share overwrites them; a share through the SDK composer, which never sees 10002,
     * clears the link listener once the composer is open.
     */
    static SharePhotoListener photoListener;
    static ShareLinkListener linkListener;
    public static final String TAG = "pz_twitter";
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile TwitterShareUtil _instance = null;

    private TwitterShareUtil() {
    }

    public static TwitterShareUtil getInstance() {
        if (_instance == null) {
            synchronized (TwitterShareUtil.class) {
                if (_instance == null) {
                    _instance = new TwitterShareUtil();
                }
            }
        }
        return _instance;
    }

    public void shareLink(Activity activity, String text, String url, ShareLinkListener linkListener) {
        // The delegate call passes a null photo listener, so a link share reports only through
        // linkListener.
        TwitterShareUtil.linkListener = linkListener;
        shareByTwitter(activity,null,text,url,null);
    }

    public void shareByTwitter(Activity activity, Uri imageUri, String text, String url, SharePhotoListener listener) {
        // Overwritten even with null, which drops any earlier pending photo callback.
        TwitterShareUtil.photoListener = listener;
        // Picks the app's composer, which returns a result, or the SDK composer, which needs a
        // session.
        if (isTwitterAppInstalled(activity)) {
            TweetComposer.Builder tweetComposer = new TweetComposer.Builder(activity);
            if (imageUri != null) tweetComposer.image(imageUri);
            if (!TextUtils.isEmpty(text)) tweetComposer.text(text);
            // A malformed URL, such as one without a scheme, is dropped; the composer still opens
            // with the text and image.
            if (!TextUtils.isEmpty(url)) try {
                tweetComposer.url(new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Intent intent = tweetComposer.createIntent();
            // The request code must equal the one checked in onActivityResult, or the listeners
            // are never called.
            activity.startActivityForResult(intent, 10002);
        } else {//use twitter sdk
            ComposerActivity.Builder comBuilder = new ComposerActivity.Builder(activity);
            TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
            if (activeSession != null) {
                comBuilder.session(TwitterCore.getInstance().getSessionManager().getActiveSession());
                if (imageUri != null) {
                    comBuilder.image(imageUri);
                }
                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(text)) {
                    stringBuilder.append(text);
                }
                if (!TextUtils.isEmpty(url)) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(' ');
                    }
                    stringBuilder.append(url);
                }

                comBuilder.text(stringBuilder.toString());
                // Started without a result, so onActivityResult never reports this share.
                activity.startActivity(comBuilder.createIntent());
                linkListener = null;
            } else {
                // With no session, login runs first and the composer uses the session it creates.
                // On failure, the login code and message (e.g. 42001) go to the share's listener.
                PZTwitterHelper.getInstance().login(activity, new PZSocialAuthListener() {
                    @Override
                    public void onAuthFinish(int code, String message, PZSocialUser userInfo) {
                        // Code 0 comes from handleSuccess of the login.
                        if (code == 0) {
                            // Read after the login, which has stored the new session as active.
                            comBuilder.session(TwitterCore.getInstance().getSessionManager().getActiveSession());
                            if (imageUri != null) {
                                comBuilder.image(imageUri);
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            if (!TextUtils.isEmpty(text)) {
                                stringBuilder.append(text);
                            }
                            if (!TextUtils.isEmpty(url)) {
                                if (stringBuilder.length() > 0) {
                                    stringBuilder.append(' ');
                                }
                                stringBuilder.append(url);
                            }
                            comBuilder.text(stringBuilder.toString());
                            activity.startActivity(comBuilder.createIntent());
                            linkListener = null;
                        } else {
                            // Uses the listener passed to this call, captured by the closure,
                            // rather than the static field.
                            if (listener != null) {
                                listener.sharePhotoCallback(code, message);
                            }
                            if (linkListener != null) {
                                linkListener.shareLinkCallback(code, message);
                                linkListener = null;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A NameNotFoundException leaves packageInfo null, so the method returns false.
     */
    private boolean isTwitterAppInstalled(Activity activity) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so login results passing through this method have no
        // effect here.
        if (requestCode == 10002) {
            // RESULT_OK maps to 0, RESULT_CANCELED to 42002 and any other result to 42003. Each
            // listener is cleared after it is called, so a repeated result reports nothing.
            if (resultCode == Activity.RESULT_OK) {
                if (photoListener != null) {
                    photoListener.sharePhotoCallback(0, "Share by twitter successful !");
                    photoListener = null;
                }
                if (linkListener != null) {
                    linkListener.shareLinkCallback(0, "Share by twitter successful !");
                    linkListener = null;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (photoListener != null) {
                    photoListener.sharePhotoCallback(42002, "Share by twitter canceled !");
                    photoListener = null;
                }
                if (linkListener != null) {
                    linkListener.shareLinkCallback(42002, "Share by twitter canceled !");
                    linkListener = null;
                }
            }else {
                if (photoListener != null) {
                    photoListener.sharePhotoCallback(42003, "Share by twitter failed !");
                    photoListener = null;
                }
                if (linkListener != null) {
                    linkListener.shareLinkCallback(42003, "Share by twitter failed !");
                    linkListener = null;
                }
            }
        }
    }

}
