/*
 * Connects the five view fields of UploadImageProgressDialogFragment to views in an inflated
 * layout and clears them again. The constructor, reached through ButterKnife.bind, looks up each
 * id in source and throws if a required view is missing or has the wrong type. unbind nulls the
 * fields and the target, so a second unbind throws.
 */
package com.netease.mkey.util.webapi.imagepicker;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class UploadImageProgressDialogFragment_ViewBinding implements Unbinder {
  private UploadImageProgressDialogFragment target;

  public UploadImageProgressDialogFragment_ViewBinding(UploadImageProgressDialogFragment target, View source) {
    this.target = target;
    // The string argument only names the field in the error raised when the view is absent.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
    target.mImageContainer = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'mImageContainer'", FrameLayout.class);
    target.mImageProgressMask = Utils.findRequiredView(source, R.id.image_progress_mask, "field 'mImageProgressMask'");
    target.mCancelButton = Utils.findRequiredView(source, R.id.cancel, "field 'mCancelButton'");
    target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    UploadImageProgressDialogFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.mImageView = null;
    target.mImageContainer = null;
    target.mImageProgressMask = null;
    target.mCancelButton = null;
    target.mProgressTextView = null;
  }
}
