/*
 * Hosts a web page inside a view group for the CMS module and reports its open and close events
 * back through FPCms callbacks. The constructor builds a full-size background view, an optional
 * loading view and the web view. It calls abstract hooks that subclasses fill in for size,
 * backgrounds and extra views, then loads the URL. The web view client routes page-finished, error
 * and URL-override events back into this class. For the questionnaire view id, it intercepts URLs
 * whose path is /location or /finish, and mTmpData carries the last reported position to the close
 * report sent on detach.
 */
package com.obterex.sdk.cms.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obterex.sdk.cms.FPCms;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.FPSizeAdapter;
import com.obterex.sdk.core.utils.FPStrUtil;
import com.obterex.sdk.core.utils.FPUIUtil;
import com.obterex.sdk.core.widget.FPLoading;
import com.obterex.sdk.core.widget.FPViewGroup;
import com.obterex.sdk.core.widget.webview.FPWebView;
import com.obterex.sdk.core.widget.webview.FPWebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class FPH5View extends FPViewGroup<FPH5View> {

    /**
     * 基于当前Activity创建H5视图并加载指定url
     */
    public static FPH5View create(String url, JSONObject params) {
        // Uses the Activity FPSDK last recorded from onCreated, onNewIntent or onResumed; before
        // any of those it passes null as the context.
        return new FPH5ViewImpl(FPSDK.getActivity(), url, params);
    }

    protected final FPSizeAdapter mSizeAdapter;
    protected final JSONObject mParams;

    protected final View mRootView;
    protected final FPLoading mLoading;

    protected FPWebView mWebView;
    /**
     * Values sent by the page through intercepted URLs; only the "position" key is written and
     * read.
     */
    protected Map<String, String> mTmpData;

    protected FPH5View(Context context, String url, JSONObject params) {
        super(context);
        mParams = params;
        mTmpData = new HashMap<>();

        // The hooks below run from this superclass constructor, so subclass fields with
        // initializers are not yet assigned when they execute; the size adapter is set first
        // because the layout hooks read it.
        mSizeAdapter = initRealSize();

        mRootView = new View(context);
        mRootView.setId(FPUIUtil.generateViewId());
        // Added first so it sits beneath the web view and any views added by layoutOtherView.
        addView(mRootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setRootViewBackground(mRootView);

        // May return null; hideLoading checks for that.
        mLoading = initLoading(this);

        mWebView = FPWebView.create(context, obtainWebViewClient());
        setWebViewLayoutParams(mWebView);
        setWebViewBackground(mWebView);
        addView(mWebView);

        // Runs after the web view is added, so a hook can anchor its views to mWebView.
        layoutOtherView();

        // Loading starts last, after every view and the client are in place.
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDetached() {
        // Keeps whatever FPWebView.destroy returns, then sends the close report for questionnaire
        // views.
        mWebView = FPWebView.destroy(this, mWebView);

        processDiffServiceDetached();
    }

    private void hideLoading() {
        if (mLoading != null && mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 记录打开问卷调查的结果
     */
    private void biOpenQuestionnaire(boolean isSuccess) {
        // The open report is mParams' fields plus action and status, sent to FPCms as biOpenView;
        // the client sends it on every finished page and every error, whatever the view id.
        JSONObject data = FPJson.clone(mParams);
        FPJson.put(data, "action", "open");
        FPJson.put(data, "status", (isSuccess ? "success" : "failed"));
        FPCms.Instance().tryCallback(FPCms.buildJson("biOpenView", data));
    }

    private void processDiffServiceDetached() {
        final String vid = getViewId();
        // Only the questionnaire view id sends a close report; any other id does nothing on
        // detach.
        switch (vid) {
            case FPCms.VID_QUESTIONNAIRE:
                processQuestionnaireDetached();
                break;
            default:
                // nothing to do
        }
    }

    private void processQuestionnaireDetached() {
        JSONObject jarg = FPJson.clone(mParams);
        FPJson.put(jarg, "action", "close");
        // The position is the last one stored by interceptLocationPath; if the page never sent
        // one, the lookup gives null and FPStrUtil.toString receives it with "null" as its second
        // argument.
        FPJson.put(jarg, "position", FPStrUtil.toString(mTmpData.get("position"), "null"));
        FPCms.Instance().tryCallback(FPCms.buildJson("biCloseView", jarg));
    }

    private boolean processDiffServiceOverrideUrlLoading(WebView view, String url) {
        final String vid = getViewId();
        switch (vid) {
            case FPCms.VID_QUESTIONNAIRE:
                return processQuestionnaireOverrideUrlLoading(view, url);
            default:
                // nothing to do
        }
        // Other view ids never intercept, so false leaves the URL unhandled here.
        return false;
    }

    private boolean processQuestionnaireOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        final String path = uri.getPath();
        // opaque urls (mailto:, about: ...) have no path
        if (path == null) {
            return false;
        }
        switch (path) {
            case "/location":
                return interceptLocationPath(uri);
            case "/finish":
                return interceptFinishPath(uri);
            default:
                return false;
        }
    }

    protected boolean interceptLocationPath(Uri uri) {
        String position = uri.getQueryParameter("position");
        // Each call overwrites the previous value; a URL without a position parameter stores null.
        mTmpData.put("position", position);
        return true;
    }

    protected boolean interceptFinishPath(Uri uri) {
        // The finish callback goes out before the view is closed, and true marks the URL as
        // handled.
        FPCms.Instance().tryCallback(FPCms.buildJson("finish", null));
        closeCurrentView();
        return true;
    }

    private FPWebViewClient obtainWebViewClient() {
        return new FPWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onWebViewPageFinished(view, url);
                // The subclass hook runs first, then the loading view is hidden, then success is
                // reported.
                hideLoading();

                //打开问卷调查的成功记录
                biOpenQuestionnaire(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // An error closes the view before the failure is reported.
                closeCurrentView();

                //打开问卷调查的失败记录
                biOpenQuestionnaire(false);
            }

            @Override
            protected boolean overrideUrlLoading(WebView view, String url) {
                return processDiffServiceOverrideUrlLoading(view, url);
            }
        };
    }

    protected abstract FPSizeAdapter initRealSize();

    /**
     * 初始化根视图的背景
     */
    protected abstract void setRootViewBackground(View rootView);

    protected abstract FPLoading initLoading(RelativeLayout parent);

    protected abstract void setWebViewLayoutParams(FPWebView webView);

    protected abstract void setWebViewBackground(FPWebView webView);

    /**
     * 布局其他视图
     */
    protected abstract void layoutOtherView();

    protected abstract void onWebViewPageFinished(WebView view, String url);
}
