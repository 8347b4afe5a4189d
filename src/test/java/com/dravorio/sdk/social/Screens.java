/*
 * Plays the device's part when the SDK starts another app's screen. answer takes the activity the
 * game started for a result, builds that screen class with the same intent through Robolectric so
 * it sets its own result, and passes the result back to the game's activity or to a Results
 * callback. install registers a package with the shadow package manager so app-presence checks
 * find it.
 */
package com.dravorio.sdk.social;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Plays the device's part for the stand-in SDK screens in tests. */
public final class Screens {
    public interface Results {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private Screens() {
    }

    /** Runs the screen the activity started for a result and hands its result back to the activity, as a device does. */
    public static void answer(Activity activity) throws Exception {
        answer(activity, null);
    }

    /** The same, handing the result to results instead of the activity. */
    public static void answer(Activity activity, Results results) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen was started", started);
        // The same start is also taken off the list of all starts, so a later
        // getNextStartedActivity does not return it.
        shadowOf(activity).getNextStartedActivity(); // the same start, in the list of all starts
        // The intent must name an Activity class; asSubclass fails for any other class.
        Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() takes the screen through create, start and resume; the screen sets its result
        // code and intent during these steps.
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        if (results == null) {
            shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        } else {
            results.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // After this the package manager lists the package, so code that checks whether an app is
        // installed sees it.
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
