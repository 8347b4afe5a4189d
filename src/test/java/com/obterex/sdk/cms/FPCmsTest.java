/*
 * Drives FPCms's questionnaire against a local CmsServer that knows api key "key1" and a survey
 * for event "ev1". setUp starts the provider, creates an FPUnityPlayerActivity and starts the
 * server. open inits FPCms with the server's base URL, an api key and a uid, with events::add as
 * the sink, and then sends openQuestionnaire. The cases check that the web view is shown and
 * loaded, that the page's links close it and emit events, that cleanAllView removes it, and that
 * no view appears for a wrong key or an unknown event.
 */
package com.obterex.sdk.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.obterex.sdk.cms.server.CmsServer;
import com.obterex.sdk.core.Host;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.core.widget.FPViewManager;
import com.obterex.sdk.core.widget.webview.FPWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FPCmsTest {
    private CmsServer server;
    /**
     * Filled in order by the sink passed to FPCms.Instance().init.
     */
    private final List<JSONObject> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.start();
        Robolectric.buildActivity(FPUnityPlayerActivity.class).setup();
        server = CmsServer.start("key1");
        // The survey id, template id and reward id given here, s7, "2" and g9, are what the opened
        // event must carry.
        server.addSurvey("ev1", "s7", "2", "g9", 2);
    }

    @After
    public void tearDown() {
        server.stop();
        // Views are cleared and the looper idled so no questionnaire carries over into the next
        // case.
        FPViewManager.cleanAllViews();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(String apiKey, String eventId) throws Exception {
        FPCms.Instance().init(new JSONObject().put("baseUrl", server.baseUrl() + "/").put("apiKey", apiKey)
                .put("userInfo", new JSONObject().put("uid", "u1")), events::add);
        FPCms.Instance().sendCmd("openQuestionnaire", new JSONObject().put("eventId", eventId).put("trackKey", "t1"));
    }

    private static boolean shown() {
        return FPViewManager.contains(FPCms.VIEW_GROUP, FPCms.VID_QUESTIONNAIRE);
    }

    @Test
    public void openQuestionnaireShowsThePageWhoseLinksReachTheCallback() throws Exception {
        open("key1", "ev1");
        // The view appears only after the background request, so the looper is run until it does.
        assertTrue(Host.until(FPCmsTest::shown));
        ViewGroup h5 = (ViewGroup) FPViewManager.getView(FPCms.VIEW_GROUP, FPCms.VID_QUESTIONNAIRE);
        FPWebView web = null;
        for (int i = 0; i < h5.getChildCount(); i++) {
            if (h5.getChildAt(i) instanceof FPWebView) web = (FPWebView) h5.getChildAt(i);
        }
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/survey/s7?game_data=") && url.endsWith("&survey_id=s7"));

        // The page is fetched straight from the server, because the shadow web view does not load
        // it.
        String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("\"uid\":\"u1\""));
        List<String> links = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        while (m.find()) links.add(new URL(new URL(url), m.group(1)).toString());
        assertEquals(3, links.size());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The container stays invisible until onPageFinished reports the page loaded.
        assertEquals(View.INVISIBLE, h5.getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, h5.getVisibility());
        // Both links are intercepted, returning true; once the looper is idled, the second one has
        // closed the questionnaire.
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(1)));
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(2)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown());

        // Three events in order: the opening with the survey's ids, "finish" from the first link,
        // and the closing with position "2".
        assertEquals(3, events.size());
        assertEquals("biOpenView", events.get(0).getString("type"));
        JSONObject opened = events.get(0).getJSONObject("data");
        assertEquals("s7", opened.getString("survey_id"));
        assertEquals("2", opened.getString("template_id"));
        assertEquals("g9", opened.getString("reward_id"));
        assertEquals("success", opened.getString("status"));
        assertEquals("finish", events.get(1).getString("type"));
        assertEquals("biCloseView", events.get(2).getString("type"));
        assertEquals("2", events.get(2).getJSONObject("data").getString("position"));
    }

    @Test
    public void cleanAllViewClosesTheQuestionnaire() throws Exception {
        open("key1", "ev1");
        assertTrue(Host.until(FPCmsTest::shown));
        FPCms.Instance().sendCmd("cleanAllView", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown());
        // The recorded position here is the text "null", unlike the "2" from closing through a
        // link.
        assertEquals("null", events.get(0).getJSONObject("data").getString("position"));
    }

    @Test
    public void noViewForABadApiKeyOrAnEventWithoutQuestionnaire() throws Exception {
        open("wrong", "ev1");
        open("key1", "ev2");
        // Waits until the server has been asked twice, then gives any late answer 300 ms to post
        // before idling.
        assertTrue(Host.until(() -> server.asked() == 2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown());
        assertTrue(events.isEmpty());
    }
}
