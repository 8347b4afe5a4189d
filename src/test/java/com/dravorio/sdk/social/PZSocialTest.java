package com.dravorio.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dravorio.sdk.PZTestBase;
import com.dravorio.sdk.PZType;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.facebook.FacebookActivity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Community pages, sharing, Facebook friends and requests, and connections, through PZPlatform. */
@RunWith(RobolectricTestRunner.class)
public class PZSocialTest extends PZTestBase {

    private final List<String> results = new CopyOnWriteArrayList<>();
    private final PZFacebookHelper fb = PZFacebookHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        channelConfig("facebook_app_id", "1700000000", "facebookPageId", "42", "facebookPagePath", "backend",
                "insPagePath", "backend_ig", "twitterFansPagePath", "backend_tw", "youtubePageChannelId", "UC1");
        start();
        fb.init(activity, true);
        pz.disconnect(PZType.TYPE_FACEBOOK);
        FacebookActivity.signInUser = new JSONObject("{\"id\":\"1\",\"name\":\"Ann\","
                + "\"friends\":[{\"id\":\"2\",\"name\":\"Bea\"},{\"id\":\"3\",\"name\":\"Cal\"}]}");
    }

    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + (intent.getData() != null ? intent.getDataString()
                : intent.getPackage() + " " + intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void answerFacebook() throws Exception {
        Screens.answer(activity, fb::onActivityResult);
    }

    @Test
    public void showCommunityOpensEachPageInItsAppElseTheBrowser() {
        Screens.install(activity, "com.facebook.katana");
        pz.showCommunity(PZType.TYPE_FACEBOOK);
        assertEquals(Intent.ACTION_VIEW + " fb://page/42", opened());
        pz.showCommunity(PZType.TYPE_INSTAGRAM);
        assertEquals(Intent.ACTION_VIEW + " https://www.instagram.com/backend_ig", opened());
        pz.showCommunity(PZType.TYPE_TWITTER);
        assertEquals(Intent.ACTION_VIEW + " https://twitter.com/backend_tw", opened());
        pz.showCommunity(PZType.TYPE_YOUTUBE);
        assertEquals(Intent.ACTION_VIEW + " https://www.youtube.com/channel/UC1", opened());
    }

    @Test
    public void shareLinkAndSharePhotoGoByType() throws Exception {
        pz.shareLink(PZType.TYPE_LINE, "https://game.example", "Hi", (code, msg) -> results.add("line " + code));
        pz.shareLink(PZType.TYPE_VK, "https://game.example", "Hi", (code, msg) -> results.add("vk " + code));
        pz.sharePhoto(PZType.TYPE_INSTAGRAM, new byte[]{1}, 0, "T", "M", null, (code, msg) -> results.add("ins " + code));
        assertEquals("[line 45001, vk 45002, ins 45003]", results.toString());
        results.clear();

        Screens.install(activity, "jp.naver.line.android");
        Screens.install(activity, "com.vkontakte.android");
        pz.shareLink(PZType.TYPE_LINE, "https://game.example", "Hi", (code, msg) -> results.add("line " + code));
        assertEquals(Uri.parse("line://msg/text/Hi                                          https://game.example")
                .toString(), opened().substring(Intent.ACTION_VIEW.length() + 1));
        pz.shareLink(PZType.TYPE_VK, "https://game.example", "Hi", (code, msg) -> results.add("vk " + code));
        assertEquals(Intent.ACTION_SEND + " null https://game.example", opened());
        pz.sharePhoto(PZType.TYPE_LINE, new byte[]{1, 2}, 0, "Score", "M", null, (code, msg) -> results.add("photo " + code));
        assertEquals(Intent.ACTION_SEND + " jp.naver.line.android Score", opened());
        pz.shareLink(PZType.TYPE_FACEBOOK, "https://game.example", "Hi", (code, msg) -> results.add("fb " + code));
        answerFacebook();
        assertEquals("[line 0, vk 0, photo 0, fb 0]", results.toString());
    }

    @Test
    public void facebookFriendsRequestsAndTheConnection() throws Exception {
        assertFalse(pz.isConnected(PZType.TYPE_FACEBOOK));
        pz.friends(PZType.TYPE_FACEBOOK, (code, msg, friends) -> results.add("friends " + code + " " + friends.size()));
        answerFacebook();
        assertTrue(pz.isConnected(PZType.TYPE_FACEBOOK));
        pz.invite("https://game.example/invite", "Join me", (code, msg, id, to) -> results.add("invite " + code + " " + to));
        answerFacebook();
        pz.request("A life", "obj-1", "Lives", Collections.singletonList("3"), 1,
                (code, msg, id, to) -> results.add("request " + code + " " + to));
        answerFacebook();
        assertEquals("[friends 0 2, invite 0 [2, 3], request 0 [3]]", results.toString());
        pz.disconnect(PZType.TYPE_FACEBOOK);
        assertFalse(pz.isConnected(PZType.TYPE_FACEBOOK));
        assertFalse(pz.isConnected(99));
    }
}
