/*
 * Binds OtpFragment's view fields through Butter Knife's Finder. inject looks up each id in the
 * given source, casts the view to the field's type and assigns it. reset sets the same eighteen
 * fields back to null. Required lookups pass a description naming the field, which the Finder uses
 * in its error when the view is absent. Optional lookups may leave the field null.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.netease.mkey.R;

public class OtpFragment$$ViewInjector {
  /**
   * Fields are bound in id lookup order rather than declaration order. The only behaviour wired
   * here is the click handler on recover_ekey_button.
   */
  public static void inject(Finder finder, final OtpFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mail_icon_click_area, "field 'mMailIconContainer'");
    target.mMailIconContainer = view;
    view = finder.findRequiredView(source, R.id.qrcode_image, "field 'mQrCodeImage'");
    target.mQrCodeImage = view;
    view = finder.findRequiredView(source, R.id.otp_hint, "field 'mOtpHintView'");
    target.mOtpHintView = view;
    view = finder.findRequiredView(source, R.id.mail, "field 'mMailIcon'");
    target.mMailIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.otp_progress_2, "field 'mOtpProgress2'");
    target.mOtpProgress2 = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.glow_bg, "field 'mQrcodeGlower'");
    target.mQrcodeGlower = view;
    view = finder.findRequiredView(source, R.id.otp_progress_3, "field 'mOtpProgress3'");
    target.mOtpProgress3 = (ProgressBar) view;
    // Optional lookup, so the field is null when the account's layout has no background view;
    // OtpFragment checks it before setting the image.
    view = finder.findOptionalView(source, R.id.background);
    target.mBackgroundImage = (ImageView) view;
    // Optional; OtpFragment checks mCalibratorButton for null before attaching its click listener
    // and animator.
    view = finder.findOptionalView(source, R.id.calibrator);
    target.mCalibratorButton = view;
    // The description names both the field and the method because this view also receives the
    // click binding below.
    view = finder.findRequiredView(source, R.id.recover_ekey_button, "field 'mActivateButton' and method 'onRecoverEkeyClick'");
    target.mActivateButton = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        // The listener captures the final target and calls onRecoverEkeyClick from this separate
        // class, which is why that method in OtpFragment is not private.
        public void onClick(
          View clicked
        )
        {
          target.onRecoverEkeyClick();
        }
      });
    view = finder.findRequiredView(source, R.id.otp_progress_1, "field 'mOtpProgress1'");
    target.mOtpProgress1 = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.mail_new, "field 'mNewMailIndicator'");
    target.mNewMailIndicator = (ImageView) view;
    view = finder.findRequiredView(source, R.id.recover_ekey_block, "field 'mReactivateBlock'");
    target.mReactivateBlock = view;
    view = finder.findRequiredView(source, R.id.ekey_otp, "field 'mOtpView'");
    target.mOtpView = (TextView) view;
    view = finder.findRequiredView(source, R.id.otp_block, "field 'mOtpBlock'");
    target.mOtpBlock = view;
    // Optional; when the layout lacks server_time the field stays null and the fragment's ticker
    // skips writing the time text.
    view = finder.findOptionalView(source, R.id.server_time);
    target.mServerTimeTextView = (TextView) view;
    view = finder.findOptionalView(source, R.id.logo);
    target.mLogo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.qrcode_login_mask, "field 'mQrCodeLoginButton'");
    target.mQrCodeLoginButton = view;
  }

  /**
   * Sets each bound field to null. The click listener attached to the recover button is not
   * removed here.
   */
  public static void reset(OtpFragment target) {
    target.mMailIconContainer = null;
    target.mQrCodeImage = null;
    target.mOtpHintView = null;
    target.mMailIcon = null;
    target.mOtpProgress2 = null;
    target.mQrcodeGlower = null;
    target.mOtpProgress3 = null;
    target.mBackgroundImage = null;
    target.mCalibratorButton = null;
    target.mActivateButton = null;
    target.mOtpProgress1 = null;
    target.mNewMailIndicator = null;
    target.mReactivateBlock = null;
    target.mOtpView = null;
    target.mOtpBlock = null;
    target.mServerTimeTextView = null;
    target.mLogo = null;
    target.mQrCodeLoginButton = null;
  }
}
