package com.dravorio.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.vk.PZVKHelper;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.vk.api.sdk.ui.VKWebViewAuthActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in with each platform: the set user, a cancel's code, isConnected and logout. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    private Activity activity;
    private Screens.Auth auth = new Screens.Auth();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static JSONObject user(Object id, String name, String email, String avatar) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("email", email).put("avatar", avatar);
    }

    @Test
    public void facebook() throws Exception {
        PZFacebookHelper fb = PZFacebookHelper.getInstance();
        fb.init(activity, false);
        FacebookSdk.setApplicationId("1700000000");
        fb.setAvatarSize(64, 32);
        fb.logout();
        FacebookActivity.signInUser = user("10001", "Ann Lee", "ann@example.com", null);
        fb.login(activity, auth);
        Screens.answer(activity, fb::onActivityResult);
        assertEquals(0, auth.code);
        assertEquals("10001", auth.user.id);
        assertEquals("Ann Lee", auth.user.name);
        assertEquals("ann@example.com", auth.user.email);
        assertEquals("https://graph.facebook.com/10001/picture?width=64&height=32", auth.user.avatar);
        assertFalse(auth.user.token.isEmpty());
        assertTrue(fb.isConnected());

        // a valid session is reused: no screen opens
        fb.acquireUserInfo(activity, auth = new Screens.Auth());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("10001", auth.user.id);

        fb.logout();
        assertFalse(fb.isConnected());
        FacebookActivity.signInUser = null;
        fb.acquireUserInfo(activity, auth);
        Screens.answer(activity, fb::onActivityResult);
        assertEquals(41002, auth.code);
        assertNull(auth.user);

        // without an app id the login fails
        FacebookActivity.signInUser = user("10001", "Ann Lee", "ann@example.com", null);
        FacebookSdk.setApplicationId(null);
        fb.login(activity, auth);
        Screens.answer(activity, fb::onActivityResult);
        assertEquals(41001, auth.code);
        assertFalse(fb.isConnected());
    }

    @Test
    public void twitter() throws Exception {
        PZTwitterHelper tw = PZTwitterHelper.getInstance();
        tw.init(activity, "consumer-key", "consumer-secret");
        tw.logout();
        OAuthActivity.signInUser = user(777L, "Bo", "bo@example.com", "https://pbs.example/bo.png");
        tw.acquireUserInfo(activity, auth);
        Screens.answer(activity, tw::onActivityResult);
        assertEquals(0, auth.code);
        assertEquals("777", auth.user.id);
        assertEquals("Bo", auth.user.name);
        assertEquals("bo@example.com", auth.user.email);
        assertEquals("https://pbs.example/bo.png", auth.user.avatar);
        assertFalse(auth.user.token.isEmpty());
        assertFalse(auth.user.tokenSecret.isEmpty());
        assertTrue(tw.isConnected());

        tw.logout();
        assertFalse(tw.isConnected());
        OAuthActivity.signInUser = null;
        tw.acquireUserInfo(activity, auth);
        Screens.answer(activity, tw::onActivityResult);
        assertEquals(42001, auth.code);
        assertNull(auth.user);
        // the cancel ended that login, so the next one opens the screen again
        tw.acquireUserInfo(activity, auth);
        Screens.answer(activity, tw::onActivityResult);
    }

    @Test
    public void google() throws Exception {
        PZGoogleHelper google = PZGoogleHelper.getInstance();
        google.init(activity, "server-client.apps.googleusercontent.com");
        google.logout(activity);
        SignInHubActivity.signInUser = user("g-1", "Cy", "cy@example.com", "https://lh3.example/cy.png");
        google.login(activity, auth);
        Screens.answer(activity, google::onActivityResult);
        assertEquals(0, auth.code);
        assertEquals("g-1", auth.user.id);
        assertEquals("cy@example.com", auth.user.email);
        assertEquals("https://lh3.example/cy.png", auth.user.avatar);
        assertTrue(auth.user.token.startsWith("server-client.apps.googleusercontent.com."));
        assertTrue(google.isConnected(activity));

        // the account signed in last is handed out without a screen
        google.login(activity, auth = new Screens.Auth());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Cy", auth.user.name);

        google.logout(activity);
        assertFalse(google.isConnected(activity));
        SignInHubActivity.signInUser = null;
        google.login(activity, auth);
        Screens.answer(activity, google::onActivityResult);
        assertEquals(46002, auth.code);
        assertNull(auth.user);
    }

    @Test
    public void vk() throws Exception {
        PZVKHelper vk = PZVKHelper.getInstance();
        vk.init();
        vk.logout();
        VKWebViewAuthActivity.signInUser = user(4242, "Dana Fox", "dana@example.com", "https://vk.example/dana.jpg");
        vk.login(activity, auth);
        Screens.answer(activity, vk::onActivityResult);
        assertEquals(0, auth.code);
        assertEquals("4242", auth.user.id);
        assertEquals("Dana Fox", auth.user.name);
        assertEquals("dana@example.com", auth.user.email);
        assertEquals("https://vk.example/dana.jpg", auth.user.avatar);
        assertTrue(vk.isConnected(activity));

        vk.logout();
        assertFalse(vk.isConnected(activity));
        VKWebViewAuthActivity.signInUser = null;
        vk.login(activity, auth);
        Screens.answer(activity, vk::onActivityResult);
        assertEquals(47002, auth.code);
        assertNull(auth.user);
    }
}
