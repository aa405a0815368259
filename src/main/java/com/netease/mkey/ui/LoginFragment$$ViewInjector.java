/*
 * Binds LoginFragment's view fields to the views of a layout and clears them again. inject looks
 * up each view by resource id through the ButterKnife finder, casts it to the field's type and
 * stores it on the target. It then attaches a LoginFragment$$ViewInjector$1 to the recover button
 * so that clicks reach onRecoverEkeyClick. reset nulls the same fields and leaves the button's
 * listener in place.
 */
package com.netease.mkey.ui;

import com.netease.mkey.R;

public class LoginFragment$$ViewInjector {
  /**
   * source is the object the finder searches, such as the root view LoginFragment passes to
   * ButterKnife.inject. findRequiredView throws when an id is absent, and the quoted string names
   * the field in that error, so the layout must contain every id listed here. A view of the wrong
   * class fails at the cast.
   */
  public static void inject(butterknife.ButterKnife.Finder finder, com.netease.mkey.ui.LoginFragment target, Object source) {
    target.mBackgroundImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.background, "field 'mBackgroundImage'");
    target.mOtpBlock = finder.findRequiredView(source, R.id.otp_block, "field 'mOtpBlock'");
    target.mReactivateBlock = finder.findRequiredView(source, R.id.recover_ekey_block, "field 'mReactivateBlock'");
    target.mQrCodeImageBg = (android.widget.ImageView) finder.findRequiredView(source, R.id.qrcode_image_bg, "field 'mQrCodeImageBg'");
    target.mQrCodeImageMask = (android.widget.ImageView) finder.findRequiredView(source, R.id.qrcode_image_mask, "field 'mQrCodeImageMask'");
    target.mOtpHintView = (android.widget.TextView) finder.findRequiredView(source, R.id.otp_hint, "field 'mOtpHintView'");
    target.mQrcodeHintView = (android.widget.TextView) finder.findRequiredView(source, R.id.qrcode_login_hint, "field 'mQrcodeHintView'");
    target.mProgress = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.otp_progress, "field 'mProgress'");
    target.mServerTimeView = (android.widget.TextView) finder.findRequiredView(source, R.id.server_time, "field 'mServerTimeView'");
    // The six digit views and their six backgrounds are bound by index, and showOtp and
    // applyColors rely on digit N showing character N of the code.
    target.mOtpDigit0 = (android.widget.TextView) finder.findRequiredView(source, R.id.otp_digit_0, "field 'mOtpDigit0'");
    target.mOtpDigit1 = (android.widget.TextView) finder.findRequiredView(source, R.id.otp_digit_1, "field 'mOtpDigit1'");
    target.mOtpDigit2 = (android.widget.TextView) finder.findRequiredView(source, R.id.otp_digit_2, "field 'mOtpDigit2'");
    target.mOtpDigit3 = (android.widget.TextView) finder.findRequiredView(source, R.id.otp_digit_3, "field 'mOtpDigit3'");
    target.mOtpDigit4 = (android.widget.TextView) finder.findRequiredView(source, R.id.otp_digit_4, "field 'mOtpDigit4'");
    target.mOtpDigit5 = (android.widget.TextView) finder.findRequiredView(source, R.id.otp_digit_5, "field 'mOtpDigit5'");
    target.mOtpDigit0Bg = finder.findRequiredView(source, R.id.otp_digit_0_bg, "field 'mOtpDigit0Bg'");
    target.mOtpDigit1Bg = finder.findRequiredView(source, R.id.otp_digit_1_bg, "field 'mOtpDigit1Bg'");
    target.mOtpDigit2Bg = finder.findRequiredView(source, R.id.otp_digit_2_bg, "field 'mOtpDigit2Bg'");
    target.mOtpDigit3Bg = finder.findRequiredView(source, R.id.otp_digit_3_bg, "field 'mOtpDigit3Bg'");
    target.mOtpDigit4Bg = finder.findRequiredView(source, R.id.otp_digit_4_bg, "field 'mOtpDigit4Bg'");
    target.mOtpDigit5Bg = finder.findRequiredView(source, R.id.otp_digit_5_bg, "field 'mOtpDigit5Bg'");
    // This button has no field; only its click listener is kept.
    finder.findRequiredView(source, R.id.recover_ekey_button, "method 'onRecoverEkeyClick'").setOnClickListener(
      new com.netease.mkey.ui.LoginFragment$$ViewInjector$1(target));
  }

  /**
   * Nulling the fields drops the fragment's references to the old view tree, so any use of them
   * before the next inject throws NullPointerException.
   */
  public static void reset(com.netease.mkey.ui.LoginFragment target) {
    target.mBackgroundImage = null;
    target.mOtpBlock = null;
    target.mReactivateBlock = null;
    target.mQrCodeImageBg = null;
    target.mQrCodeImageMask = null;
    target.mOtpHintView = null;
    target.mQrcodeHintView = null;
    target.mProgress = null;
    target.mServerTimeView = null;
    target.mOtpDigit0 = null;
    target.mOtpDigit1 = null;
    target.mOtpDigit2 = null;
    target.mOtpDigit3 = null;
    target.mOtpDigit4 = null;
    target.mOtpDigit5 = null;
    target.mOtpDigit0Bg = null;
    target.mOtpDigit1Bg = null;
    target.mOtpDigit2Bg = null;
    target.mOtpDigit3Bg = null;
    target.mOtpDigit4Bg = null;
    target.mOtpDigit5Bg = null;
  }
}
