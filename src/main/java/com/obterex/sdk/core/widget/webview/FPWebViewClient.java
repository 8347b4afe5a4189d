/*
 * A WebViewClient base class that logs page events and turns automatic image loading back on when
 * a page finishes. It removes and destroys a WebView whose render process is gone, and it serves
 * bundled assets for URLs that carry the injection token. Each navigation goes first to the
 * subclass's overrideUrlLoading; default handling applies only when that returns false.
 */
package com.obterex.sdk.core.widget.webview;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.obterex.sdk.core.log.FPLog;

import java.io.InputStream;

/**
 * WebView 事件监听
 */
public abstract class FPWebViewClient extends WebViewClient {

    private static final String INJECTION_TOKEN = "android_asset_font/";

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        FPLog.d("[FPWebViewClient|started] url: {0}", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        FPLog.d("[FPWebViewClient|finished] url: {0}", url);
        // If image loading was switched off for this view, it is switched back on after any page
        // finishes, later pages included.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        FPLog.wf("[FPWebViewClient|error] code:{0}, desc:{1}, "
                        + "failingUrl:{2}",
                errorCode, description, failingUrl);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        FPLog.w("[FPWebViewClient|onRenderProcessGone]");
        // The crashed WebView can't be used again: take it out of its parent and destroy it.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        // Returning true tells the platform the app has handled the lost renderer, so the app
        // process is not killed. The destroyed view must not be used afterwards.
        return true;
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (!TextUtils.isEmpty(url) && url.contains(INJECTION_TOKEN)) {
            try {
                String targetFont = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                if (isRelativeAssetPath(targetFont)) {
                    InputStream is = view.getContext().getAssets().open(targetFont);
                    return new WebResourceResponse("application/octet-stream", "UTF8", is);
                }
                FPLog.w("[FPWebViewClient|shouldInterceptRequest] invalid asset path: {0}", targetFont);
            } catch (Exception e) {
                FPLog.w("[FPWebViewClient|shouldInterceptRequest]", e);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    private static boolean isRelativeAssetPath(String path) {
        // Empty paths, absolute paths, and paths with a ".." segment are rejected, splitting on
        // either kind of slash. A name like a..b.ttf still passes because only whole segments are
        // compared.
        if (TextUtils.isEmpty(path) || path.startsWith("/") || path.startsWith("\\")) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FPLog.i("[FPWebViewClient|shouldOverrideUrlLoading] url: {0}", url);
        if (overrideUrlLoading(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 重定向拦截
     * @param view      WebView
     * @param url       重定向链接
     * @return          true：自己拦截，false：进行默认处理
     */
    protected abstract boolean overrideUrlLoading(WebView view, String url);
}
