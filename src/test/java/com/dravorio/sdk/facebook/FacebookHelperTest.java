package com.dravorio.sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dravorio.sdk.Listener;
import com.dravorio.sdk.social.PZSocialUser;
import com.dravorio.sdk.social.Screens;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Facebook events, friends, game invites and requests, and sharing. */
@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
    private final PZFacebookHelper fb = PZFacebookHelper.getInstance();
    private Activity activity;
    private int code;
    private String requestId;
    private List<?> list;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        fb.init(activity, true);
        FacebookSdk.setApplicationId("1700000000");
        fb.logout();
        FacebookActivity.signInUser = new JSONObject("{\"id\":\"1\",\"name\":\"Ann\",\"email\":\"ann@example.com\","
                + "\"friends\":[{\"id\":\"2\",\"name\":\"Bea\"},{\"id\":\"3\",\"name\":\"Cal\"}]}");
    }

    private final Listener.GameRequestListener requestListener = (code, msg, requestId, recipients) -> {
        this.code = code;
        this.requestId = requestId;
        this.list = recipients;
    };

    @Test
    public void eventsAndPurchasesReachFacebook() {
        AppEventsLogger.EVENTS.clear();
        fb.traceEvent("fb_mobile_tutorial_completion", null);
        Bundle params = new Bundle();
        params.putString("transactionId", "GPA.1");
        fb.tracePurchase(9.99f, "USD", params);
        // an unknown currency is dropped, not thrown
        fb.tracePurchase(1f, "dollars", params);

        assertEquals(2, AppEventsLogger.EVENTS.size());
        assertEquals("fb_mobile_tutorial_completion", AppEventsLogger.EVENTS.get(0).getString("event"));
        Bundle purchase = AppEventsLogger.EVENTS.get(1);
        assertEquals("fb_mobile_purchase", purchase.getString("event"));
        assertEquals(9.99, purchase.getDouble("value"), 1e-9);
        assertEquals("USD", purchase.getString("currency"));
        assertEquals("GPA.1", purchase.getString("transactionId"));
    }

    @Test
    public void friendsInvitesAndRequests() throws Exception {
        // not signed in: friends log in first
        fb.findFriends(activity, (code, msg, friends) -> {
            this.code = code;
            this.list = friends;
        });
        Screens.answer(activity, fb::onActivityResult);
        assertEquals(0, code);
        assertEquals(2, list.size());
        PZSocialUser bea = (PZSocialUser) list.get(0);
        assertEquals("2", bea.id);
        assertEquals("Bea", bea.name);

        fb.gameInvite(activity, "https://game.example/invite", "Join me", requestListener);
        Screens.answer(activity, fb::onActivityResult);
        assertEquals(0, code);
        assertFalse(requestId.isEmpty());
        assertEquals(Arrays.asList("2", "3"), list);

        fb.gameRequest(activity, "A life for you", "obj-1", "Lives", Collections.singletonList("3"), 1, requestListener);
        Screens.answer(activity, fb::onActivityResult);
        assertEquals(0, code);
        assertEquals(Collections.singletonList("3"), list);

        FacebookActivity.signInUser = null;
        fb.gameRequest(activity, "A life for you", null, "Lives", null, 0, requestListener);
        Screens.answer(activity, fb::onActivityResult);
        assertEquals(41002, code);
        assertNull(requestId);
    }

    @Test
    public void shareLinkAndPhoto() throws Exception {
        fb.shareLink(activity, "https://game.example", "Play with me", (code, msg) -> this.code = code);
        Screens.answer(activity, fb::onActivityResult);
        assertEquals(0, code);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        fb.sharePhoto(activity, png.toByteArray(), 0, "Title", "My score", (code, msg) -> this.code = code);
        Screens.answer(activity, fb::onActivityResult);
        assertEquals(0, code);

        // no image: no dialog, a failure
        fb.sharePhoto(activity, null, 0, "Title", "My score", (code, msg) -> this.code = code);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(41003, code);

        FacebookActivity.signInUser = null;
        fb.shareLink(activity, "https://game.example", "Play with me", (code, msg) -> this.code = code);
        Screens.answer(activity, fb::onActivityResult);
        assertEquals(41002, code);
    }
}
