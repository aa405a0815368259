package com.netease.mkey.pagelog.tracker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fragment base class that works out when it is actually visible and reports changes to
 * PageManager: becoming visible records its page item, and becoming not visible passes the item to
 * resumePage. Visibility needs the fragment added and not hidden, its view in a window, resumed,
 * the user-visible hint set, and, if there is one, the parent TrackedFragment visible. A child
 * whose parent is a TrackedFragment registers with it on attach, so parent changes pass down the
 * chain. Lifecycle, hidden, hint and window-attach callbacks each trigger a new check.
 */
public class TrackedFragment extends Fragment implements PageItemProvider, View.OnAttachStateChangeListener, VisibilityListener {
    private boolean resumed = false;
    private boolean visible = false;

    private TrackedFragment parentTracker;
    public PageItem pageItem;

    /**
     * Copy-on-write lets a listener unregister during notifyVisibilityChanged without breaking the
     * loop.
     */
    private final List<VisibilityListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The argument only allows an early exit. When it differs from the current state, the real
     * state is computed from scratch and may stay the same. Example: while visible, onPause passes
     * false, resumed is now false, so a root fragment computes false and records its exit.
     */
    private void updateVisibility(boolean visible) {
        if (visible == this.visible) {
            return;
        }
        // Visible only when the parent is visible, this view is shown and resumed, and the user hint allows it
        boolean parentVisible = parentTracker == null ? resumed : parentTracker.isPageVisible();
        boolean childVisible = isAttachedAndVisible() && isResumed();
        boolean newVisible = childVisible && parentVisible && getUserVisibleHint();
        if (newVisible != this.visible) {
            this.visible = newVisible;
            if (this.visible) {
                PageManager.recordPageItem(getPageItem());
            } else {
                PageManager.resumePage(getPageItem());
            }
            notifyVisibilityChanged(this.visible);
        }
    }

    private boolean isAttachedAndVisible() {
        // getWindowToken is null until the view is attached to a window, which is why
        // onViewAttachedToWindow checks again.
        View view = getView();
        return isAdded()
                && !isHidden()
                && view != null
                && view.getWindowToken() != null;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        updateVisibility(visible);
    }

    public void addVisibilityListener(VisibilityListener listener) {
        // Duplicates are skipped, so a child registered twice is notified once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public PageItem createPageItem() {
        return PageUtils.createEmptyPageItem();
    }

    @Override
    public PageItem getPageItem() {
        if (pageItem == null) {
            pageItem = createPageItem();
            pageItem.className = PageUtils.getObjectClassName(this);
            pageItem.pageId = PageUtils.getFragmentPageId(this);
            pageItem.pageName = getPageName();
            pageItem.sourceType = "FRAGMENT";
        }
        return pageItem;
    }

    public String getPageName() {
        return PageUtils.getObjectPageId(this);
    }

    public boolean isPageVisible() {
        return visible;
    }

    /**
     * Package-private; the onResume and onPause overrides call it.
     */
    void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateVisibility(resumed);
    }

    public void notifyVisibilityChanged(boolean visible) {
        if (listeners != null) {
            for (VisibilityListener listener : listeners) {
                listener.onVisibilityChanged(visible);
            }
        }
    }

    public void removeVisibilityListener(VisibilityListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // Only a parent that is itself a TrackedFragment is followed; otherwise this fragment acts
        // as a root.
        if (parentFragment instanceof TrackedFragment) {
            parentTracker = (TrackedFragment) parentFragment;
            parentTracker.addVisibilityListener(this);
        }
        // The view is not created yet at attach, so this check finds the fragment not visible.
        updateVisibility(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes by page name, the same key that recordPageItem used.
        PageManager.removePageItem(getPageName());
        listeners.clear();
    }

    @Override
    public void onDetach() {
        // Unregistering first stops the old parent from notifying this detached fragment.
        if (parentTracker != null) {
            parentTracker.removeVisibilityListener(this);
        }
        super.onDetach();
        // After super.onDetach, isAdded is false, so a fragment that was visible reports its exit
        // here.
        updateVisibility(false);
        parentTracker = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        setResumed(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setResumed(true);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        updateVisibility(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listening to its own view's window attach and detach lets visibility follow the view
        // entering or leaving a window.
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // The listener is dropped on the first detach, so the same view attaching again triggers
        // no new check until onViewCreated registers a new view.
        v.removeOnAttachStateChangeListener(this);
        updateVisibility(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may be called before attach; isAdded is then false and nothing is reported.
        updateVisibility(isVisibleToUser);
    }
}
