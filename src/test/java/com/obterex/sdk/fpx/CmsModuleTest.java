package com.obterex.sdk.fpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.core.widget.FPViewManager;
import com.obterex.sdk.core.widget.webview.FPWebView;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.notice.FPCmsSDK;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CmsModuleTest {
    /**
     * The URL is used both to open the notice and to check the url in the biOpenView report.
     */
    private static final String URL = "http://127.0.0.1/notice";

    private ActivityController<FPUnityPlayerActivity> game;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup();
        FPX.lifecycle.onCreated(game.get(), null);
        FpxHarness.initFpx();
        FPX.call("cms", "cmsInit", Collections.singletonMap("baseUrl", "http://127.0.0.1/cms"));
        // Results left over from setUp are cleared so that next() sees only this test's callbacks.
        FpxHarness.CALLBACKS.clear();
    }

    @After
    public void tearDown() {
        // The view registry is static, so the notice is closed here before the activity is torn
        // down; otherwise the next test would start with it still open.
        FPX.call("cms", "cmsClose", null);
        idle();
        game.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first FPWebView child of the registered notice view, and fails the test if the
     * view is missing or holds no web view.
     */
    private static FPWebView openNotice() {
        FPX.call("cms", "cmsOpenUrl", Collections.singletonMap("url", URL));
        idle();
        ViewGroup view = FPViewManager.getView(FPCmsSDK.VIEW_GROUP, FPCmsSDK.VID_NOTICE);
        assertNotNull(view);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof FPWebView) {
                return (FPWebView) view.getChildAt(i);
            }
        }
        throw new AssertionError("no web view");
    }

    @Test
    public void pageCallsAndPageCloseReachTheGame() throws Exception {
        FPWebView webView = openNotice();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "fpcms://openShop?item=3"));
        JSONObject call = FpxHarness.next("cms", "callNativeAPIForCommon");
        assertEquals(1, call.getInt("code"));
        assertEquals("openShop", call.getJSONObject("data").getString("fp_func"));
        assertEquals("3", call.getJSONObject("data").getString("item"));
        // An ordinary http URL is not consumed, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next"));

        // FPCms reports the finished page through the cmsInit callback.
        client.onPageFinished(webView, URL);
        JSONObject opened = FpxHarness.next("cms", "cmsInit").getJSONObject("data");
        assertEquals("biOpenView", opened.getString("type"));
        assertEquals(URL, opened.getJSONObject("data").getString("url"));

        // The close link is consumed. After the looper runs, H5ViewDidClose reaches the game and
        // the notice is gone from the registry.
        assertTrue(client.shouldOverrideUrlLoading(webView, "fpcms://close"));
        idle();
        assertNotNull(FpxHarness.next("cms", "H5ViewDidClose"));
        assertFalse(FPViewManager.contains(FPCmsSDK.VIEW_GROUP, FPCmsSDK.VID_NOTICE));
    }

    @Test
    public void cmsCloseAndBackKeyCloseTheNotice() throws Exception {
        openNotice();
        FPX.call("cms", "cmsClose", null);
        idle();
        assertNotNull(FpxHarness.next("cms", "H5ViewDidClose"));
        assertFalse(FPViewManager.contains(FPCmsSDK.VIEW_GROUP, FPCmsSDK.VID_NOTICE));

        openNotice();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and closes the open notice. The second returns false
        // because no notice is left.
        assertTrue(FPX.lifecycle.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertNotNull(FpxHarness.next("cms", "H5ViewDidClose"));
        assertFalse(FPX.lifecycle.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    }

    @Test
    public void openOnlyLogsAndANoticeNeedsAUrl() throws Exception {
        // Neither call opens a notice: open with no params, and cmsOpenUrl without a url.
        FPX.call("cms", "open", new HashMap<>());
        FPX.call("cms", "cmsOpenUrl", new HashMap<>());
        idle();
        assertFalse(FPViewManager.contains(FPCmsSDK.VIEW_GROUP, FPCmsSDK.VID_NOTICE));
        // poll() does not wait, so this confirms only that nothing was queued by the time the
        // looper went idle.
        assertNull(FpxHarness.CALLBACKS.poll());
    }
}
