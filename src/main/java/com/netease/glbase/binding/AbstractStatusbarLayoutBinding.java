/*
 * Serves as the base type for the status bar binding and keeps the single mapped view as the
 * public statusBar field, assigned once in the constructor.
 */
package com.netease.glbase.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractStatusbarLayoutBinding extends ViewDataBinding {

  public final View statusBar;

  protected AbstractStatusbarLayoutBinding(Object bindingComponent, View root, int localFieldCount,
      View statusBar) {
    super(bindingComponent, root, localFieldCount);
    this.statusBar = statusBar;
  }
}
