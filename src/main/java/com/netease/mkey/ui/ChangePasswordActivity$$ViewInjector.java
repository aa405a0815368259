/*
 * Binds the change-password screen's views onto ChangePasswordActivity's fields by id, and nulls
 * them again in reset. A missing id makes findRequiredView throw, with the quoted field name in
 * its message. inject only sets fields and attaches no listeners, because the activity installs
 * its own click handlers.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class ChangePasswordActivity$$ViewInjector {
  /**
   * Two buttons, two text views and four edit fields. The casts must match the layout's widget
   * types.
   */
  public static void inject(ChangePasswordActivity target, View source) {
    target.mMobileNumberView = (TextView) Utils.findRequiredView(source, R.id.mobile_num, "field 'mMobileNumberView'");
    target.mGetSmsCodeButton = (Button) Utils.findRequiredView(source, R.id.get_sms_code_button, "field 'mGetSmsCodeButton'");
    target.mUrsPromptView = (TextView) Utils.findRequiredView(source, R.id.urs_prompt, "field 'mUrsPromptView'");
    target.mUrsView = (EditText) Utils.findRequiredView(source, R.id.urs, "field 'mUrsView'");
    target.mSmsCodeView = (EditText) Utils.findRequiredView(source, R.id.sms_code, "field 'mSmsCodeView'");
    target.mPasswordView = (EditText) Utils.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mPasswordConfirmView = (EditText) Utils.findRequiredView(source, R.id.password_confirm, "field 'mPasswordConfirmView'");
    target.mChangePasswordButton = (Button) Utils.findRequiredView(source, R.id.change_password_button, "field 'mChangePasswordButton'");
  }

  /**
   * Clears the same eight fields that inject set.
   */
  public static void reset(ChangePasswordActivity target) {
    target.mMobileNumberView = null;
    target.mGetSmsCodeButton = null;
    target.mUrsPromptView = null;
    target.mUrsView = null;
    target.mSmsCodeView = null;
    target.mPasswordView = null;
    target.mPasswordConfirmView = null;
    target.mChangePasswordButton = null;
  }
}
