/*
 * Fills MsgListActivity's list, empty-view and swipe-refresh fields from the given view tree, and
 * clears them again in unbind. Every lookup is required, so a missing id throws while binding. The
 * list and the refresh container also throw if the view has the wrong type.
 */
package com.netease.mkey.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;
import com.netease.ps.widget.view.SwipeRefreshLayoutIntercepted;

public class MsgListActivity_ViewBinding implements Unbinder {
  private MsgListActivity target;

  public MsgListActivity_ViewBinding(MsgListActivity target, View source) {
    this.target = target;

    target.mMsgListView = Utils.findRequiredViewAsType(source, R.id.msg_list, "field 'mMsgListView'", ListView.class);
    target.mEmptyListView = Utils.findRequiredView(source, R.id.empty, "field 'mEmptyListView'");
    target.mSwipeRefreshContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshContainer'", SwipeRefreshLayoutIntercepted.class);
  }

  @Override
  public void unbind() {
    // target is read into a local before this.target is cleared, so its fields can still be
    // nulled. A second unbind throws.
    MsgListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMsgListView = null;
    target.mEmptyListView = null;
    target.mSwipeRefreshContainer = null;
  }
}
