/*
 * Opens a full-screen page built in code. showWebView turns an asset path into a file url and
 * adapts a WebViewListener to the close callback. show builds the WebPage on the UI thread and
 * adds it to the activity's content view under VIEW_GROUP. Navigation is offered to an optional
 * UrlHandler, and when the page is detached its web view is destroyed and the close callback runs.
 */
package com.dravorio.sdk.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.utils.Logger;
import com.obterex.sdk.core.widget.FPViewGroup;
import com.obterex.sdk.core.widget.webview.FPWebView;
import com.obterex.sdk.core.widget.webview.FPWebViewClient;

/**
 * Shows a page over the game: a title bar with a close button above an FPWebView. The page is a
 * managed FPViewGroup, so the back key and FPViewManager close it like the SDK's other views.
 */
public class PZWebViewHelper {

    /**
     * The group id set on every page shown here, paired with a view id given on each call.
     */
    public static final String VIEW_GROUP = "com.dravorio.sdk.webview";

    /**
     * @param local true: url is a path in the app's assets
     */
    public static void showWebView(Activity activity, String url, boolean local, String title, WebViewListener listener) {
        String page = local ? "file:///android_asset/" + url : url;
        Logger.i("PZWebViewHelper: showWebView " + page);
        // No UrlHandler is passed, so every link loads in the page. The null check lets callers
        // pass no listener.
        show(activity, page, title, "vid_webview", null, () -> {
            if (listener != null) {
                listener.onWebViewClosed();
            }
        });
    }

    /**
     * Adds the page to the activity's content view.
     *
     * @param urlHandler sees each navigation first; true consumes it
     * @param onClosed   runs once, when the page leaves the screen
     */
    public static void show(Activity activity, String url, String title, String viewId, UrlHandler urlHandler, Runnable onClosed) {
        // The page is built inside runOnUiThread because views must be created and added on the
        // main thread, and callers may be on any thread.
        activity.runOnUiThread(() -> activity.addContentView(
                new WebPage(activity, url, title, urlHandler, onClosed).setGroupAndViewId(VIEW_GROUP, viewId).setCancelable(true),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
    }

    public interface UrlHandler {
        boolean onUrl(WebPage page, String url);
    }

    public static class WebPage extends FPViewGroup<WebPage> {
        private FPWebView mWebView;
        private final Runnable mOnClosed;

        WebPage(Context context, String url, String title, UrlHandler urlHandler, Runnable onClosed) {
            super(context);
            mOnClosed = onClosed;
            setBackgroundColor(Color.WHITE);

            ImageView close = new ImageView(context);
            // The generated id lets the title and the web view be placed relative to the close
            // button.
            close.setId(View.generateViewId());
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setOnClickListener(v -> closeCurrentView());
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(close, closeParams);

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Aligning its top and bottom with the button gives the title the same height as the
            // close button.
            titleParams.addRule(RelativeLayout.ALIGN_BOTTOM, close.getId());
            titleParams.addRule(RelativeLayout.ALIGN_TOP, close.getId());
            addView(titleView, titleParams);

            mWebView = FPWebView.create(context, new FPWebViewClient() {
                @Override
                protected boolean overrideUrlLoading(WebView view, String url) {
                    // With no handler every url returns false and so loads in this page.
                    return urlHandler != null && urlHandler.onUrl(WebPage.this, url);
                }
            });
            RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webParams.addRule(RelativeLayout.BELOW, close.getId());
            addView(mWebView, webParams);
            mWebView.loadUrl(url);
        }

        public FPWebView getWebView() {
            return mWebView;
        }

        @Override
        protected void onDetached() {
            // onClosed is run without a null check, so show needs a non-null Runnable. showWebView
            // always passes one.
            mWebView = FPWebView.destroy(this, mWebView);
            mOnClosed.run();
        }
    }
}
