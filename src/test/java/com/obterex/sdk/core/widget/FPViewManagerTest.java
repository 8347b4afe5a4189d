/*
 * Tests FPViewManager's static registry of views keyed by group and id: showing, lookup, closing
 * one view or a whole group, per-group count listeners, and the activity's back key. It also
 * checks that FPWebView escapes the argument of a JS call and destroys itself when removed. Closes
 * take effect only after the main looper runs, so the tests idle before each check.
 */
package com.obterex.sdk.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.obterex.sdk.core.Host;
import com.obterex.sdk.core.activity.FPUnityPlayerActivity;
import com.obterex.sdk.core.widget.webview.FPWebView;
import com.obterex.sdk.core.widget.webview.FPWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FPViewManagerTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Sets the group, id and cancelable flag before showView, so the manager registers the view
     * under those keys.
     */
    private static FPViewGroup<?> view(FPUnityPlayerActivity a, String group, String id, boolean cancelable) {
        FPViewGroup<?> v = new FPViewGroup<>(a);
        v.setGroupAndViewId(group, id).setCancelable(cancelable);
        FPViewManager.showView(v);
        return v;
    }

    /**
     * Runs the tasks pending on the main looper; the close and detach steps in these tests
     * complete only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showCloseCloseAllAndBackKeyOnTheActivity() {
        FPUnityPlayerActivity a = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup().get();
        List<String> counts = new ArrayList<>();
        // The listener records old>new counts for group g only, so v3 in group other never appears
        // in the list.
        FPViewManager.addViewCountListener("g", (n, o) -> counts.add(o + ">" + n));
        FPViewGroup<?> v1 = view(a, "g", "v1", false);
        FPViewGroup<?> v2 = view(a, "g", "v2", true);
        view(a, "other", "v3", true);
        assertTrue(v1.isAttached());
        assertSame(v2, FPViewManager.getView("g", "v2"));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // the topmost view (other#v3) is cancelable: back closes it and is consumed
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertFalse(FPViewManager.containsGroup("other"));

        assertTrue(FPViewManager.closeView("g", "v2"));
        idle();
        assertFalse(FPViewManager.contains("g", "v2"));
        // v1 is not cancelable: back is still consumed but v1 stays
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertTrue(FPViewManager.contains("g", "v1"));

        assertTrue(FPViewManager.closeAllView("g"));
        idle();
        assertFalse(FPViewManager.containsGroup("g"));
        assertTrue(v1.isDetached());
        assertFalse(FPViewManager.isConsumeBackPressed());
        assertNull(FPViewManager.getView("g", "v1"));
        // The expected sequence is: show v1 gives 0>1, show v2 gives 1>2, closing v2 gives 2>1,
        // and closeAll gives 1>0. The refused back press on v1 changes nothing.
        assertEquals(List.of("0>1", "1>2", "2>1", "1>0"), counts);
        // The manager is static and outlives this test, so the listener is removed here.
        FPViewManager.removeViewCountListener("g");
    }

    @Test
    public void webViewCallsJsWithAnEscapedArgumentAndIsDestroyed() {
        FPUnityPlayerActivity a = Robolectric.buildActivity(FPUnityPlayerActivity.class).setup().get();
        FPWebView web = FPWebView.create(a, new FPWebViewClient() {
            @Override protected boolean overrideUrlLoading(android.webkit.WebView view, String url) {
                return url.startsWith("game:");
            }
        });
        // create gives the web view a positive id.
        assertTrue(web.getId() > 0);
        ViewGroup parent = a.findViewById(android.R.id.content);
        parent.addView(web);
        web.callJSApi("onData", "it's\n");
        ShadowWebView shadow = shadowOf(web);
        // The argument is wrapped in single quotes, with the quote escaped as \' and the newline
        // written as \n, so it cannot end the JS string early.
        assertEquals("javascript:onData('it\\'s\\n')", shadow.getLastEvaluatedJavascript());
        assertNotNull(shadow.getWebViewClient());
        // The client passed to create is installed on the web view; its rule accepts game: URLs.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "game:close"));
        // destroy returns null. The child is removed and destroy() is called only after the looper
        // is idled.
        assertNull(FPWebView.destroy(parent, web));
        idle();
        assertEquals(0, parent.getChildCount());
        assertTrue(shadow.wasDestroyCalled());
    }
}
