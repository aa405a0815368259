/*
 * ButterKnife binding for WallpaperFragment. The constructor looks up the progress wheel, photo
 * view and thumbnail in the source view and assigns them to the fragment's fields, and unbind sets
 * those fields back to null. findRequiredViewAsType throws when an ID is missing or has the wrong
 * type, and the message names the field.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;
import com.netease.epay.sdk.base.view.ProgressWheelView;

import uk.co.senab.photoview.PhotoView;

public class WallpaperFragment_ViewBinding implements Unbinder {
  private WallpaperFragment target;

  public WallpaperFragment_ViewBinding(WallpaperFragment target, View source) {
    this.target = target;

    target.mProgressWheel = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressWheel'", ProgressWheelView.class);
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photoview, "field 'mPhotoView'", PhotoView.class);
    target.mThumbView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'mThumbView'", ImageView.class);
  }

  @Override
  public void unbind() {
    WallpaperFragment target = this.target;
    // The target is cleared before the fields, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressWheel = null;
    target.mPhotoView = null;
    target.mThumbView = null;
  }
}
