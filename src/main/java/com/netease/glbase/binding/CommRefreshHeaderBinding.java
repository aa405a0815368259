/*
 * Binds the refresh header layout by locating its views once; it holds no data variables. The
 * public constructor calls mapBindings to collect three slots from the view tree. The private
 * constructor then casts slots 1 and 2 into the base class and keeps slot 0 as the root layout.
 * Construction ends by tagging the root and requesting a rebind; executeBindings only clears
 * mDirtyFlags, which hasPendingBindings reads under the same lock.
 */
package com.netease.glbase.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.netease.gl.glbase.ui.nuptboyzhb.PullDownLoadingView;

public class CommRefreshHeaderBinding extends AbstractCommRefreshHeaderBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray viewsWithIds = new SparseIntArray();
  static {
    viewsWithIds.put(com.netease.glbase.ViewIds.refreshIcon, 1);
    viewsWithIds.put(com.netease.glbase.ViewIds.tipText, 2);
  }
  private final RelativeLayout rootLayout;

  public CommRefreshHeaderBinding(DataBindingComponent bindingComponent, View root) {
    // The count 3 covers slot 0 plus the two indices in viewsWithIds, so raising an index there
    // requires raising this count too.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
  }
  private CommRefreshHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (PullDownLoadingView) bindings[1]
        , (TextView) bindings[2]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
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
