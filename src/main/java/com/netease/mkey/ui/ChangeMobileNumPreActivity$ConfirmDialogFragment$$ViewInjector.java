/*
 * Wires the confirm dialog's views. It binds the checker view and the OK-or-cancel button to the
 * fragment's fields, then attaches click forwarders to the button and to the check container.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import com.netease.mkey.R;
import com.netease.mkey.view.CheckerView;

public class ChangeMobileNumPreActivity$ConfirmDialogFragment$$ViewInjector {
  public static void inject(final ChangeMobileNumPreActivity$ConfirmDialogFragment target, View source) {
    target.mCheckerView = (CheckerView) Utils.findRequiredView(source, R.id.check_confirm, "field 'mCheckerView'");
    // The button view is both stored in a field and given a listener, which is why the description
    // names both the field and the method.
    View view = Utils.findRequiredView(source, R.id.btn_ok_or_cancel, "field 'mButtonOkOrCancel' and method 'onButtonClick'");
    target.mButtonOkOrCancel = (Button) view;
    view.setOnClickListener(new ChangeMobileNumPreActivity$ConfirmDialogFragment$$ViewInjector$1(target));
    // The check container has no field of its own, only a click listener, so tapping anywhere in
    // it toggles the checker.
    Utils.findRequiredView(source, R.id.check_container, "method 'onCheckClick'").setOnClickListener(
        new ChangeMobileNumPreActivity$ConfirmDialogFragment$$ViewInjector$2(target));
  }

  /**
   * Clears only the two fields. The listeners stay on the views.
   */
  public static void reset(ChangeMobileNumPreActivity$ConfirmDialogFragment target) {
    target.mCheckerView = null;
    target.mButtonOkOrCancel = null;
  }
}
