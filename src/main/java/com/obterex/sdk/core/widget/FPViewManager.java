/*
 * Keeps a process-wide registry of attached IFPView instances in attach order, with a count per
 * group, and reports count changes to one global watcher and one watcher per group. Views register
 * and unregister themselves from their attach and detach callbacks, so showView only has to add a
 * view to the activity content view. Lookups and closes scan from the newest registration
 * backwards, and back-press handling looks only at the newest view. Closing goes through each
 * view's closeCurrentView, which posts the removal, so the registry changes afterwards, when
 * detach runs.
 */
package com.obterex.sdk.core.widget;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPChecker;
import com.obterex.sdk.core.utils.FPUIUtil;

import java.util.ArrayList;

public final class FPViewManager {

    public static void showView(@NonNull IFPView view) {
        ViewGroup rootView = FPUIUtil.getActivityContentView();
        ViewGroup.LayoutParams layoutParams = view.viewImpl().getLayoutParams();
        if (layoutParams == null) {
            // Without existing layout params the view fills the content view in both directions.
            layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
        // Once attached, the view's onAttachedToWindow calls add, which registers it here.
        rootView.addView(view.viewImpl(), layoutParams);
    }

    private static final ArrayList<IFPView> sViews = new ArrayList<>();

    /**
     * Maps group id to a one-element int array used as a mutable counter, so increments need no
     * re-put; an entry disappears when its count reaches zero.
     */
    private static final ArrayMap<String, int[]> sViewCounter = new ArrayMap<>();

    public static synchronized void add(@NonNull IFPView view) {
        FPChecker.checkNotEmpty(view.getGroupId(), "[FPViewManager.add] groupId is empty");
        FPChecker.checkNotEmpty(view.getViewId(), "[FPViewManager.add] viewId is empty");

        FPLog.d("[FPViewManager|add] {0}#{1}", view.getGroupId(), view.getViewId());
        sViews.add(view);

        int[] array = sViewCounter.get(view.getGroupId());
        if (array == null) {
            sViewCounter.put(view.getGroupId(), array = new int[] { 1 });
        } else {
            ++array[0];
        }
        // Example: the first view of group "a" creates {1} and the group watcher receives (1, 0);
        // a second one makes it {2} and reports (2, 1).
        notifyViewCountChanged(view, array[0], true);
    }

    public static synchronized void remove(@NonNull IFPView view) {
        FPLog.d("[FPViewManager|remove] {0}#{1}", view.getGroupId(), view.getViewId());
        sViews.remove(view);

        int[] array = sViewCounter.get(view.getGroupId());
        if (array != null) {
            if (--array[0] == 0) {
                sViewCounter.remove(view.getGroupId());
            }
        }
        // A group with no counter entry reports new count 0, so its watcher sees (0, 1); when the
        // last view leaves, the entry is removed but the array still reads 0.
        notifyViewCountChanged(view, array == null ? 0 : array[0], false);
    }

    public static synchronized void cleanAllViews() {
        for (int i = sViews.size() - 1; i >= 0; i--) {
            IFPView view = sViews.get(i);
            // Each close only posts a removal, so sViews does not change while this loop runs.
            view.closeCurrentView();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends IFPView> T getView(@NonNull String groupId, @NonNull String viewId) {
        for (int i = sViews.size() - 1; i >= 0; i--) {
            IFPView view = sViews.get(i);
            if (groupId.equals(view.getGroupId()) && viewId.equals(view.getViewId())) {
                return (T)view;
            }
        }
        return null;
    }

    public static boolean closeView(@NonNull String groupId, @NonNull String viewId) {
        boolean dismissed = false;
        for (int i = sViews.size() - 1; i >= 0; i--) {
            IFPView view = sViews.get(i);
            // Every match is closed, not just the newest, so views registered under the same ids
            // all go.
            if (groupId.equals(view.getGroupId()) && viewId.equals(view.getViewId())) {
                view.closeCurrentView();
                dismissed = true;
            }
        }
        return dismissed;
    }

    public static boolean closeAllView(@NonNull String groupId) {
        boolean dismissed = false;
        for (int i = sViews.size() - 1; i >= 0; i--) {
            IFPView view = sViews.get(i);
            if (groupId.equals(view.getGroupId())) {
                view.closeCurrentView();
                dismissed = true;
            }
        }
        return dismissed;
    }

    public static boolean containsGroup(@NonNull String groupId) {
        for (int i = sViews.size() - 1; i >= 0; --i) {
            if (groupId.equals(sViews.get(i).getGroupId())) {
                return true;
            }
        }

        return false;
    }

    public static boolean contains(@NonNull String groupId, @NonNull String viewId) {
        for (int i = sViews.size() - 1; i >= 0; --i) {
            IFPView view = sViews.get(i);
            if (groupId.equals(view.getGroupId()) && viewId.equals(view.getViewId())) {
                return true;
            }
        }

        return false;
    }

    public static synchronized boolean isConsumeBackPressed() {
        if (sViews.isEmpty()) {
            return false;
        }

        // Only the newest registered view is considered; while any view is registered the back
        // press is reported as consumed, even when that view is not cancelable and stays open.
        IFPView view = sViews.get(sViews.size() - 1);
        if (view == null) {
            return false;
        }

        if (view.isCancelable()) {
            view.closeCurrentView();
        } else {
            FPLog.d("[FPViewManager|isConsumeBackPressed] cannot dismiss:{0}#{1}", view.getGroupId(), view.getViewId());
        }

        return true;
    }

    private static ViewCountWatcher sGlobalViewCountWatcher;

    public static void setGlobalViewCountListener(@NonNull ViewCountWatcher callback) {
        sGlobalViewCountWatcher = callback;
    }

    public static void cancelGlobalViewCountListener() {
        sGlobalViewCountWatcher = null;
    }

    private static final ArrayMap<String, ViewCountWatcher> sGroupViewCountWatchers = new ArrayMap<>();

    public static void addViewCountListener(@NonNull String groupId, @NonNull FPViewManager.ViewCountWatcher callback) {
        // One watcher per group; adding another for the same group replaces the earlier one.
        sGroupViewCountWatchers.put(groupId, callback);
    }

    public static void removeViewCountListener(@NonNull String groupId) {
        sGroupViewCountWatchers.remove(groupId);
    }

    /**
     * Runs from add and remove while they hold the class lock, so watcher callbacks execute inside
     * that lock.
     */
    private static void notifyViewCountChanged(IFPView view, int newCount, boolean increase) {
        if (sGlobalViewCountWatcher != null) {
            // sViews has already changed, so the old total is derived: when a third view
            // attaches the watcher gets (3, 2); when it detaches, (2, 3).
            int count = sViews.size();
            sGlobalViewCountWatcher.onChanged(count, increase ? (count - 1) : (count + 1));
        }

        ViewCountWatcher callback = sGroupViewCountWatchers.get(view.getGroupId());
        if (callback != null) {
            callback.onChanged(newCount, increase ? newCount - 1 : newCount + 1);
        }
    }

    public interface ViewCountWatcher {
        void onChanged(int newCount, int oldCount);
    }
}
