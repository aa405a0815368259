/*
 * Looks up the bind-time dialog's three text views and its OK view under the inflated layout, and
 * stores them in the fragment's fields; reset nulls them again. inject has to run on the inflated
 * view before any of these fields is read, as BindTimeDialogFragment.onCreateView does.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class BindingManagementActivity$BindTimeDialogFragment$$ViewInjector {
  public static void inject(final BindingManagementActivity.BindTimeDialogFragment target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.urs, "field 'mUrsView'");
    target.mUrsView = (TextView) view;
    view = Utils.findRequiredView(source, R.id.bind_date, "field 'mBindDateView'");
    target.mBindDateView = (TextView) view;
    view = Utils.findRequiredView(source, R.id.bind_days, "field 'mBindDaysView'");
    target.mBindDaysView = (TextView) view;
    view = Utils.findRequiredView(source, R.id.ok, "field 'mOkView'");
    target.mOkView = view;
  }

  public static void reset(BindingManagementActivity.BindTimeDialogFragment target) {
    target.mUrsView = null;
    target.mBindDateView = null;
    target.mBindDaysView = null;
    target.mOkView = null;
  }
}
