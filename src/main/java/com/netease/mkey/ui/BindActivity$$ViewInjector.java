package com.netease.mkey.ui;

import android.support.v7.widget.SwitchCompat;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import butterknife.ButterKnife.Finder;

import com.netease.mkey.R;

public class BindActivity$$ViewInjector {
  /**
   * Binds each view by id; findRequiredView fails if the layout lacks one, so layout and fields
   * must stay in step.
   */
  public static void inject(Finder finder, final com.netease.mkey.ui.BindActivity target, Object source) {
    target.mBindButton = finder.findRequiredView(source, R.id.bind_button, "field 'mBindButton'");
    target.mBindHelpButton = finder.findRequiredView(source, R.id.bind_help_button, "field 'mBindHelpButton'");
    target.mEnableOtpBlock = finder.findRequiredView(source, R.id.enable_otp_block, "field 'mEnableOtpBlock'");
    target.mEnableOtp = (SwitchCompat) finder.findRequiredView(source, R.id.enable_otp, "field 'mEnableOtp'");
    target.mUrsView = (AutoCompleteTextView) finder.findRequiredView(source, R.id.urs, "field 'mUrsView'");
    target.mPasswordView = (EditText) finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mUrsAliasView = (EditText) finder.findRequiredView(source, R.id.urs_alias, "field 'mUrsAliasView'");
  }

  /**
   * Clears every injected view so the activity keeps no views after unbinding.
   */
  public static void reset(com.netease.mkey.ui.BindActivity target) {
    target.mBindButton = null;
    target.mBindHelpButton = null;
    target.mEnableOtpBlock = null;
    target.mEnableOtp = null;
    target.mUrsView = null;
    target.mPasswordView = null;
    target.mUrsAliasView = null;
  }
}
