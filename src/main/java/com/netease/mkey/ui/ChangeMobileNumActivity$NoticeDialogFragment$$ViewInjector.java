/*
 * Binds the notice dialog's checkbox view and OK button inside the fragment's inflated root.
 * Clicks on the OK button and on the check container are routed to onButtonClick and onCheckClick.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import com.netease.mkey.R;
import com.netease.mkey.view.CheckerView;

public class ChangeMobileNumActivity$NoticeDialogFragment$$ViewInjector {
  public static void inject(final ChangeMobileNumActivity.NoticeDialogFragment target, View source) {
    target.mCheckerView = (CheckerView) Utils.findRequiredView(source, R.id.check_confirm, "field 'mCheckerView'");
    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mButtonOk' and method 'onButtonClick'");
    target.mButtonOk = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onButtonClick(clicked);
        }
      });
    // The check container is looked up only for its click listener and kept in no field, so reset
    // has nothing to clear for it.
    view = Utils.findRequiredView(source, R.id.check_container, "method 'onCheckClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onCheckClick(clicked);
        }
      });
  }

  /**
   * Clears the two fields that inject stores; the listeners set on the views are left in place.
   */
  public static void reset(ChangeMobileNumActivity.NoticeDialogFragment target) {
    target.mCheckerView = null;
    target.mButtonOk = null;
  }
}
