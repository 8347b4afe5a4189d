/*
 * Concrete H5 view that shows the page in a horizontally centered, transparent web view over a
 * blurred asset background, with a close button at the web view's top-right corner. Sizes pass
 * through the FPSizeAdapter obtained with 750 by 1334. The whole view stays invisible from
 * construction until the first page-finished event.
 */
package com.obterex.sdk.cms.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obterex.sdk.core.imgloader.FPLoader;
import com.obterex.sdk.core.utils.FPSizeAdapter;
import com.obterex.sdk.core.widget.FPLoading;
import com.obterex.sdk.core.widget.webview.FPWebView;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
final class FPH5ViewImpl extends FPH5View {

    FPH5ViewImpl(Context context, String url, JSONObject params) {
        super(context, url, params);
    }

    @Override
    protected FPSizeAdapter initRealSize() {
        return FPSizeAdapter.obtain(750, 1334);
    }

    @Override
    protected void setRootViewBackground(View rootView) {
        FPLoader.load("android_asset://common/fp_sdk__blur_bg.png")
                .asDrawable()
                .into(rootView);
    }

    @Override
    protected FPLoading initLoading(RelativeLayout parent) {
        // No loading view is created; the base class accepts null here.
        return null;
    }

    @Override
    protected void setWebViewLayoutParams(FPWebView webView) {
        final int ww = mSizeAdapter.realSize(718);
        final int hh = mSizeAdapter.realSize(1027);

        RelativeLayout.LayoutParams vparams = new RelativeLayout.LayoutParams(ww, hh);
        vparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        vparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Centers the web view vertically, then shifts it down by realSize(20); for example,
        // scHeight 1600, hh 1200 and realSize(20) of 30 give a top margin of 200 + 30 = 230.
        vparams.topMargin = (mSizeAdapter.scHeight() - hh) / 2 + mSizeAdapter.realSize(20);

        webView.setLayoutParams(vparams);
    }

    @Override
    protected void setWebViewBackground(FPWebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void layoutOtherView() {
        ImageView closeIcon = new ImageView(getContext());
        closeIcon.setScaleType(ImageView.ScaleType.CENTER);

        final int padding = mSizeAdapter.realSize(17);
        final int min_width = mSizeAdapter.realSize(38);
        final int rightMarginSize = mSizeAdapter.realSize(23);
        // The padding widens the tap area around the glyph; with realSize returning its input, cw
        // is 38 + 34 = 72 and the right margin 23 - 17 = 6, so the glyph's edge sits 23 in from
        // the web view's right edge.
        final int cw = min_width + 2 * padding;
        closeIcon.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams vparams = new RelativeLayout.LayoutParams(cw, cw);
        vparams.addRule(RelativeLayout.ALIGN_TOP, mWebView.getId());
        vparams.addRule(RelativeLayout.ALIGN_RIGHT, mWebView.getId());
        vparams.rightMargin = rightMarginSize - padding;
        addView(closeIcon, vparams);
        closeIcon.setOnClickListener(v -> closeCurrentView());

        FPLoader.load("android_asset://common/fp_sdk__close.png")
                .asDrawable()
                .size(cw)
                .into(closeIcon);

        // Stays hidden until onWebViewPageFinished makes it visible.
        setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onWebViewPageFinished(WebView view, String url) {
        setVisibility(View.VISIBLE);

        requestLayout();
    }
}
