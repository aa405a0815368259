/*
 * Binds the loading list item layout by mapping eleven slots once; it keeps no data variables.
 * viewsWithIds gives ten ids the slots 1 to 10, mapBindings fills an eleven-element array, and the
 * private constructor passes the slots to the base class, which stores the views callers use. Slot
 * 0, the root RelativeLayout, becomes the base class's container field. After setup the
 * constructor tags the root and requests a rebind, and the dirty flag is guarded by
 * synchronized(this).
 */
package com.netease.glbase.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class WidgetListItemLoadBinding extends AbstractWidgetListItemLoadBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray viewsWithIds = new SparseIntArray();
  static {
    viewsWithIds.put(com.netease.glbase.ViewIds.contentLayout, 1);
    viewsWithIds.put(com.netease.glbase.ViewIds.refreshIcon, 2);
    viewsWithIds.put(com.netease.glbase.ViewIds.hintText, 3);
    viewsWithIds.put(com.netease.glbase.ViewIds.rightLayout, 4);
    viewsWithIds.put(com.netease.glbase.ViewIds.dividerBottom, 5);
    viewsWithIds.put(com.netease.glbase.ViewIds.loadingIcon, 6);
    viewsWithIds.put(com.netease.glbase.ViewIds.textView, 7);
    viewsWithIds.put(com.netease.glbase.ViewIds.subtitleText, 8);
    viewsWithIds.put(com.netease.glbase.ViewIds.titleText, 9);
    viewsWithIds.put(com.netease.glbase.ViewIds.dividerTop, 10);
  }

  public WidgetListItemLoadBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, viewsWithIds));
  }
  private WidgetListItemLoadBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Order follows the base parameters. For example, loadingIcon is slot 6, refreshIcon is slot
    // 2, titleText is slot 9, and the fourth text argument is slot 7, which holds the textView id.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[6]
        , (AppCompatImageView) bindings[2]
        , (RelativeLayout) bindings[0]
        , (LinearLayout) bindings[4]
        , (LinearLayout) bindings[1]
        , (AppCompatTextView) bindings[9]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[7]
        , (View) bindings[10]
        , (View) bindings[5]
        );
    // container is slot 0, the root, so there is no separate root field; its tag is cleared once
    // mapping has used it.
    this.container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  // nothing is bound; only the dirty flags are cleared
  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }

  public void invalidateAll() {
    synchronized(this) {
        // Marks the binding dirty; executeBindings() later resets the flags to 0.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
