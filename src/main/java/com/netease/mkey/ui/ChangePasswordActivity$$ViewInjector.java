package com.netease.mkey.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.netease.mkey.R;

public class ChangePasswordActivity$$ViewInjector {
  public static void inject(Finder finder, ChangePasswordActivity target, Object source) {
    target.mMobileNumberView = (TextView) finder.findRequiredView(source, R.id.mobile_num, "field 'mMobileNumberView'");
    target.mGetSmsCodeButton = (Button) finder.findRequiredView(source, R.id.get_sms_code_button, "field 'mGetSmsCodeButton'");
    target.mUrsPromptView = (TextView) finder.findRequiredView(source, R.id.urs_prompt, "field 'mUrsPromptView'");
    target.mUrsView = (EditText) finder.findRequiredView(source, R.id.urs, "field 'mUrsView'");
    target.mSmsCodeView = (EditText) finder.findRequiredView(source, R.id.sms_code, "field 'mSmsCodeView'");
    target.mPasswordView = (EditText) finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mPasswordConfirmView = (EditText) finder.findRequiredView(source, R.id.password_confirm, "field 'mPasswordConfirmView'");
    target.mChangePasswordButton = (Button) finder.findRequiredView(source, R.id.change_password_button, "field 'mChangePasswordButton'");
  }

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
