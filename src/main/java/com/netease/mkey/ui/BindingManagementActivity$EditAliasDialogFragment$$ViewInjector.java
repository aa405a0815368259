/*
 * Binds the alias dialog's text field and wires its OK and cancel views to the fragment's
 * onOkClick and onCancelClick. Only the text field is stored; the two buttons are reached only
 * through their listeners, which capture the fragment, so reset has a single field to null.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class BindingManagementActivity$EditAliasDialogFragment$$ViewInjector {
  public static void inject(final BindingManagementActivity.EditAliasDialogFragment target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.urs_alias, "field 'mUrsAliasView'");
    target.mUrsAliasView = (EditText) view;
    view = Utils.findRequiredView(source, R.id.ok, "method 'onOkClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View clicked
        ) {
          target.onOkClick(clicked);
        }
      });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View clicked
        ) {
          target.onCancelClick(clicked);
        }
      });
  }

  public static void reset(BindingManagementActivity.EditAliasDialogFragment target) {
    target.mUrsAliasView = null;
  }
}
