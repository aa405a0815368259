/*
 * Assigns GameCenterListFragment's RecyclerView field from the view with id recyclerview in the
 * given root and checks its type; unbind sets the field back to null.
 */
package com.netease.mkey.gamecenter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class GameCenterListFragment_ViewBinding implements Unbinder {
  private GameCenterListFragment target;

  public GameCenterListFragment_ViewBinding(GameCenterListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GameCenterListFragment target = this.target;
    // Unbinding twice throws, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
