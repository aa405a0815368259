/*
 * Binds a WallpaperFragment's progress wheel and photo view by id through the given finder; reset
 * clears both fields so the fragment no longer holds its views.
 */
package com.netease.mkey.ui;

import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.view.ProgressWheel;

import uk.co.senab.photoview.PhotoView;

public class WallpaperFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, WallpaperFragment target, Object source) {
    target.mProgressWheel = (ProgressWheel) finder.findRequiredView(source, R.id.progress, "field 'mProgressWheel'");
    target.mPhotoView = (PhotoView) finder.findRequiredView(source, R.id.photoview, "field 'mPhotoView'");
  }

  public static void reset(WallpaperFragment target) {
    target.mProgressWheel = null;
    target.mPhotoView = null;
  }
}
