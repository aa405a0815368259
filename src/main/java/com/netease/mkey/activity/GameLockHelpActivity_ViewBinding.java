/*
 * Binds GameLockHelpActivity's description field to its TextView in the layout and clears the
 * field on unbind. A second unbind throws, because the target reference is nulled the first time.
 */
package com.netease.mkey.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class GameLockHelpActivity_ViewBinding implements Unbinder {
  private GameLockHelpActivity target;

  public GameLockHelpActivity_ViewBinding(GameLockHelpActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a TextView.
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionView'", TextView.class);
  }

  @Override
  public void unbind() {
    GameLockHelpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescriptionView = null;
  }
}
