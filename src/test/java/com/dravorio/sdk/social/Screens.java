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

    /** The user who signs in to a stand-in screen. */
    public static final class Auth implements PZSocialAuthListener {
        public int code = -1;
        public PZSocialUser user;

        @Override
        public void onAuthFinish(int code, String message, PZSocialUser userInfo) {
            this.code = code;
            this.user = userInfo;
        }
    }

    private Screens() {
    }

    /** Runs the screen the activity started for a result and hands its result back, as a device does. */
    public static void answer(Activity activity, Results results) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen was started", started);
        shadowOf(activity).getNextStartedActivity(); // the same start, in the list of all starts
        Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        results.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
