/*
 * Connects GameCenterActivity2's four view fields to the views with matching ids inside a source
 * view, and clears them again. The constructor looks up each required view and checks its type,
 * and unbind sets the same fields back to null.
 */
package com.netease.mkey.gamecenter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.netease.mkey.R;

public class GameCenterActivity2_ViewBinding implements Unbinder {
  private GameCenterActivity2 target;

  public GameCenterActivity2_ViewBinding(GameCenterActivity2 target, View source) {
    this.target = target;

    target.mBanner = Utils.findRequiredViewAsType(source, R.id.gamecenter__banner, "field 'mBanner'", InterceptableViewPager.class);
    target.mBannerContainer = Utils.findRequiredView(source, R.id.gamecenter__banner_container, "field 'mBannerContainer'");
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.gamecenter__pager, "field 'mViewPager'", ViewPager.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.gamecenter__tabs, "field 'mTabs'", TabLayout.class);
  }

  @Override
  public void unbind() {
    GameCenterActivity2 target = this.target;
    // A second unbind throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBanner = null;
    target.mBannerContainer = null;
    target.mViewPager = null;
    target.mTabs = null;
  }
}
