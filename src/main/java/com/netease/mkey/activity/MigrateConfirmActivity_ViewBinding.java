/*
 * Wires MigrateConfirmActivity's upgrade and skip views to onClickUpgrade and onClickSkip through
 * debouncing listeners, and undoes this in unbind. The two views are kept in fields so that unbind
 * can remove their listeners.
 */
package com.netease.mkey.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class MigrateConfirmActivity_ViewBinding implements Unbinder {
  private MigrateConfirmActivity target;

  private View upgradeView;

  private View skipView;

  /**
   * findRequiredView throws if either id is missing from source; its message names the method
   * being bound.
   */
  public MigrateConfirmActivity_ViewBinding(MigrateConfirmActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_upgrade, "method 'onClickUpgrade'");
    upgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUpgrade();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_skip, "method 'onClickSkip'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSkip();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    upgradeView.setOnClickListener(null);
    upgradeView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
