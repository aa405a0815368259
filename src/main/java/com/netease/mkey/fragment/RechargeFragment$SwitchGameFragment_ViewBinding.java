/*
 * Connects the game-picker dialog to its list. A single lookup of R.id.list fills mGameListView,
 * cast to ListView, and also gets an item-click listener that passes parent, view, position and id
 * to onItemClicked. unbind clears the field and the listener and throws IllegalStateException if
 * it is called again.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class RechargeFragment$SwitchGameFragment_ViewBinding implements Unbinder {
  private RechargeFragment.SwitchGameFragment target;

  private View listView;

  public RechargeFragment$SwitchGameFragment_ViewBinding(
      final RechargeFragment.SwitchGameFragment target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so an error about a missing view
    // reports both uses.
    view = Utils.findRequiredView(source, R.id.list, "field 'mGameListView' and method 'onItemClicked'");
    target.mGameListView = Utils.castView(view, R.id.list, "field 'mGameListView'", ListView.class);
    // The uncast view is kept so unbind can clear the same listener.
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClicked(parent, itemView, position, id);
      }
    });
  }

  @Override
  public void unbind() {
    RechargeFragment.SwitchGameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGameListView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
