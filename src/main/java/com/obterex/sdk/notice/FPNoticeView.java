/*
 * FPH5View's hooks are overridden to give a full-size, transparent web view on a dimmed backdrop,
 * with no loading widget. layoutOtherView wraps the web view's client so that every navigation
 * first passes interceptNoticeUrl, which either consumes fpcms urls or lets the wrapped client
 * decide. mCallback is the one piece of state shared by the interceptor and onDetached, which
 * reports the close.
 */
package com.obterex.sdk.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPSizeAdapter;
import com.obterex.sdk.core.widget.FPLoading;
import com.obterex.sdk.core.widget.webview.FPWebView;
import com.obterex.sdk.cms.view.FPH5View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A full-screen notice page. The page calls the game by navigating to fpcms://function?key=value,
 * and closes itself with fpcms://close; every other url keeps FPH5View's handling.
 */
@SuppressLint("ViewConstructor")
final class FPNoticeView extends FPH5View {
    static final String SCHEME = "fpcms";

    // Set after FPH5View's constructor has run, so it has no initializer.
    private FPCmsCallback mCallback;

    FPNoticeView(Context context, String url, JSONObject params, FPCmsCallback callback) {
        super(context, url, params);
        // May be null: interceptNoticeUrl and onDetached both check it before calling.
        mCallback = callback;
    }

    @Override
    protected FPSizeAdapter initRealSize() {
        return FPSizeAdapter.obtain(750, 1334);
    }

    @Override
    protected void setRootViewBackground(View rootView) {
        // An ARGB int: black at alpha 0x99, so the game stays partly visible behind the page.
        rootView.setBackgroundColor(0x99000000);
    }

    @Override
    protected FPLoading initLoading(RelativeLayout parent) {
        // Returning null supplies no loading widget for FPH5View to show.
        return null;
    }

    @Override
    protected void setWebViewLayoutParams(FPWebView webView) {
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void setWebViewBackground(FPWebView webView) {
        // Transparent, so the dimmed root background shows wherever the page paints nothing.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Puts the notice url handling in front of the client FPH5View gave the web view; before
     * Android O that client cannot be read back, and a plain one stands behind.
     */
    @Override
    protected void layoutOtherView() {
        // On those older versions FPH5View's own client is dropped, so its url, page and error
        // handling no longer run there.
        WebViewClient base = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? mWebView.getWebViewClient() : new WebViewClient();
        mWebView.setWebViewClient(new NoticeWebViewClient(base));
    }

    @Override
    protected void onWebViewPageFinished(WebView view, String url) {
        // Asks for a new layout pass once the page has loaded, so the sizing can follow the
        // finished content.
        requestLayout();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        if (mCallback != null) {
            mCallback.onClosed();
        }
    }

    private boolean interceptNoticeUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme())) {
            return false;
        }
        String function = uri.getAuthority();
        FPLog.i("[FPNoticeView|interceptNoticeUrl] {0}", url);
        if ("close".equals(function)) {
            closeCurrentView();
            return true;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter decodes the value and, for a repeated name, returns only its first
            // value.
            params.put(name, uri.getQueryParameter(name));
        }
        // An fpcms url is consumed even when there is no callback or function name, so the web
        // view never tries to load it.
        if (mCallback != null && function != null) {
            mCallback.onJavaScriptCallback(function, params);
        }
        return true;
    }

    /**
     * Only the callbacks overridden here reach the wrapped client; every other WebViewClient
     * callback gets the default WebViewClient behaviour, not the wrapped client's.
     */
    private final class NoticeWebViewClient extends WebViewClient {
        private final WebViewClient mBase;

        NoticeWebViewClient(WebViewClient base) {
            mBase = base;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Short-circuit: the wrapped client is asked only about urls that the notice scheme
            // did not consume.
            return interceptNoticeUrl(url) || mBase.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mBase.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mBase.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mBase.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return mBase.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            return mBase.onRenderProcessGone(view, detail);
        }
    }
}
