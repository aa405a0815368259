package com.netease.glbase;

import com.netease.mkey.R;

/**
 * Layout ids of the glbase layouts.
 */
public final class LayoutIds {
  public static final int dialogCommon = R.layout.dialog_common;
  public static final int dialogCommonEdit = R.layout.dialog_common_edit;
  public static final int itemCommRefreshHeader = R.layout.item_comm_refresh_header;
  public static final int statusbarLayout = R.layout.statusbar_layout;
  public static final int statusBarLayout = R.layout.statusbar_layout;
  public static final int widgetListItemLoad = R.layout.widget_list_item_load;
  public static final int toastLayout = R.layout.glbase_toast;
}
