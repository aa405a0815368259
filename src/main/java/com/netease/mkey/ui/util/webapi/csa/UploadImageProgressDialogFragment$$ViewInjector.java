/*
 * Binds the five views of the upload-progress layout to UploadImageProgressDialogFragment's
 * fields, failing through findRequiredView with the quoted field name if an id is missing; reset
 * nulls them again.
 */
package com.netease.mkey.ui.util.webapi.csa;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.netease.mkey.R;

public class UploadImageProgressDialogFragment$$ViewInjector {
  public static void inject(Finder finder, UploadImageProgressDialogFragment target, Object source) {
    target.mImageView = (ImageView) finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageContainer = (FrameLayout) finder.findRequiredView(source, R.id.image_container, "field 'mImageContainer'");
    target.mImageProgressMask = finder.findRequiredView(source, R.id.image_progress_mask, "field 'mImageProgressMask'");
    // Only the field is bound here; the fragment attaches the cancel listener itself in
    // onCreateView.
    target.mCancelButton = finder.findRequiredView(source, R.id.cancel, "field 'mCancelButton'");
    target.mProgressTextView = (TextView) finder.findRequiredView(source, R.id.progress, "field 'mProgressTextView'");
  }

  public static void reset(UploadImageProgressDialogFragment target) {
    target.mImageView = null;
    target.mImageContainer = null;
    target.mImageProgressMask = null;
    target.mCancelButton = null;
    target.mProgressTextView = null;
  }
}
