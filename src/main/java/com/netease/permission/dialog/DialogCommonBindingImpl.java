/*
 * Concrete data binding for the common dialog layout. It finds the dialog's views by id once,
 * hands them to the base class, and tracks a dirty flag. mapBindings fills a 13-slot array in
 * which slot 0 is the root and slots 1 to 12 follow sViewsWithIds. There are no binding
 * expressions, so executeBindings only clears the flag.
 */
package com.netease.permission.dialog;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.netease.permission.IdRes;

public class DialogCommonBindingImpl extends DialogCommonBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each id maps to its slot in the bindings array. The numbers must stay unique and within
        // 1 to 12, because the private constructor reads and casts exactly these slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(IdRes.iconView, 1);
        sViewsWithIds.put(IdRes.secondaryLayout, 2);
        sViewsWithIds.put(IdRes.cancelButton, 3);
        sViewsWithIds.put(IdRes.tertiaryLayout, 4);
        sViewsWithIds.put(IdRes.titleView, 5);
        sViewsWithIds.put(IdRes.dividerView, 6);
        sViewsWithIds.put(IdRes.leftLayout, 7);
        sViewsWithIds.put(IdRes.contentLayout, 8);
        sViewsWithIds.put(IdRes.messageView, 9);
        sViewsWithIds.put(IdRes.frameContainer, 10);
        sViewsWithIds.put(IdRes.footerLayout, 11);
        sViewsWithIds.put(IdRes.confirmButton, 12);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Starts at -1 so every bit counts as dirty until the constructor's invalidateAll sets it to
     * 1.
     */
    private long mDirtyFlags = -1L;

    public DialogCommonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the slot count: the root plus the twelve ids above. Adding a view id means raising
        // it.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private DialogCommonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot indexes must match sViewsWithIds. For example, bindings[10] is the view with
        // IdRes.frameContainer, cast to FrameLayout; a mismatch fails with a ClassCastException at
        // runtime.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[10]
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[7]
            , (RelativeLayout) bindings[8]
            , (RelativeLayout) bindings[2]
            , (RelativeLayout) bindings[11]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[9]
            , (TextView) bindings[12]
            , (TextView) bindings[3]
            , (View) bindings[6]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root's tag is cleared after mapping, and setRootTag associates this binding with the
        // root view. invalidateAll then schedules the first rebind.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Marks all bindings as dirty and requests a rebind.
     */
    public void invalidateAll() {
        // The flags are written under the instance lock, the same lock hasPendingBindings() and executeBindings() use to read and
        // clear them.
        synchronized (this) {
            mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    /**
     * hasPendingBindings() reports true while any dirty bit is set.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * executeBindings() clears every dirty bit, so hasPendingBindings() returns false until invalidateAll runs again.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

}
