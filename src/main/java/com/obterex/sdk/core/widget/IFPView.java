/*
 * Contract for managed views: identity by group and view id, a cancel flag, a close hook, attach
 * state and the underlying Android View; the setters return the view for chaining.
 */
package com.obterex.sdk.core.widget;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A view that FPViewManager shows, tracks by group and view id, and closes.
 */
public interface IFPView {
    String getViewId();

    String getGroupId();

    IFPView setGroupAndViewId(@NonNull String groupId, @NonNull String viewId);

    void closeCurrentView();

    IFPView setCancelable(boolean cancelable);

    boolean isCancelable();

    IFPView setOnCloseCurrentView(Runnable runnable);

    boolean isAttached();

    boolean isDetached();

    View viewImpl();
}
