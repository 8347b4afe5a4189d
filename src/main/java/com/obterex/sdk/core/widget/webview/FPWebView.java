/*
 * Builds a WebView with a fixed set of settings, lets native code call page JavaScript functions,
 * and tears views down. Instances come only from create, which runs the private constructor
 * (settings first, then the given client) and assigns a generated view id. callJSApi turns a
 * function name and an optional string argument into a script, escaping the argument with
 * escapeJsString. destroy empties the parent container and then releases the WebView through
 * FPThreadUtil.runOnUI. It returns null so a caller can clear its reference in the same
 * assignment.
 */
package com.obterex.sdk.core.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPUIUtil;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

/**
 * WebView组件
 */
@SuppressLint("ViewConstructor")
public class FPWebView extends WebView {

    /**
     * Instances can only be made here because the constructor is private. The view id from
     * FPUIUtil.generateViewId is set here, not in the constructor.
     */
    public static FPWebView create(Context context, FPWebViewClient webViewClient) {
        FPWebView webView = new FPWebView(context, webViewClient);
        webView.setId(FPUIUtil.generateViewId());
        return webView;
    }


    /**
     * The client is attached as the very last step, after every setting has been applied.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private FPWebView(@NonNull Context context, FPWebViewClient webViewClient) {
        super(context);
        setClickable(true);
        WebSettings webSetting = getSettings();
        // 设置JS是否可用
        webSetting.setJavaScriptEnabled(true);
        // 设置是否允许JavaScript自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否允许访问文件数据
        webSetting.setAllowFileAccess(true);
        // 设置布局算法
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置是否支持缩放
        webSetting.setSupportZoom(true);
        // 设置此 WebSettings 的页面的文本缩放百分比
        webSetting.setTextZoom(100);
        // 设置是否使用其内置的变焦机制
        webSetting.setBuiltInZoomControls(false);
        // 设置是否支持内置变焦控制。
        webSetting.setDisplayZoomControls(false);
        // 设置此设置是，是否应启用"viewport"HTML元加载广角视图或应使用默认视图"缩小以适合屏幕"模式
        webSetting.setUseWideViewPort(true);
        // 设置支持多窗口网页
        webSetting.setSupportMultipleWindows(true);
        // 设置WebView中是否应启用概览模式
        webSetting.setLoadWithOverviewMode(true);
        // 设置是否启用应用缓存
        webSetting.setAppCacheEnabled(true);
        // 设置网页文本编码格式
        webSetting.setDefaultTextEncodingName("utf-8");
        // 设置是否启用 DOM
        webSetting.setDomStorageEnabled(true);
        // 设置是否启用地理定位。
        webSetting.setGeolocationEnabled(true);
        // 为应用缓存设置最大允许大小。
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // 设置插件的启用方式。
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 设置呈现优先级设置，将会影响Webview值的加载排队顺序。
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 覆盖"默认"缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // These two settings are applied only on API levels where their setters exist: universal
        // access from file URLs from Jelly Bean, and mixed-content mode from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        setWebViewClient(webViewClient);
    }

    /**
     * Any Throwable from the platform's setOverScrollMode is logged and swallowed, so a failure
     * here never reaches the caller.
     */
    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable t) {
            FPLog.w("[FPWebView] setOverScrollMode failed", t);
        }
    }

    /**
     * 调用JS注入函数
     *
     * @param func 函数名
     * @param arg  JS参数
     */
    public void callJSApi(String func, String arg) {
        // Example: func "onResult" with arg "it's" builds javascript:onResult('it\'s'). A null or
        // empty arg builds javascript:onResult(), with no argument at all.
        StringBuilder jsScript = new StringBuilder();
        jsScript.append("javascript:").append(func).append('(');
        if (!TextUtils.isEmpty(arg)) {
            jsScript.append('\'').append(escapeJsString(arg)).append('\'');
        }
        jsScript.append(')');
        String js = jsScript.toString();
        FPLog.i("[FPWebView|callJSApi] {0}, [call_js]->[{1}]", getUrl(), js);
        // From KitKat the script runs through evaluateJavascript with no result callback. On older
        // versions it is loaded as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            loadUrl(js);
        }
    }

    // 转义参数，使其能安全地放入单引号JS字符串中
    public static String escapeJsString(String value) {
        // Backslashes are doubled first; doing it later would also double the backslashes that the
        // quote and newline replacements add. Example: a'b becomes a\'b, and a real newline
        // becomes the two characters \n.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * 释放WebView资源并销毁
     *
     * @param parentContainer 父容器
     * @param webView         WebView
     */
    public static FPWebView destroy(ViewGroup parentContainer, FPWebView webView) {
        // The parent's views are removed first, then the WebView is stopped, paused, cleared and
        // destroyed. Both tasks are handed to FPThreadUtil.runOnUI in that order. Failures inside
        // the WebView teardown are logged by the inner catch, while the outer catch only covers
        // handing the tasks over. The method always returns null.
        try {
            if (parentContainer != null) {
                FPThreadUtil.runOnUI(parentContainer::removeAllViews);
            }
            if (webView != null) {
                FPThreadUtil.runOnUI(() -> {
                    try {
                        webView.stopLoading();
                        webView.onPause();
                        webView.clearHistory();
                        webView.destroyDrawingCache();
                        webView.removeAllViews();
                        webView.destroy();
                    } catch (Throwable t) {
                        FPLog.w("[FPWebView|destroy] release webView resource failed", t);
                    }
                });
            }
        } catch (Exception e) {
            FPLog.w("[FPWebView|destroy] destroy webView failed", e);
        }
        return null;
    }
}
