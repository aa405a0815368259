/*
 * Connects GameLockActivity's annotated view fields to the inflated layout and routes the
 * more-help click to onMoreHelpClicked through a debouncing listener. The constructor fills the
 * fields. unbind clears them and detaches the listener, and it may run only once.
 */
package com.netease.mkey.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.mkey.R;
import com.netease.mkey.view.DragSwitch;

public class GameLockActivity_ViewBinding implements Unbinder {
  private GameLockActivity target;

  /**
   * Kept separately so unbind can still remove the click listener after the activity's field is
   * nulled.
   */
  private View moreHelpView;

  public GameLockActivity_ViewBinding(final GameLockActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of the wrong type throws instead of leaving
    // the field null.
    target.mContainerView = Utils.findRequiredView(source, R.id.container, "field 'mContainerView'");
    target.mUrsView = Utils.findRequiredViewAsType(source, R.id.urs, "field 'mUrsView'", TextView.class);
    target.mSwitcher = Utils.findRequiredViewAsType(source, R.id.switcher, "field 'mSwitcher'", DragSwitch.class);
    target.mHintView = Utils.findRequiredViewAsType(source, R.id.hint, "field 'mHintView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.more_help, "field 'mMoreHelpView' and method 'onMoreHelpClicked'");
    target.mMoreHelpView = view;
    moreHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreHelpClicked();
      }
    });
    target.mXy2HintView = Utils.findRequiredView(source, R.id.xy2_hint, "field 'mXy2HintView'");
  }

  @Override
  public void unbind() {
    GameLockActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerView = null;
    target.mUrsView = null;
    target.mSwitcher = null;
    target.mHintView = null;
    target.mMoreHelpView = null;
    target.mXy2HintView = null;

    moreHelpView.setOnClickListener(null);
    moreHelpView = null;
  }
}
