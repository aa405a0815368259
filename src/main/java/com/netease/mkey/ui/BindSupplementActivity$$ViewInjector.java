package com.netease.mkey.ui;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.netease.mkey.R;

public class BindSupplementActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BindSupplementActivity target, Object source) {
    target.mSmsCodeBlock = finder.findRequiredView(source, R.id.sms_code_block, "field 'mSmsCodeBlock'");
    target.mUrsMobileView = (TextView) finder.findRequiredView(source, R.id.bound_urs_mobile, "field 'mUrsMobileView'");
    target.mGetVCodeButton = (Button) finder.findRequiredView(source, R.id.get_vcode, "field 'mGetVCodeButton'");
    target.mSmsVCodeView = (TextView) finder.findRequiredView(source, R.id.sms_vcode, "field 'mSmsVCodeView'");
    target.mBoundEkeySnContainer = finder.findRequiredView(source, R.id.bound_ekey_sn_container, "field 'mBoundEkeySnContainer'");
    target.mBoundEkeySnView = (TextView) finder.findRequiredView(source, R.id.bound_ekey_sn, "field 'mBoundEkeySnView'");
    target.mBoundEkeyOtpContainer = finder.findRequiredView(source, R.id.bound_ekey_otp_container, "field 'mBoundEkeyOtpContainer'");
    target.mBoundEkeyOtpView = (TextView) finder.findRequiredView(source, R.id.bound_ekey_otp, "field 'mBoundEkeyOtpView'");
    target.mBindButton = finder.findRequiredView(source, R.id.bind_button, "field 'mBindButton'");
    target.mBottomHintContainer = finder.findRequiredView(source, R.id.bottom_hint_container, "field 'mBottomHintContainer'");
    target.mBindHelpButton = finder.findRequiredView(source, R.id.bind_help, "field 'mBindHelpButton'");
  }

  /**
   * Nulls every injected field so the views are no longer referenced. Afterwards any access to
   * these fields throws until inject runs again.
   */
  public static void reset(BindSupplementActivity target) {
    target.mSmsCodeBlock = null;
    target.mUrsMobileView = null;
    target.mGetVCodeButton = null;
    target.mSmsVCodeView = null;
    target.mBoundEkeySnContainer = null;
    target.mBoundEkeySnView = null;
    target.mBoundEkeyOtpContainer = null;
    target.mBoundEkeyOtpView = null;
    target.mBindButton = null;
    target.mBottomHintContainer = null;
    target.mBindHelpButton = null;
  }
}
