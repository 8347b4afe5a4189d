package com.dravorio.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dravorio.sdk.PZTestBase;
import com.obterex.sdk.core.widget.FPViewManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PZWebTest extends PZTestBase {

    /**
     * A thread-safe list, since close and finish callbacks add to it while await reads it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        start();
    }

    private PZWebViewHelper.WebPage page(String viewId) {
        // The view is registered asynchronously, so its id has to be present before getView is
        // called.
        await(() -> FPViewManager.contains(PZWebViewHelper.VIEW_GROUP, viewId));
        return FPViewManager.getView(PZWebViewHelper.VIEW_GROUP, viewId);
    }

    @Test
    public void showWebViewLoadsTheAssetPageAndTellsWhenClosed() {
        pz.showWebView("help/index.html", true, "Help", () -> results.add("closed"));
        PZWebViewHelper.WebPage page = page("vid_webview");
        assertEquals("file:///android_asset/help/index.html", shadowOf(page.getWebView()).getLastLoadedUrl());
        // The back key closes it, as it does the SDK's other views.
        assertTrue(FPViewManager.isConsumeBackPressed());
        await(() -> results.contains("closed"));
        assertEquals(1, results.size());
    }

    @Test
    public void showSurveyPassesItsArgumentsAndReportsTheFinish() throws Exception {
        // The JSON fields become query parameters, so "u 1" with its space decodes back to the
        // same value.
        pz.showSurvey("http://127.0.0.1:1/survey", new JSONObject().put("uid", "u 1"),
                (code, msg) -> results.add(code + " " + msg));
        PZWebViewHelper.WebPage page = page("vid_survey");
        Uri loaded = Uri.parse(shadowOf(page.getWebView()).getLastLoadedUrl());
        assertEquals("/survey", loaded.getPath());
        assertEquals("u 1", loaded.getQueryParameter("uid"));
        // The client takes over a load of .../survey/finish, returning true, and reports code 0
        // "Survey finished".
        assertTrue(shadowOf(page.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(page.getWebView(), "http://127.0.0.1:1/survey/finish"));
        await(() -> !results.isEmpty());
        assertEquals("[0 Survey finished]", results.toString());
    }

    @Test
    public void storePagesOpenInTheStoreAppElseOnTheWeb() {
        pz.storeReview();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName()
                + "&showAllReviews=true", web.getDataString());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        pz.storeDetails();
        assertEquals(market.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
