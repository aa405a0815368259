/*
 * Binds the common dialog layout by mapping fourteen slots once; no data variables are bound.
 * viewsWithIds gives each view id a slot from 1 to 13, and mapBindings fills an array of 14 with
 * slot 0 as the root. The private constructor casts each slot into the base class in the order its
 * parameters expect. After setup the root is tagged and invalidateAll requests a rebind;
 * executeBindings and hasPendingBindings share mDirtyFlags under a lock on this.
 */
package com.netease.glbase.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DialogCommonBinding extends AbstractDialogCommonBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray viewsWithIds = new SparseIntArray();
  static {
    viewsWithIds.put(com.netease.glbase.ViewIds.dialogImage, 1);
    viewsWithIds.put(com.netease.glbase.ViewIds.edittextContainer, 2);
    viewsWithIds.put(com.netease.glbase.ViewIds.textView, 3);
    viewsWithIds.put(com.netease.glbase.ViewIds.indicatorLayout, 4);
    viewsWithIds.put(com.netease.glbase.ViewIds.negativeButton, 5);
    viewsWithIds.put(com.netease.glbase.ViewIds.headerView, 6);
    viewsWithIds.put(com.netease.glbase.ViewIds.buttonContentLayout, 7);
    viewsWithIds.put(com.netease.glbase.ViewIds.dialogContentLayout, 8);
    viewsWithIds.put(com.netease.glbase.ViewIds.neutralButton, 9);
    viewsWithIds.put(com.netease.glbase.ViewIds.adContentLayout, 10);
    viewsWithIds.put(com.netease.glbase.ViewIds.footerView, 11);
    viewsWithIds.put(com.netease.glbase.ViewIds.headerLayout, 12);
    viewsWithIds.put(com.netease.glbase.ViewIds.positiveButton, 13);
  }
  private final RelativeLayout rootLayout;

  public DialogCommonBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, includes, viewsWithIds));
  }
  private DialogCommonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's parameter order, not the slot numbers. For example,
    // headerView is slot 6 and footerView is slot 11, and they are the last two arguments.
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[10]
        , (ImageView) bindings[1]
        , (LinearLayout) bindings[7]
        , (RelativeLayout) bindings[8]
        , (RelativeLayout) bindings[2]
        , (RelativeLayout) bindings[12]
        , (LinearLayout) bindings[4]
        , (TextView) bindings[5]
        , (TextView) bindings[9]
        , (TextView) bindings[13]
        , (TextView) bindings[3]
        , (View) bindings[6]
        , (View) bindings[11]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    // Clears rootLayout's tag once mapping is done. DataBinderMapperImpl.getDataBinder rejects a
    // view whose tag is null, so this view cannot be mapped through it a second time.
    this.rootLayout.setTag(null);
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
        // Only bit 0 is set. The field starts with all bits set, so hasPendingBindings() reports pending work until
        // executeBindings() first runs.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit counts as pending, so an instance just built, or one after invalidateAll,
      // answers true.
      return mDirtyFlags != 0;
    }
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
