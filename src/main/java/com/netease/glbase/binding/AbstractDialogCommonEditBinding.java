/*
 * Serves as the base type for the editable common dialog binding and exposes no view fields. Its
 * constructor forwards only the binding component, root view and local field count to
 * ViewDataBinding; the individual view arguments go no further.
 */
package com.netease.glbase.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractDialogCommonEditBinding extends ViewDataBinding {
  protected AbstractDialogCommonEditBinding(Object bindingComponent, View root, int localFieldCount,
      FrameLayout adContentLayout, EditText editText, ImageView adContentTextView,
      LinearLayout buttonContentLayout, RelativeLayout dialogContentLayout,
      RelativeLayout edittextContainer, TextView indicatorLayout, TextView negativeButton,
      TextView neutralButton, TextView positiveButton) {
    super(bindingComponent, root, localFieldCount);
  }
}
