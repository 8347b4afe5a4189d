/*
 * A WebView configured at construction with JavaScript, DOM storage, caching and wide-viewport
 * layout, and with a client that keeps every navigation inside the view. callJSApi turns a
 * function name and an optional string argument into a javascript: expression, logs it with the
 * current URL and runs it. destroyWebView clears a parent's children and tears an instance down,
 * both through ThreadUtil.runOnUI.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.core.widget.webview.FPWebView;

public class FunWebView extends WebView {
    public FunWebView(final Context context) {
        super(context);
        setClickable(true);
        initWebViewSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        final WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setTextZoom(100);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(false);
        // Wide viewport plus overview mode lays the page out at its viewport width and then zooms
        // out so it fits the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);

        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // File-scheme pages may not read content from other origins; this setter exists from Jelly
        // Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 以兼容模式加载HTTP与HTTPS混合内容的网页
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Returning false from both overloads lets the WebView load every link itself instead of
        // handing it to another app; the request-based overload is the one newer platforms call.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                return false;
            }
        });
    }

    public void callJSApi(final String jsFunName, final String params) {
        // Capacity hint: URL, name and params lengths plus 64 for the fixed text, e.g. 40+10+20+64
        // = 134 characters; the builder still grows past it when needed.
        int sizeHint = FunStrUtil.length(getUrl()) + FunStrUtil.length(jsFunName) + FunStrUtil.length(params);
        sizeHint += 64;
        final StringBuilder sb = new StringBuilder(sizeHint);

        sb.append("[KGWebView|callJSApi]==> url: ");
        sb.append(getUrl());
        sb.append("\n[Call_JS] --> ");

        // Marks where the script starts, so the substring below holds only the expression, e.g.
        // "javascript:onReady('…')" for name onReady, or "javascript:onReady()" when params is
        // empty, while the log also gets the prefix.
        final int startPos = sb.length();
        sb.append("javascript:");
        sb.append(jsFunName);
        sb.append('(');
        if (!TextUtils.isEmpty(params)) {
            sb.append('\'');
            sb.append(FPWebView.escapeJsString(params));
            sb.append('\'');
        }
        sb.append(')');
        final String js_exp = sb.substring(startPos);
        FunLog.i("F+Sdk", sb.toString());

        // evaluateJavascript exists from KitKat on and its result is discarded through the null
        // callback; older versions run the same javascript: URL through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js_exp, null); // 非阻塞执行
        } else {
            loadUrl(js_exp);
        }
    }

    @Override
    public void setOverScrollMode(final int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (final Exception exp) {
            FunLog.w("F+Sdk", "[KGWebView|setOverScrollMode]", exp);
        }
    }

    /**
     * Destroy WebView
     */
    public static FunWebView destroyWebView(final ViewGroup viewGroup, final FunWebView web) {
        try {
            if (viewGroup != null) {
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        viewGroup.removeAllViews();
                    }
                });
            }

            if (web != null) {
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // destroy runs last because the WebView must not be used after it.
                        web.clearCache(true);
                        web.loadUrl("about:blank");
                        web.freeMemory();
                        web.stopLoading();
                        web.onPause();
                        web.clearHistory();
                        web.destroyDrawingCache();
                        web.removeAllViews();
                        web.destroy();
                    }
                });
            }
        } catch (final Exception exp) {
            FunLog.w("F+Sdk", "[FunLog | destroyWebView] ==> destroy webview failed", exp);
        }

        // Always null, so writing web = destroyWebView(parent, web) also drops the caller's
        // reference.
        return null;
    }
}
