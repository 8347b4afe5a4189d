/*
 * A RelativeLayout container with the same registration and closing behavior as FPView: it joins
 * FPViewManager on attach, leaves on detach, and removes itself from its parent through a posted
 * runnable. T is the subclass's own type, so chained setters keep that type. Subclasses extend it
 * through onAttached, onDetached and onPause.
 */
package com.obterex.sdk.core.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.obterex.sdk.core.log.FPLog;

public class FPViewGroup<T extends FPViewGroup<T>> extends RelativeLayout implements IFPView {

    private boolean mIsAttached;
    private boolean mIsDetached;
    private boolean mIsCancelable;

    private String mGroupId;
    private String mViewId;

    private Runnable mCloseCurrentViewRunnable;

    public FPViewGroup(Context context) {
        super(context);
        init();
    }

    public FPViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FPViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIsAttached = false;
        mIsDetached = true;
        mIsCancelable = false;

        // Being clickable, the container absorbs taps its children do not handle instead of
        // passing them to views underneath; the click is only logged.
        setOnClickListener(v -> FPLog.d("[FPViewGroup] ignore this click"));
    }

    @Override
    public String getViewId() {
        // Without an explicit id, the class name becomes the view id and is stored;
        // FPViewManager.add checks both ids when the container attaches.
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
        // A closer passed to setOnCloseCurrentView takes the place of this default, which detaches
        // the container from a ViewGroup parent; a null closer brings the default back on the next
        // call.
        if (mCloseCurrentViewRunnable == null) {
            mCloseCurrentViewRunnable = () -> {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(viewImpl());
                }
            };
        }
        // The removal runs later, because detaching here would trigger FPViewManager.remove while
        // its callers may still be iterating the registry.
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
        // The hook sees isAttached() as false and isDetached() as true, since the flags are
        // updated only after it returns.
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
