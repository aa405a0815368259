/*
 * Looks up the three views BindDisableOtpActivity uses in the given root view and stores them in
 * its fields; reset sets them back to null. Utils.findRequiredView throws when an id is missing,
 * so inject must run after the layout is set.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class BindDisableOtpActivity$$ViewInjector {
  public static void inject(final com.netease.mkey.ui.BindDisableOtpActivity target, View source) {
    target.mBindButton = Utils.findRequiredView(source, R.id.bind_button, "field 'mBindButton'");
    target.mUrsView = (AutoCompleteTextView) Utils.findRequiredView(source, R.id.urs, "field 'mUrsView'");
    target.mPasswordView = (EditText) Utils.findRequiredView(source, R.id.password, "field 'mPasswordView'");
  }

  public static void reset(com.netease.mkey.ui.BindDisableOtpActivity target) {
    target.mBindButton = null;
    target.mUrsView = null;
    target.mPasswordView = null;
  }
}
