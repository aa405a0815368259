/*
 * Serves as the base type for the loading list item binding and stores nine of the constructor's
 * view arguments in public final fields that callers read directly. Parameter names differ from
 * field names, so the mapping is by position: for example, linearLayout becomes container and text
 * becomes contentLayout.
 */
package com.netease.glbase.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractWidgetListItemLoadBinding extends ViewDataBinding {

  public final AppCompatImageView loadingIcon;

  public final AppCompatImageView refreshIcon;

  public final RelativeLayout container;

  public final LinearLayout contentLayout;

  public final AppCompatTextView titleText;

  public final AppCompatTextView subtitleText;

  public final AppCompatTextView statusText;

  public final View dividerTop;

  public final View dividerBottom;

  protected AbstractWidgetListItemLoadBinding(Object bindingComponent, View root,
      int localFieldCount, AppCompatImageView loadingIcon, AppCompatImageView refreshIcon,
      RelativeLayout linearLayout, LinearLayout right, LinearLayout text, AppCompatTextView textView,
      AppCompatTextView textView2, AppCompatTextView textView3, AppCompatTextView textView4,
      View middle, View view) {
    super(bindingComponent, root, localFieldCount);
    this.loadingIcon = loadingIcon;
    this.refreshIcon = refreshIcon;
    this.container = linearLayout;
    this.contentLayout = text;
    this.titleText = textView;
    // subtitleText is fed from textView3, not textView2, so a subclass must pass its views in
    // exactly this argument order.
    this.subtitleText = textView3;
    this.statusText = textView4;
    this.dividerTop = middle;
    this.dividerBottom = view;
  }
}
