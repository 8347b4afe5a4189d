/*
 * Keeps process-wide state for the tools: the application context, its package name, and a weak
 * reference to the newest created or resumed activity. It also offers small helpers for MD5,
 * closing streams and reading a static field by reflection. init must run before getAppContext,
 * getActivity or pkgName give anything but null.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.security.MessageDigest;

/**
 * Shared state of the tools: the app context and the current activity, set up by KGFileProvider
 * when the process starts.
 */
public final class KGTools {
    public static String pkgName;
    private static Context sAppContext;
    /**
     * The reference is weak so a destroyed activity is not kept alive. It starts as an empty
     * reference, so getActivity never meets a null field.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    private KGTools() {
    }

    /**
     * Keeps the application context and follows the activities so getActivity gives the latest
     * created or resumed one.
     */
    public static synchronized void init(Context context) {
        if (context == null) return;
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A repeat call with the same application context returns here, so the lifecycle callbacks
        // are not registered twice.
        if (appContext == sAppContext) return;
        sAppContext = appContext;
        pkgName = sAppContext.getPackageName();
        // Only an Application can take lifecycle callbacks. With any other context, getActivity
        // keeps returning null.
        if (sAppContext instanceof Application) {
            ((Application) sAppContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    sActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    sActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // The reference is cleared only when the destroyed activity is the one held,
                    // so destroying an older activity keeps the current one.
                    if (sActivity.get() == activity) sActivity = new WeakReference<>(null);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            });
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" on failure.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. Masking with 0xF drops the
                // sign, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            KGLog.w(KGLog._TAG, "[KGTools|md5]==> md5 failed", e);
            return "";
        }
    }

    public static void closeIO(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            // Each close has its own try, so one failure does not stop the rest from closing.
            try {
                closeable.close();
            } catch (Exception e) {
                KGLog.w(KGLog._TAG, "[KGTools|closeIO]==> close failed", e);
            }
        }
    }

    /**
     * The value of a static field, or null when the class or field cannot be read.
     */
    public static Object getField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getField(fieldName);
            // field.get(null) reads a static field. getField finds only public fields, so a
            // private one gives null.
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
