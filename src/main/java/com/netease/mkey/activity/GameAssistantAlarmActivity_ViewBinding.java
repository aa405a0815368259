/*
 * Binds the alarm screen's expandable events list and its swipe-to-refresh container into the
 * activity, and nulls them again on unbind. Each view is required, so a missing one fails when the
 * binding is built.
 */
package com.netease.mkey.activity;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;
import com.netease.ps.widget.view.SwipeRefreshLayoutIntercepted;

public class GameAssistantAlarmActivity_ViewBinding implements Unbinder {
  private GameAssistantAlarmActivity target;

  public GameAssistantAlarmActivity_ViewBinding(GameAssistantAlarmActivity target, View source) {
    this.target = target;

    target.mExpEventsView = Utils.findRequiredViewAsType(source, R.id.events, "field 'mExpEventsView'", ExpandableListView.class);
    target.mSwipeToRefreshContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeToRefreshContainer'", SwipeRefreshLayoutIntercepted.class);
  }

  @Override
  public void unbind() {
    GameAssistantAlarmActivity target = this.target;
    // Only one unbind is allowed. target is cleared first, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExpEventsView = null;
    target.mSwipeToRefreshContainer = null;
  }
}
