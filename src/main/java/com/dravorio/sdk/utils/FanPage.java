/*
 * Static helpers that build an app deep link and a web url for each platform and pass both to
 * open, which tries the app first. webUrl lets a configured path be either relative to the site or
 * a full url. For Instagram and Twitter, the handle in the deep link is the last path segment of
 * that web url.
 */
package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the game's page on Facebook, Instagram, Twitter or YouTube: in the platform's app when it is installed,
 * else in the browser. A page path may also be a full url.
 */
public class FanPage {

    public static void openFBFanPage(Activity activity, String pageId, String pagePath) {
        open(activity, "com.facebook.katana", "fb://page/" + pageId, webUrl("https://www.facebook.com/", pagePath));
    }

    public static void openInsFanPage(Activity activity, String pagePath) {
        String web = webUrl("https://www.instagram.com/", pagePath);
        open(activity, "com.instagram.android", "http://instagram.com/_u/" + Uri.parse(web).getLastPathSegment(), web);
    }

    public static void openTwitterFanPage(Activity activity, String pagePath) {
        String web = webUrl("https://twitter.com/", pagePath);
        open(activity, "com.twitter.android", "twitter://user?screen_name=" + Uri.parse(web).getLastPathSegment(), web);
    }

    public static void openYouTubeFanPage(Activity activity, String channelId) {
        String web = "https://www.youtube.com/channel/" + channelId;
        // The web url doubles as the app link, so the installed app is asked to open the channel
        // page itself.
        open(activity, "com.google.android.youtube", web, web);
    }

    private static String webUrl(String site, String pagePath) {
        // Any path that starts with "http" counts as a full url and is used unchanged.
        return pagePath != null && pagePath.startsWith("http") ? pagePath : site + pagePath;
    }

    private static void open(Activity activity, String packageName, String appUrl, String webUrl) {
        // The app is targeted only when it is installed; if it cannot handle the link, the catch
        // falls through to the browser.
        if (PZUtils.checkApkExist(activity, packageName)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)).setPackage(packageName));
                return;
            } catch (ActivityNotFoundException e) {
                Logger.w("FanPage: " + packageName + " can't open " + appUrl);
            }
        }
        // Unlike the app attempt, this start is not guarded, so an ActivityNotFoundException here
        // reaches the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
    }
}
