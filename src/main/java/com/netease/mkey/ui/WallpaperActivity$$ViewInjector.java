/*
 * Connects a WallpaperActivity to its inflated layout: inject looks up the toolbar and view pager
 * by id and stores them in the activity's fields, then attaches click listeners to the set-as,
 * share and save containers that forward to the matching activity methods; a required id missing
 * from the layout makes the lookup fail.
 */
package com.netease.mkey.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class WallpaperActivity$$ViewInjector {
  public static void inject(final WallpaperActivity target, View source) {
    View view;
    target.mToolbar = (Toolbar) Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mViewPager = (ViewPager) Utils.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    view = Utils.findRequiredView(source, R.id.set_as_container, "method 'onSetAsClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onSetAsClicked();
        }
      });
    view = Utils.findRequiredView(source, R.id.share_container, "method 'onShareClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onShareClicked();
        }
      });
    view = Utils.findRequiredView(source, R.id.save_container, "method 'onSaveClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onSaveClicked();
        }
      });
  }

  /**
   * Nulls only the two view fields; the click listeners that inject put on the three containers
   * stay attached.
   */
  public static void reset(WallpaperActivity target) {
    target.mToolbar = null;
    target.mViewPager = null;
  }
}
