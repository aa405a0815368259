package com.netease.mkey.ui;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import com.netease.mkey.R;

/**
 * Binds the recycler view of the list activity.
 */
public class WallpaperListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, WallpaperListActivity target, Object source) {
    target.mRecyclerView = (RecyclerView) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
  }

  /**
   * Nulls the recycler view field once the views are released.
   */
  public static void reset(WallpaperListActivity target) {
    target.mRecyclerView = null;
  }
}
