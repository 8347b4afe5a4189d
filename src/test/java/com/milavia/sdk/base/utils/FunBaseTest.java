/*
 * Covers three base utilities. FunJson must parse, merge and copy JSON, and must return empty
 * values or defaults for bad input. FunTaskLimiter is driven through a ManualExecutor, so each
 * case decides when a started task runs and can check how many are running at once. FunWebView
 * must build javascript: URLs from callJSApi and must detach and destroy the view through
 * destroyWebView.
 */
package com.milavia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.milavia.sdk.base.utils.thread.limiter.FunTaskLimiter;
import com.milavia.sdk.base.widget.fun_view.FunWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunBaseTest {

    @Test
    public void funJsonParsesMergesAndFallsBack() throws Exception {
        JSONObject a = FunJson.toJObject("{\"k\":1,\"s\":\"x\"}");
        // Keys of the second object win: k becomes 2, while s, present only in the first object,
        // is kept.
        JSONObject merged = FunJson.mergeNewJObject(a, FunJson.toJObject("{\"k\":2}"));
        assertEquals(2, FunJson.optInt(merged, "k"));
        assertEquals("x", FunJson.optString(merged, "s"));
        assertEquals(Arrays.asList(1, "b"), FunJson.toArrayList("[1,\"b\"]"));
        // Bad or missing input gives empty values and defaults, never an exception.
        assertEquals(0, FunJson.toJObject("{bad").length());
        assertEquals(0, FunJson.toJArray(null).length());
        assertEquals("d", FunJson.optString(null, "s", "d"));
        assertEquals(0, FunJson.optJObject(a, "none").length());
        // The clone is independent: putting 5 into the copy leaves k at 1 in the original.
        JSONObject copy = FunJson.clone(a);
        copy.put("k", 5);
        assertEquals(1, a.getInt("k"));
    }

    /** Runs tasks only when the test says so. */
    private static final class ManualExecutor implements java.util.concurrent.Executor {
        /**
         * Tasks handed to the executor wait here in order until runNext takes the oldest.
         */
        final List<Runnable> started = new ArrayList<>();

        @Override
        public void execute(Runnable command) {
            started.add(command);
        }

        void runNext() {
            started.remove(0).run();
        }
    }

    @Test
    public void taskLimiterKeepsTheLimitAndOrder() {
        ManualExecutor executor = new ManualExecutor();
        // Limit 1: at most one task is handed to the executor at a time, and the rest wait inside
        // the limiter.
        FunTaskLimiter limiter = new FunTaskLimiter(1, executor);
        List<String> ran = new ArrayList<>();
        limiter.exec(() -> ran.add("a"));
        limiter.exec(() -> ran.add("b"));
        limiter.firstExec(() -> ran.add("c"));
        // Only "a" has reached the executor; firstExec put "c" ahead of the waiting "b".
        assertEquals(1, executor.started.size());
        // Each finished task hands the next waiting one to the executor, so three runs drain a, c,
        // b.
        executor.runNext();
        executor.runNext();
        executor.runNext();
        assertEquals(Arrays.asList("a", "c", "b"), ran);
        assertTrue(executor.started.isEmpty());
    }

    @Test
    public void taskLimiterClearTasksAndAFailingTaskFreesItsSlot() {
        ManualExecutor executor = new ManualExecutor();
        FunTaskLimiter limiter = new FunTaskLimiter(1, executor);
        List<String> ran = new ArrayList<>();
        limiter.exec(() -> {
            throw new IllegalStateException("task failed");
        });
        limiter.exec(() -> ran.add("queued"));
        limiter.clearTasks();
        try {
            // The failing task's exception leaves runNext, yet its slot is freed, so the next task
            // still runs.
            executor.runNext();
        } catch (IllegalStateException expected) {
            // the limiter still goes on with the next task
        }
        executor.runNext(); // the clear task
        assertTrue(executor.started.isEmpty());
        limiter.exec(() -> ran.add("later"));
        executor.runNext();
        // Only "later" ran, so the cleared task never reached the executor.
        assertEquals(Arrays.asList("later"), ran);
    }

    @Test
    public void funWebViewCallsJsAndIsDestroyed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        FunWebView webView = new FunWebView(activity);
        parent.addView(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // The argument is put in single quotes: the apostrophe in "it's" is escaped with a
        // backslash, and a null argument gives an empty call.
        webView.callJSApi("onNative", "{\"a\":1}");
        assertEquals("javascript:onNative('{\"a\":1}')", shadowOf(webView).getLastEvaluatedJavascript());
        webView.callJSApi("onNative", "it's");
        assertEquals("javascript:onNative('it\\'s')", shadowOf(webView).getLastEvaluatedJavascript());
        webView.callJSApi("onClose", null);
        assertEquals("javascript:onClose()", shadowOf(webView).getLastEvaluatedJavascript());

        // destroyWebView returns null; the removal and destroy happen only once the main looper is
        // idled.
        assertNull(FunWebView.destroyWebView(parent, webView));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, parent.getChildCount());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }
}
