/*
 * Exercises the SDK's social calls through pz: sign-in and disconnect for Facebook, Google, VK and
 * Twitter, community pages, link and photo sharing, Facebook friends, invites and requests, and
 * the Facebook events of a purchase. setUp writes the channel config, resets the account singleton
 * so it sets up again from that config, and disconnects every platform. Each test then makes a
 * call, lets Screens run the other app's screen, and checks the intents the activity started or
 * the codes collected in results. A sign-in outcome is chosen beforehand through a platform
 * screen's static signInUser: a JSON user signs in, null cancels.
 */
package com.dravorio.sdk.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.dravorio.sdk.PZTestBase;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZAccountWrapper;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.payment.PZProduct;
import com.facebook.FacebookActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.vk.api.sdk.ui.VKWebViewAuthActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Social sign-in, community pages, sharing and the Facebook calls, through PZPlatform. Sign-in and
 * dialog results come back through the game's activity, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PZSocialTest extends PZTestBase {

    /**
     * Kept in the same order as cancelCodes in socialSignInConnectsAndDisconnectsEachPlatform,
     * which pairs them by index.
     */
    private static final int[] SOCIAL = {PZType.TYPE_FACEBOOK, PZType.TYPE_GOOGLE, PZType.TYPE_VK, PZType.TYPE_TWITTER};
    /**
     * Callbacks add to this list while the test reads it through await, so it is a thread-safe
     * list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        channelConfig("facebook_app_id", "1700000000", "friendsEnable", true, "twitterConsumerKey", "key",
                "twitterConsumerSecret", "secret", "googleServerClientId", "server-client", "facebookPageId", "42",
                "facebookPagePath", "backend", "insPagePath", "https://www.instagram.com/backend_ig",
                "twitterFansPagePath", "backend_tw", "youtubePageChannelId", "UC1");
        // A fresh process, as this sandbox is shared (PZAccountTest's teardown detaches its wrapper):
        // SDKInit sets up PZAccount's wrapper, and with it the helpers, from this config.
        Field lifecycles = BaseAppLifecycle.class.getDeclaredField("activityLifecycles");
        // Dropping the PZAccountWrapper lifecycle and clearing initialized and mDisposed lets
        // start() run the account setup again, rather than find it done or disposed.
        lifecycles.setAccessible(true);
        ((List<?>) lifecycles.get(null)).removeIf(l -> l instanceof PZAccountWrapper);
        Field initialized = PZAccount.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(PZAccount.getInstance(), false);
        PZAccount.mDisposed = false;
        // The provider is created up front, because the photo-share tests read the shared files
        // through its content uris.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.dravorio.sdk.kg.tools.fileprovider").close();
        start();
        // Every platform is disconnected, so each test starts with isConnected false whatever an
        // earlier test left.
        for (int type : SOCIAL) {
            pz.disconnect(type);
        }
        // The default Facebook user has friends 2 (Bea) and 3 (Cal), which the friends and invite
        // results check as "2 Cal" and "[2, 3]".
        FacebookActivity.signInUser = new JSONObject("{\"id\":\"1\",\"name\":\"Ann\","
                + "\"friends\":[{\"id\":\"2\",\"name\":\"Bea\"},{\"id\":\"3\",\"name\":\"Cal\"}]}");
    }

    /** The user the platform's sign-in screen signs in; null cancels. */
    private static void signInAs(int type, JSONObject user) {
        // Each platform's sign-in screen reads its own static field, so only the field of the
        // given type changes.
        if (type == PZType.TYPE_FACEBOOK) FacebookActivity.signInUser = user;
        if (type == PZType.TYPE_GOOGLE) SignInHubActivity.signInUser = user;
        if (type == PZType.TYPE_VK) VKWebViewAuthActivity.signInUser = user;
        if (type == PZType.TYPE_TWITTER) OAuthActivity.signInUser = user;
    }

    /**
     * Starts the login, runs the screen it opened, and returns once the recorder has its "login"
     * entry, with the code and the user.
     */
    private Recorder login(int type) throws Exception {
        Recorder login = new Recorder();
        pz.login(type, login);
        Screens.answer(activity);
        await(() -> login.has("login"));
        return login;
    }

    /**
     * Takes the next started activity off Robolectric's list, or null when nothing was started.
     */
    private Intent opened() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The other app's screen answers with this result. */
    private Intent reply(int resultCode) {
        Intent intent = opened();
        // Delivers resultCode straight to the activity for that intent, without running the
        // started screen.
        shadowOf(activity).receiveResult(intent, resultCode, null);
        return intent;
    }

    @Test
    public void socialSignInConnectsAndDisconnectsEachPlatform() throws Exception {
        // The width and height set here appear only in the Facebook avatar link, as
        // width=64&height=32.
        pz.setAvatarSize(64, 32);
        // Cancel codes in SOCIAL order: Facebook 41002, Google 46002, VK 47002, Twitter 42001.
        int[] cancelCodes = {41002, 46002, 47002, 42001};
        for (int i = 0; i < SOCIAL.length; i++) {
            int type = SOCIAL[i];
            signInAs(type, null);
            assertTrue(login(type).has("login " + cancelCodes[i]));
            assertFalse(pz.isConnected(type));

            // "9" plus the type gives each platform its own id, so one platform's bind info can't
            // pass for another's.
            String id = "9" + type;
            signInAs(type, new JSONObject().put("id", id).put("name", "Ann " + type).put("email", id + "@example.com")
                    .put("avatar", "https://pics.example/" + id + ".png"));
            PZSocialUser user = login(type).user.getBindInfo(type);
            assertEquals(id, user.id);
            assertEquals("Ann " + type, user.name);
            assertEquals(id + "@example.com", user.email);
            // Facebook's avatar is built from the user id and the avatar size; the other platforms
            // keep the avatar link the user came with.
            assertEquals(type == PZType.TYPE_FACEBOOK ? "https://graph.facebook.com/" + id + "/picture?width=64&height=32"
                    : "https://pics.example/" + id + ".png", user.avatar);
            assertFalse(user.token.isEmpty());
            assertTrue(pz.isConnected(type));
            if (type == PZType.TYPE_GOOGLE) {
                // the account signed in last is handed out without a screen
                Recorder again = new Recorder();
                pz.login(type, again);
                // No screen was started, which shows the second Google login was served from the
                // last signed-in account.
                assertNull(shadowOf(activity).peekNextStartedActivityForResult());
                await(() -> again.has("login 0"));
            }
            pz.disconnect(type);
            assertFalse(pz.isConnected(type));
        }
        // A type that is not a social platform reports not connected.
        assertFalse(pz.isConnected(99));
    }

    @Test
    public void showCommunityOpensEachPageInItsAppElseTheBrowser() {
        int[] types = {PZType.TYPE_FACEBOOK, PZType.TYPE_INSTAGRAM, PZType.TYPE_TWITTER, PZType.TYPE_YOUTUBE};
        String[] apps = {"com.facebook.katana", "com.instagram.android", "com.twitter.android", "com.google.android.youtube"};
        String[] web = {"https://www.facebook.com/backend", "https://www.instagram.com/backend_ig",
                "https://twitter.com/backend_tw", "https://www.youtube.com/channel/UC1"};
        String[] inApp = {"fb://page/42", "http://instagram.com/_u/backend_ig", "twitter://user?screen_name=backend_tw",
                "https://www.youtube.com/channel/UC1"};
        for (int installed = 0; installed < 2; installed++) {
            for (int i = 0; i < types.length; i++) {
                pz.showCommunity(types[i]);
                Intent intent = opened();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(installed == 0 ? null : apps[i], intent.getPackage());
                assertEquals(installed == 0 ? web[i] : inApp[i], intent.getDataString());
            }
            for (String app : apps) Screens.install(activity, app);
        }
    }

    @Test
    public void shareLinkGoesToEachAppOrReportsItMissing() throws Exception {
        // LINE and VK without their apps report at once, 45001 and 45002, with no screen.
        pz.shareLink(PZType.TYPE_LINE, "https://game.example", "Hi", (code, msg) -> results.add("line " + code));
        pz.shareLink(PZType.TYPE_VK, "https://game.example", "Hi", (code, msg) -> results.add("vk " + code));
        // Twitter without its app signs in first: a cancel ends the share
        OAuthActivity.signInUser = null;
        // Without the Twitter app a sign-in comes first; with signInUser null it is cancelled and
        // the share ends as 42001.
        pz.shareLink(PZType.TYPE_TWITTER, "https://game.example", "Hi", (code, msg) -> results.add("tw " + code));
        Screens.answer(activity);
        // Twitter without its app signs in first, then composes; with a session it composes at once
        OAuthActivity.signInUser = new JSONObject("{\"id\":9,\"name\":\"Bo\"}");
        // On pass 0 the sign-in screen is answered and the composer opens after it. On pass 1 the
        // session from pass 0 is reused and the composer opens at once, with the text, a space,
        // then the link.
        for (int session = 0; session < 2; session++) {
            pz.shareLink(PZType.TYPE_TWITTER, "https://game.example", "Hi", null);
            if (session == 0) Screens.answer(activity);
            Intent composer = opened();
            assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
            assertEquals("Hi https://game.example", composer.getStringExtra("EXTRA_TEXT"));
        }

        // Once these apps are installed, the shares go to the apps and each report 0.
        Screens.install(activity, "jp.naver.line.android");
        Screens.install(activity, "com.vkontakte.android");
        Screens.install(activity, "com.twitter.android");
        pz.shareLink(PZType.TYPE_LINE, "https://game.example/?a=1", "Hi #1", (code, msg) -> results.add("line " + code));
        // The text and link stay in the LINE path with "#1" and "?a=1" intact; " +" allows any
        // number of spaces between them.
        assertTrue(opened().getData().getPath().matches("/text/Hi #1 +https://game\\.example/\\?a=1"));
        pz.shareLink(PZType.TYPE_VK, "https://game.example", "Hi", (code, msg) -> results.add("vk " + code));
        Intent vk = opened();
        assertEquals(Intent.ACTION_SEND, vk.getAction());
        // VK's send intent carries only the link, not the text.
        assertEquals("https://game.example", vk.getStringExtra(Intent.EXTRA_TEXT));
        pz.shareLink(PZType.TYPE_TWITTER, "https://game.example", "Hi", (code, msg) -> results.add("tw " + code));
        // With the app, Twitter is started for a result; the reply RESULT_OK is what produces "tw
        // 0".
        Intent tweet = reply(Activity.RESULT_OK);
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("Hi https://game.example", tweet.getStringExtra(Intent.EXTRA_TEXT));
        // The Facebook share dialog is answered once with the default user (fb 0), then with null,
        // which fails as 41002.
        pz.shareLink(PZType.TYPE_FACEBOOK, "https://game.example", "Hi", (code, msg) -> results.add("fb " + code));
        Screens.answer(activity);
        FacebookActivity.signInUser = null;
        pz.shareLink(PZType.TYPE_FACEBOOK, "https://game.example", "Hi", (code, msg) -> results.add("fb " + code));
        Screens.answer(activity);
        assertEquals("[line 45001, vk 45002, tw 42001, line 0, vk 0, tw 0, fb 0, fb 41002]", results.toString());
    }

    @Test
    public void sharePhotoGoesToEachAppOrReportsItMissing() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Without Instagram or LINE installed, the shares report 45003 and 45001 and start
        // nothing.
        pz.sharePhoto(PZType.TYPE_INSTAGRAM, image, 0, "Score", "M", null, (code, msg) -> results.add("ins " + code));
        pz.sharePhoto(PZType.TYPE_LINE, image, 0, "Score", "M", null, (code, msg) -> results.add("line " + code));
        assertNull(opened());
        // Twitter without its app and no session signs in first: a cancel ends the share
        OAuthActivity.signInUser = null;
        // Twitter without its app and without a session needs a sign-in first; cancelling it gives
        // 42001 and no share screen.
        pz.sharePhoto(PZType.TYPE_TWITTER, image, 0, "Score", "M", null, (code, msg) -> results.add("tw " + code));
        Screens.answer(activity);
        assertNull(opened());

        for (String app : new String[]{"com.instagram.android", "jp.naver.line.android", "com.twitter.android"}) {
            Screens.install(activity, app);
        }
        pz.sharePhoto(PZType.TYPE_INSTAGRAM, image, 0, "Score", "M", null, (code, msg) -> results.add("ins " + code));
        Intent ins = opened();
        assertEquals(Intent.ACTION_SEND + " com.instagram.android Score", ins.getAction() + " " + ins.getPackage()
                + " " + ins.getStringExtra(Intent.EXTRA_TEXT));
        // The bytes reach Instagram through a provider uri unchanged.
        assertArrayEquals(image, read(ins.getParcelableExtra(Intent.EXTRA_STREAM)));
        pz.sharePhoto(PZType.TYPE_LINE, image, 0, "Score", "M", null, (code, msg) -> results.add("line " + code));
        Intent line = opened();
        assertEquals(Intent.ACTION_SEND + " jp.naver.line.android Score", line.getAction() + " " + line.getPackage()
                + " " + line.getStringExtra(Intent.EXTRA_TEXT));
        pz.sharePhoto(PZType.TYPE_TWITTER, image, 0, "Score", "My score", null, (code, msg) -> results.add("tw " + code));
        // A cancelled tweet composer reports 42002; its text is the message argument, not the
        // title.
        Intent tweet = reply(Activity.RESULT_CANCELED);
        assertEquals("My score", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(image, read(tweet.getParcelableExtra(Intent.EXTRA_STREAM)));

        // Facebook gets a real 4x4 PNG encoded by Bitmap rather than the raw bytes used for the
        // other apps.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        pz.sharePhoto(PZType.TYPE_FACEBOOK, png.toByteArray(), 0, "Score", "M", null, (code, msg) -> results.add("fb " + code));
        Screens.answer(activity);
        // no image: no dialog, a failure
        pz.sharePhoto(PZType.TYPE_FACEBOOK, null, 0, "Score", "M", null, (code, msg) -> results.add("fb " + code));
        assertNull(opened());
        assertEquals("[ins 45003, line 45001, tw 42001, ins 0, line 0, tw 42002, fb 0, fb 41003]", results.toString());
    }

    private byte[] read(Uri uri) throws Exception {
        // The shared uri must come from the SDK's file provider, the one setUp created.
        assertEquals("com.dravorio.sdk.kg.tools.fileprovider", uri.getAuthority());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        byte[] bytes = in.readAllBytes();
        try {
            in.close();
        } catch (RuntimeException e) {
            // Robolectric's ParcelFileDescriptor close needs --add-opens java.base/java.io on Java 17.
        }
        return bytes;
    }

    @Test
    public void facebookFriendsInviteAndRequest() throws Exception {
        // The first friends call opens the Facebook screen, and after it the platform counts as
        // connected.
        pz.friends(PZType.TYPE_FACEBOOK, (code, msg, friends) -> results.add("friends " + code + " "
                + friends.get(0).id + " " + friends.get(1).name));
        Screens.answer(activity);
        assertTrue(pz.isConnected(PZType.TYPE_FACEBOOK));
        // a valid session is reused: no screen opens
        pz.friends(PZType.TYPE_FACEBOOK, (code, msg, friends) -> results.add("again " + code + " " + friends.size()));
        // getNextStartedActivityForResult is null, so the second friends call reused the session;
        // its result is "again 0 2".
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The invite goes to every friend, so "to" is [2, 3], and a non-empty id is required.
        pz.invite("https://game.example/invite", "Join me", (code, msg, id, to) -> results.add("invite " + code
                + " " + !id.isEmpty() + " " + to));
        Screens.answer(activity);
        // A request names recipient "3" only, so "to" is [3].
        pz.request("A life", "obj-1", "Lives", Collections.singletonList("3"), 1,
                (code, msg, id, to) -> results.add("request " + code + " " + to));
        Screens.answer(activity);
        // With no sign-in user the request is cancelled: 41002 and a null id.
        FacebookActivity.signInUser = null;
        pz.request("A life", null, "Lives", null, 0, (code, msg, id, to) -> results.add("request " + code + " " + id));
        Screens.answer(activity);
        // All five callbacks have to arrive before the list is compared, since they may come after
        // their screens close.
        await(() -> results.size() == 5);
        assertEquals("[friends 0 2 Cal, again 0 2, invite 0 true [2, 3], request 0 [3], request 41002 null]",
                results.toString());
    }

    @Test
    public void aPurchaseIsTracedToFacebook() {
        // The billing catalogue is reset and filled here, because this test class's setUp does not
        // do it.
        BillingClient.standInReset();
        BillingClient.standInAddProduct("gems_100", "100 gems", 1990000, "USD");
        BillingClient.standInApprovePurchase("gems_100");
        // Clearing the events makes index 0 this pay's checkout event and the last entry its
        // purchase.
        AppEventsLogger.EVENTS.clear();
        PZProduct product = new PZProduct();
        product.setProductId("gems_100");
        pz.pay(activity, product);
        await(() -> listener.order != null);
        assertEquals("fb_mobile_initiated_checkout", AppEventsLogger.EVENTS.get(0).getString("event"));
        Bundle purchase = AppEventsLogger.EVENTS.get(AppEventsLogger.EVENTS.size() - 1);
        assertEquals("fb_mobile_purchase", purchase.getString("event"));
        // The value is the 1990000 micro-units as 1.99, and the transactionId must match the
        // order's.
        assertEquals(1.99, purchase.getDouble("value"), 1e-9);
        assertEquals("USD", purchase.getString("currency"));
        assertEquals(listener.order.getTransactionId(), purchase.getString("transactionId"));
    }
}
