/*
 * Serves as the base type for the common dialog binding and exposes the header and footer views as
 * public final fields, each set once in the constructor. The other view arguments are accepted by
 * the constructor, but only the component, root and field count reach ViewDataBinding.
 */
package com.netease.glbase.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractDialogCommonBinding extends ViewDataBinding {
  public final View headerView;

  public final View footerView;

  protected AbstractDialogCommonBinding(Object bindingComponent, View root, int localFieldCount,
      FrameLayout adContentLayout, ImageView adContentTextView, LinearLayout buttonContentLayout,
      RelativeLayout dialogContentLayout, RelativeLayout edittextContainer, RelativeLayout headerLayout,
      LinearLayout indicatorLayout, TextView negativeButton, TextView neutralButton,
      TextView positiveButton, TextView textView, View headerView, View view) {
    super(bindingComponent, root, localFieldCount);
    this.headerView = headerView;
    // footerView comes from the parameter named view, which is the last constructor argument.
    this.footerView = view;
  }
}
