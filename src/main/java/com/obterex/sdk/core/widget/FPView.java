/*
 * A plain View that registers with FPViewManager while attached to a window and closes itself by
 * posting a removal from its parent. The self-referencing type parameter T lets the fluent setters
 * and viewImpl return the subclass type. Subclasses react to lifecycle changes through onAttached,
 * onDetached and onPause.
 */
package com.obterex.sdk.core.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obterex.sdk.core.log.FPLog;

public class FPView<T extends FPView<T>> extends View implements IFPView {

    private boolean mIsAttached;
    private boolean mIsDetached;
    private boolean mIsCancelable;

    private String mGroupId;
    private String mViewId;

    private Runnable mCloseCurrentViewRunnable;

    public FPView(Context context) {
        super(context);
        init();
    }

    public FPView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FPView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIsAttached = false;
        mIsDetached = true;
        mIsCancelable = false;

        // Setting a click listener makes the view clickable, so it consumes taps that would
        // otherwise reach views beneath it; the listener only logs.
        setOnClickListener(v -> FPLog.d("[FPView] ignore this click"));
    }

    @Override
    public String getViewId() {
        // Falls back to the class name and caches it, so two instances of one class share a view
        // id unless setGroupAndViewId is called.
        return mViewId == null ? mViewId = getClass().getName() : mViewId;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setGroupAndViewId(@NonNull String groupId, @NonNull String viewId) {
        mGroupId = groupId;
        mViewId = viewId;
        return (T)this;
    }

    @Override
    public void closeCurrentView() {
        // The default closer is built once and removes this view from a ViewGroup parent; a
        // runnable from setOnCloseCurrentView replaces it, and setting null brings the default
        // back on the next close.
        if (mCloseCurrentViewRunnable == null) {
            mCloseCurrentViewRunnable = () -> {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(viewImpl());
                }
            };
        }
        // Posting runs the closer later on the UI thread rather than inside the caller, so
        // FPViewManager can call this while looping over its registered views.
        post(mCloseCurrentViewRunnable);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setCancelable(boolean cancelable) {
        mIsCancelable = cancelable;
        return (T)this;
    }

    @Override
    public boolean isCancelable() {
        return mIsCancelable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setOnCloseCurrentView(Runnable runnable) {
        mCloseCurrentViewRunnable = runnable;
        return (T)this;
    }

    @Override
    public boolean isAttached() {
        return mIsAttached;
    }

    @Override
    public boolean isDetached() {
        return mIsDetached;
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);

        onPause();
    }

    protected void onPause() { }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FPViewManager.add(this);
        // onAttached runs before the flags change, so isAttached() still reads false inside the
        // hook.
        onAttached();
        mIsAttached = true;
        mIsDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FPViewManager.remove(this);
        onDetached();
        mIsAttached = false;
        mIsDetached = true;
    }

    protected void onAttached() {}
    protected void onDetached() {}

    @SuppressWarnings("unchecked")
    @Override
    public T viewImpl() {
        return (T)this;
    }
}
