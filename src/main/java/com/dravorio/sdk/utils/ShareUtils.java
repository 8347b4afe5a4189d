/*
 * Starts a photo share. The bytes are written to a new file in the app's "share" cache folder and
 * turned into a content uri. That uri is handed to Instagram or LINE by an ACTION_SEND intent, or
 * passed to PZTwitterHelper. The Instagram and LINE paths check that the app is installed before
 * writing, and report the outcome through the listener's code and message.
 */
package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.lorlabex.tools.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a photo through the Instagram, LINE or Twitter app. The image is written under the app's cache and
 * handed on as a KGFileProvider uri. Codes: 0 the share was started, 45001 LINE or 45003 Instagram not installed,
 * 45004 the image could not be written.
 */
public class ShareUtils {

    public static void sharePhotoByInstagram(Activity activity, byte[] array, String title, SharePhotoListener listener) {
        sharePhotoByApp(activity, "com.instagram.android", "Instagram", 45003, array, title, listener);
    }

    public static void sharePhotoByLine(Activity activity, byte[] array, String title, SharePhotoListener listener) {
        sharePhotoByApp(activity, "jp.naver.line.android", "Line", 45001, array, title, listener);
    }

    /**
     * The tweet's text is the message, else the title; without an image only the text and url are shared.
     */
    public static void sharePhotoByTwitter(Activity activity, byte[] array, String title, String message, String url,
                                           SharePhotoListener listener) {
        // A null or empty array, or a failed write, gives a null uri here, and that null is passed
        // on to PZTwitterHelper unchanged.
        Uri imageUri = saveImage(activity, array);
        // An empty message falls back to the title: message "" with title "Win!" tweets "Win!".
        PZTwitterHelper.getInstance().sharePhotoByTwitter(activity, imageUri,
                TextUtils.isEmpty(message) ? title : message, url, listener);
    }

    private static void sharePhotoByApp(Activity activity, String packageName, String appName, int notInstalledCode,
                                        byte[] array, String title, SharePhotoListener listener) {
        // The install check comes first, so no file is written for an app that is missing.
        if (!PZUtils.checkApkExist(activity, packageName)) {
            if (listener != null) listener.sharePhotoCallback(notInstalledCode, appName + " application is not installed");
            return;
        }
        Uri imageUri = saveImage(activity, array);
        if (imageUri == null) {
            if (listener != null) listener.sharePhotoCallback(45004, "Share image could not be saved");
            return;
        }
        // setPackage sends the intent straight to that app with no chooser.
        // FLAG_GRANT_READ_URI_PERMISSION lets that app read the provider uri.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, imageUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(title)) intent.putExtra(Intent.EXTRA_TEXT, title);
        activity.startActivity(intent);
        // Reported once the app is started, as for a LINE link.
        if (listener != null) listener.sharePhotoCallback(0, "Share photo by " + appName + " success");
    }

    /**
     * @return the file's uri, or null when there is no image or it can't be written
     */
    private static Uri saveImage(Context context, byte[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        File file = new File(FileUtil.getAppCacheDir(context, "share"), FileUtil.buildPictureName());
        // try-with-resources closes the stream even when write throws. A failed write returns
        // null, which sharePhotoByApp reports as code 45004.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(array);
        } catch (IOException e) {
            Logger.e("ShareUtils", "saveImage failed: " + e.getMessage());
            return null;
        }
        return FileUtil.getUriForFile(context, file);
    }
}
