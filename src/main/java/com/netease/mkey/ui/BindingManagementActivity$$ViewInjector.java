/*
 * Binds the views of the account list screen to a BindingManagementActivity, and reset clears them
 * again. inject looks up each view by id under source and stores it in the activity's field. If
 * any id is missing, Utils.findRequiredView fails with the quoted description. inject also sends
 * the list's tap and long-press events to the activity's own handlers, and reset nulls the same
 * four fields.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class BindingManagementActivity$$ViewInjector {
  public static void inject(final BindingManagementActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.bound_urs_list, "field 'mUrsListView', method 'onItemClick', and method 'onItemLongClick'");
    target.mUrsListView = (ListView) view;
    ((AdapterView) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.onItemClick(parent, itemView, position, id);
        }
      });
    ((AdapterView) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          return target.onItemLongClick(parent, itemView, position, id);
        }
      });
    view = Utils.findRequiredView(source, R.id.empty_block, "field 'mEmptyListView'");
    target.mEmptyListView = view;
    view = Utils.findRequiredView(source, R.id.no_my_info, "field 'mMyInfoEmptyView'");
    target.mMyInfoEmptyView = view;
    view = Utils.findRequiredView(source, R.id.bind, "field 'mBindButton'");
    target.mBindButton = view;
  }

  public static void reset(BindingManagementActivity target) {
    target.mUrsListView = null;
    target.mEmptyListView = null;
    target.mMyInfoEmptyView = null;
    target.mBindButton = null;
  }
}
