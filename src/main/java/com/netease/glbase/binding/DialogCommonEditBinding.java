/*
 * Binds the editable common dialog layout by mapping eleven slots once; no data variables are
 * bound. viewsWithIds gives ten view ids the slots 1 to 10, and mapBindings fills an
 * eleven-element array with slot 0 as the root LinearLayout. The private constructor casts the
 * slots into the base class's parameter order. Construction then tags the root and calls
 * invalidateAll, and the dirty flag is read and written only inside synchronized(this).
 */
package com.netease.glbase.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DialogCommonEditBinding extends AbstractDialogCommonEditBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray viewsWithIds = new SparseIntArray();
  static {
    viewsWithIds.put(com.netease.glbase.ViewIds.textView, 1);
    viewsWithIds.put(com.netease.glbase.ViewIds.editText, 2);
    viewsWithIds.put(com.netease.glbase.ViewIds.editImage, 3);
    viewsWithIds.put(com.netease.glbase.ViewIds.messageText, 4);
    viewsWithIds.put(com.netease.glbase.ViewIds.buttonContentLayout, 5);
    viewsWithIds.put(com.netease.glbase.ViewIds.dialogContentLayout, 6);
    viewsWithIds.put(com.netease.glbase.ViewIds.neutralButton, 7);
    viewsWithIds.put(com.netease.glbase.ViewIds.adContentLayout, 8);
    viewsWithIds.put(com.netease.glbase.ViewIds.headerLayout, 9);
    viewsWithIds.put(com.netease.glbase.ViewIds.positiveButton, 10);
  }
  private final LinearLayout rootLayout;

  public DialogCommonEditBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, viewsWithIds));
  }
  private DialogCommonEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's parameter order, so the slot numbers jump around.
    // For example, adContentLayout is slot 8, editText is slot 2, and the last argument is slot 1.
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[8]
        , (EditText) bindings[2]
        , (ImageView) bindings[3]
        , (LinearLayout) bindings[5]
        , (RelativeLayout) bindings[6]
        , (RelativeLayout) bindings[9]
        , (TextView) bindings[7]
        , (TextView) bindings[10]
        , (TextView) bindings[4]
        , (TextView) bindings[1]
        );
    // The root here is cast to LinearLayout, unlike the RelativeLayout root of
    // DialogCommonBinding. A view of another type would fail with ClassCastException during
    // construction.
    this.rootLayout = (LinearLayout) bindings[0];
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
        // Marks the binding dirty, so hasPendingBindings() returns true until executeBindings() clears it.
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
