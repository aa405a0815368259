/*
 * Looks up GameLockActivity's views by id from the given source and stores them in its fields, and
 * routes clicks on the more-help view to onMoreHelpClicked. reset sets those five fields back to
 * null. Every lookup is required, so a missing id fails with the quoted field description.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.netease.mkey.R;
import com.netease.mkey.view.DragSwitch;

public class GameLockActivity$$ViewInjector {
  public static void inject(Finder finder, final GameLockActivity target, Object source) {
    View view;
    target.mContainerView = finder.findRequiredView(source, R.id.container, "field 'mContainerView'");
    target.mUrsView = (TextView) finder.findRequiredView(source, R.id.urs, "field 'mUrsView'");
    target.mSwitcher = (DragSwitch) finder.findRequiredView(source, R.id.switcher, "field 'mSwitcher'");
    target.mHintView = (TextView) finder.findRequiredView(source, R.id.hint, "field 'mHintView'");
    // This view goes into both a field and a click listener, so it is kept in the local variable.
    view = finder.findRequiredView(source, R.id.more_help, "field 'mMoreHelpView' and method 'onMoreHelpClicked'");
    target.mMoreHelpView = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onMoreHelpClicked();
        }
      });
  }

  public static void reset(GameLockActivity target) {
    target.mContainerView = null;
    target.mUrsView = null;
    target.mSwitcher = null;
    target.mHintView = null;
    target.mMoreHelpView = null;
  }
}
