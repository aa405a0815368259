package com.netease.glbase;

import com.netease.mkey.R;

/**
 * Layout ids of the glbase layouts.
 */
public final class LayoutIds {
  public static final int dialogCommon = R.layout.glbase_dialog_common;
  public static final int dialogCommonEdit = R.layout.glbase_dialog_common_edit;
  public static final int itemCommRefreshHeader = R.layout.glbase_item_comm_refresh_header;
  public static final int statusbarLayout = R.layout.glbase_statusbar_layout;
  public static final int statusBarLayout = R.layout.glbase_statusbar_layout;
  public static final int widgetListItemLoad = R.layout.glbase_widget_list_item_load;
  public static final int toastLayout = R.layout.glbase_toast;
}
