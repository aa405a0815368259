/*
 * Binds the login dialog's views to LoginDialogFragment's fields and routes clicks on the login
 * and cancel views to its onOkClick and onCancelClick; reset undoes the field binding.
 */
package com.netease.mkey.ui.util;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.netease.mkey.R;

public class LoginDialogFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted description if the id
   * is absent from source, so all five ids must exist in the inflated layout.
   */
  public static void inject(Finder finder, final LoginDialogFragment target, Object source) {
    target.mPromptView = (TextView) finder.findRequiredView(source, R.id.prompt, "field 'mPromptView'");
    target.mPasswordView = (EditText) finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    // One local serves both buttons, so each listener is attached right after its field is set.
    View view;
    view = finder.findRequiredView(source, R.id.login, "field 'mLoginButton' and method 'onOkClick'");
    target.mLoginButton = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onOkClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancelButton' and method 'onCancelClick'");
    target.mCancelButton = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onCancelClick(p0);
        }
      });
    target.mButtonSep = finder.findRequiredView(source, R.id.button_sep, "field 'mButtonSep'");
  }

  /**
   * Nulls the same five fields that inject sets, so the fragment no longer holds the views.
   */
  public static void reset(LoginDialogFragment target) {
    target.mPromptView = null;
    target.mPasswordView = null;
    target.mLoginButton = null;
    target.mCancelButton = null;
    target.mButtonSep = null;
  }
}
