/*
 * Binds the status bar layout, whose only mapped view is the root itself. With viewsWithIds null
 * and a count of 1, mapBindings yields a single slot, which becomes the base class's statusBar
 * field. The constructor clears that view's tag, tags the root and requests a rebind;
 * executeBindings only resets the dirty flag.
 */
package com.netease.glbase.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class StatusbarLayoutBinding extends AbstractStatusbarLayoutBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray viewsWithIds = null;

  public StatusbarLayoutBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includes, viewsWithIds));
  }
  private StatusbarLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (View) bindings[0]
        );
    // There is no separate root field here: statusBar is slot 0, so it is the view whose tag is
    // cleared.
    this.statusBar.setTag(null);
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
        // Marks the binding dirty; hasPendingBindings() stays true until executeBindings() runs.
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
