/*
 * Looks up the recycler view by id in the given view and stores it on the activity; reset sets
 * that field back to null.
 */
package com.netease.mkey.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class WallpaperListActivity$$ViewInjector {
  public static void inject(final WallpaperListActivity target, View source) {
    target.mRecyclerView = (RecyclerView) Utils.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
  }

  public static void reset(WallpaperListActivity target) {
    target.mRecyclerView = null;
  }
}
