/*
 * Holds a binding's root view and schedules its rebinds. requestRebind posts at most one pending
 * rebind to the main thread, which runs executePendingBindings. mapBindings walks a view tree to
 * fill the slots a generated binding reads its views from.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the generated bindings (androidx.databinding, written from its callers: the data-binding runtime
 * is not on Maven Central).
 */
public abstract class ViewDataBinding {
    /**
     * Built on the main looper, so every rebind runs on the UI thread, whichever thread asked for
     * it.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private final View mRoot;
    private boolean mPendingRebind;
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                // Cleared before binding, so a rebind requested while bindings run posts again
                // instead of being dropped.
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    protected void requestRebind() {
        synchronized (this) {
            // Coalesces requests: from the first call until the posted runnable runs, later calls
            // return without posting, so ten calls in one frame yield one rebind.
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        UI_HANDLER.post(mRebindRunnable);
    }

    /**
     * Slot 0 is the tagged root; the other slots are the views whose ids viewsWithIds lists.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        // numBindings must be at least 1 and above every slot index in viewsWithIds, or the writes
        // below throw.
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        if (viewsWithIds != null) {
            int index = viewsWithIds.indexOfKey(view.getId());
            // A slot is filled once. If two views share an id, the one reached first in this
            // pre-order walk (parent before children, children by index) keeps it. For example,
            // with id 7 mapped to slot 2, a root's first child carrying 7 wins over a later
            // grandchild with 7.
            if (index >= 0 && bindings[viewsWithIds.valueAt(index)] == null) {
                bindings[viewsWithIds.valueAt(index)] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    protected static class IncludedLayouts {
    }
}
