/*
 * Connects the custom-amount dialog to its layout. The constructor fills the dialog's EditText and
 * prompt TextView from the required views and gives the ok and cancel views debounced click
 * listeners that call onOkClick and onCancelClick. unbind works only once: it clears the two
 * fields, detaches both listeners and drops the stored views, and a second call throws
 * IllegalStateException.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class RechargeFragment$InputRechargeNumDialog_ViewBinding implements Unbinder {
  private RechargeFragment.InputRechargeNumDialog target;

  /**
   * Kept only so unbind can remove the listener from the same view it was set on.
   */
  private View okView;

  private View cancelView;

  public RechargeFragment$InputRechargeNumDialog_ViewBinding(
      final RechargeFragment.InputRechargeNumDialog target, View source) {
    this.target = target;

    View view;
    target.mRechargeNum = Utils.findRequiredViewAsType(source, R.id.recharge_num, "field 'mRechargeNum'", EditText.class);
    target.mPromptView = Utils.findRequiredViewAsType(source, R.id.prompt, "field 'mPromptView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ok, "method 'onOkClick'");
    okView = view;
    // The debouncing listener drops a repeat click that arrives while the previous one is still
    // being handled, so a fast double tap reaches onOkClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    RechargeFragment.InputRechargeNumDialog target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRechargeNum = null;
    target.mPromptView = null;

    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
