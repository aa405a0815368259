/*
 * Serves as the base type for the refresh header binding. Its constructor receives the mapped
 * header views but passes only the component, root and local field count on to ViewDataBinding.
 */
package com.netease.glbase.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.netease.gl.glbase.ui.nuptboyzhb.PullDownLoadingView;

public abstract class AbstractCommRefreshHeaderBinding extends ViewDataBinding {

  protected AbstractCommRefreshHeaderBinding(Object bindingComponent, View root, int localFieldCount,
      PullDownLoadingView pdIcon, TextView viewTdTip) {
    super(bindingComponent, root, localFieldCount);
  }
}
