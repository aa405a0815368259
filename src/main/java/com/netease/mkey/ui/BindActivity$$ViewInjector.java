/*
 * Looks up the seven views BindActivity needs in the given root view and stores them in its
 * fields, and reset sets those fields back to null. inject must run after the layout is set,
 * because each lookup goes through Utils.findRequiredView, which throws when the id is missing and
 * puts the quoted field name in its message.
 */
package com.netease.mkey.ui;

import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class BindActivity$$ViewInjector {
  public static void inject(final com.netease.mkey.ui.BindActivity target, View source) {
    target.mBindButton = Utils.findRequiredView(source, R.id.bind_button, "field 'mBindButton'");
    target.mBindHelpButton = Utils.findRequiredView(source, R.id.bind_help_button, "field 'mBindHelpButton'");
    target.mEnableOtpBlock = Utils.findRequiredView(source, R.id.enable_otp_block, "field 'mEnableOtpBlock'");
    // A view that is found under the id but has another type fails at this cast with
    // ClassCastException.
    target.mEnableOtp = (SwitchCompat) Utils.findRequiredView(source, R.id.enable_otp, "field 'mEnableOtp'");
    target.mUrsView = (AutoCompleteTextView) Utils.findRequiredView(source, R.id.urs, "field 'mUrsView'");
    target.mPasswordView = (EditText) Utils.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mUrsAliasView = (EditText) Utils.findRequiredView(source, R.id.urs_alias, "field 'mUrsAliasView'");
  }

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
