package com.dravorio.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dravorio.sdk.social.Screens;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** Photo and link sharing through the other apps, and the fan pages. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private Activity activity;
    private final PZTwitterHelper twitter = PZTwitterHelper.getInstance();
    private int code = -1;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.dravorio.sdk.kg.tools.fileprovider").close();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        twitter.init(activity, "consumer-key", "consumer-secret");
        twitter.logout();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void photoByInstagramAndLine() throws Exception {
        ShareUtils.sharePhotoByInstagram(activity, IMAGE, "My score", (code, msg) -> this.code = code);
        assertEquals(45003, code);
        ShareUtils.sharePhotoByLine(activity, IMAGE, "My score", (code, msg) -> this.code = code);
        assertEquals(45001, code);
        assertNull(nextStarted());

        Screens.install(activity, "com.instagram.android");
        ShareUtils.sharePhotoByInstagram(activity, IMAGE, "My score", (code, msg) -> this.code = code);
        assertEquals(0, code);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.instagram.android", intent.getPackage());
        assertEquals("My score", intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dravorio.sdk.kg.tools.fileprovider", uri.getAuthority());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        assertArrayEquals(IMAGE, in.readAllBytes());
        try {
            in.close();
        } catch (RuntimeException e) {
            // Robolectric's ParcelFileDescriptor close needs --add-opens java.base/java.io on Java 17.
        }
    }

    @Test
    public void twitterWithItsApp() {
        Screens.install(activity, "com.twitter.android");
        twitter.shareLink(activity, "Play with me", "https://game.example", (code, msg) -> this.code = code);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.twitter.android", intent.getPackage());
        assertEquals("Play with me https://game.example", intent.getStringExtra(Intent.EXTRA_TEXT));
        twitter.onActivityResult(10002, Activity.RESULT_OK, null);
        assertEquals(0, code);

        ShareUtils.sharePhotoByTwitter(activity, IMAGE, "Title", "My score", null, (code, msg) -> this.code = code);
        intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("My score", intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dravorio.sdk.kg.tools.fileprovider", uri.getAuthority());
        twitter.onActivityResult(10002, Activity.RESULT_CANCELED, null);
        assertEquals(42002, code);
    }

    @Test
    public void twitterWithoutItsAppSignsInThenComposes() throws Exception {
        OAuthActivity.signInUser = null;
        ShareUtils.sharePhotoByTwitter(activity, IMAGE, "Title", "My score", "https://game.example",
                (code, msg) -> this.code = code);
        Screens.answer(activity, twitter::onActivityResult);
        assertEquals(42001, code);
        assertNull(nextStarted());

        OAuthActivity.signInUser = new JSONObject("{\"id\":9,\"name\":\"Bo\"}");
        ShareUtils.sharePhotoByTwitter(activity, IMAGE, "Title", "My score", "https://game.example",
                (code, msg) -> this.code = code);
        Screens.answer(activity, twitter::onActivityResult);
        Intent composer = nextStarted();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("My score https://game.example", composer.getStringExtra("EXTRA_TEXT"));

        // with a session the composer opens at once
        twitter.shareLink(activity, "Play with me", "https://game.example", null);
        assertEquals(ComposerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fanPagesOpenTheAppElseTheBrowser() {
        String[] apps = {"com.facebook.katana", "com.instagram.android", "com.twitter.android", "com.google.android.youtube"};
        String[] web = {"https://www.facebook.com/dravorio", "https://www.instagram.com/dravorio",
                "https://twitter.com/dravorio", "https://www.youtube.com/channel/UC42"};
        String[] inApp = {"fb://page/1234", "http://instagram.com/_u/dravorio", "twitter://user?screen_name=dravorio",
                "https://www.youtube.com/channel/UC42"};
        for (int installed = 0; installed < 2; installed++) {
            for (int i = 0; i < apps.length; i++) {
                if (i == 0) FanPage.openFBFanPage(activity, "1234", "dravorio");
                if (i == 1) FanPage.openInsFanPage(activity, installed == 0 ? "dravorio" : "https://www.instagram.com/dravorio");
                if (i == 2) FanPage.openTwitterFanPage(activity, "dravorio");
                if (i == 3) FanPage.openYouTubeFanPage(activity, "UC42");
                Intent intent = nextStarted();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(installed == 0 ? null : apps[i], intent.getPackage());
                assertEquals(installed == 0 ? web[i] : inApp[i], intent.getDataString());
            }
            for (String app : apps) Screens.install(activity, app);
        }
    }
}
