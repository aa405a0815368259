package com.netease.mkey.ui;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import butterknife.ButterKnife.Finder;

import com.netease.mkey.R;

public class BindDisableOtpActivity$$ViewInjector {
  /**
   * Binds views by id; a missing view in bind_disable_otp fails at inject time.
   */
  public static void inject(Finder finder, final com.netease.mkey.ui.BindDisableOtpActivity target, Object source) {
    target.mBindButton = finder.findRequiredView(source, R.id.bind_button, "field 'mBindButton'");
    target.mUrsView = (AutoCompleteTextView) finder.findRequiredView(source, R.id.urs, "field 'mUrsView'");
    target.mPasswordView = (EditText) finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
  }

  /**
   * Nulls every injected view reference.
   */
  public static void reset(com.netease.mkey.ui.BindDisableOtpActivity target) {
    target.mBindButton = null;
    target.mUrsView = null;
    target.mPasswordView = null;
  }
}
