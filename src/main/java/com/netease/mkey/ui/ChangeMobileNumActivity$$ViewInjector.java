/*
 * Binds ChangeMobileNumActivity's two text fields and two buttons by id under a source view. It
 * also attaches click listeners that call the activity's onConfirmClick and onRequestVcodeClick;
 * reset clears the four fields but leaves those listeners on the views.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class ChangeMobileNumActivity$$ViewInjector {
  public static void inject(final ChangeMobileNumActivity target, View source) {
    target.mMobileNum = (EditText) Utils.findRequiredView(source, R.id.mobile_num, "field 'mMobileNum'");
    target.mVcode = (EditText) Utils.findRequiredView(source, R.id.vcode, "field 'mVcode'");
    View view;
    // The same found view is stored as the button field and given the listener. Each listener
    // passes the clicked view straight to the target method.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mConfirmButton' and method 'onConfirmClick'");
    target.mConfirmButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onConfirmClick(clicked);
        }
      });
    view = Utils.findRequiredView(source, R.id.request_for_vcode_button, "field 'mRequestVcodeButton' and method 'onRequestVcodeClick'");
    target.mRequestVcodeButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onRequestVcodeClick(clicked);
        }
      });
  }

  /**
   * Listeners stay attached after reset and still refer to the target.
   */
  public static void reset(ChangeMobileNumActivity target) {
    target.mMobileNum = null;
    target.mVcode = null;
    target.mConfirmButton = null;
    target.mRequestVcodeButton = null;
  }
}
