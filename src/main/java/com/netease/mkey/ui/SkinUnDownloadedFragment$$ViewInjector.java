/*
 * Binds and clears the skin grid of SkinUnDownloadedFragment: inject fills mSkinGrid from the view
 * with id skins and fails if it is absent, and reset sets the field back to null.
 */
package com.netease.mkey.ui;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import com.netease.mkey.R;

public class SkinUnDownloadedFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.netease.mkey.ui.SkinUnDownloadedFragment target, Object source) {
    target.mSkinGrid = (RecyclerView) finder.findRequiredView(source, R.id.skins, "field 'mSkinGrid'");
  }

  public static void reset(com.netease.mkey.ui.SkinUnDownloadedFragment target) {
    target.mSkinGrid = null;
  }
}
