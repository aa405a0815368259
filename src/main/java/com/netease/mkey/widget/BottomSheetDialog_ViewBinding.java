/*
 * Wires a BottomSheetDialog's view fields and button clicks to views in its inflated layout. The
 * constructor assigns four fields and installs click listeners on the confirm and cancel views
 * that call clickRightAction and clickLeftAction. unbind clears the fields, removes those
 * listeners and drops the target, and throws if it is called a second time.
 */
package com.netease.mkey.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class BottomSheetDialog_ViewBinding implements Unbinder {
  private BottomSheetDialog target;

  /**
   * Kept so unbind can remove the click listeners installed on these views.
   */
  private View confirmView;
  private View cancelView;

  public BottomSheetDialog_ViewBinding(final BottomSheetDialog target, View source) {
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'contentTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'confirmTv' and method 'clickRightAction'");
    target.confirmTv = Utils.castView(view, R.id.tv_confirm, "field 'confirmTv'", TextView.class);
    confirmView = view;
    // DebouncingOnClickListener drops further clicks that arrive before the main thread has
    // finished handling the first, so a quick double tap does not run the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRightAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'cancelTv' and method 'clickLeftAction'");
    target.cancelTv = Utils.castView(view, R.id.tv_cancel, "field 'cancelTv'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLeftAction();
      }
    });
  }

  @Override
  public void unbind() {
    BottomSheetDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.contentTv = null;
    target.confirmTv = null;
    target.cancelTv = null;

    // Removing the listeners stops the views from keeping the dialog reachable after unbinding.
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
