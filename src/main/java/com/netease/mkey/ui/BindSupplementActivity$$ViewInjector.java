/*
 * Copies views found by id under a source view into BindSupplementActivity's view fields, and sets
 * those fields back to null. inject has to run after the activity's layout is in place, since
 * every lookup is a required one; reset clears exactly the eleven fields that inject sets.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class BindSupplementActivity$$ViewInjector {
  /**
   * Each lookup searches below source by id and casts where the field is typed as TextView or
   * Button. The quoted text names the field in the failure raised when the id is absent, so a
   * layout lacking one of these ids stops inject at that line and leaves the later fields unset.
   */
  public static void inject(final BindSupplementActivity target, View source) {
    target.mSmsCodeBlock = Utils.findRequiredView(source, R.id.sms_code_block, "field 'mSmsCodeBlock'");
    target.mUrsMobileView = (TextView) Utils.findRequiredView(source, R.id.bound_urs_mobile, "field 'mUrsMobileView'");
    target.mGetVCodeButton = (Button) Utils.findRequiredView(source, R.id.get_vcode, "field 'mGetVCodeButton'");
    target.mSmsVCodeView = (TextView) Utils.findRequiredView(source, R.id.sms_vcode, "field 'mSmsVCodeView'");
    target.mBoundEkeySnContainer = Utils.findRequiredView(source, R.id.bound_ekey_sn_container, "field 'mBoundEkeySnContainer'");
    target.mBoundEkeySnView = (TextView) Utils.findRequiredView(source, R.id.bound_ekey_sn, "field 'mBoundEkeySnView'");
    target.mBoundEkeyOtpContainer = Utils.findRequiredView(source, R.id.bound_ekey_otp_container, "field 'mBoundEkeyOtpContainer'");
    target.mBoundEkeyOtpView = (TextView) Utils.findRequiredView(source, R.id.bound_ekey_otp, "field 'mBoundEkeyOtpView'");
    target.mBindButton = Utils.findRequiredView(source, R.id.bind_button, "field 'mBindButton'");
    target.mBottomHintContainer = Utils.findRequiredView(source, R.id.bottom_hint_container, "field 'mBottomHintContainer'");
    target.mBindHelpButton = Utils.findRequiredView(source, R.id.bind_help, "field 'mBindHelpButton'");
  }

  /**
   * Sets the same fields to null so the activity no longer holds its views; no listeners are
   * touched because inject attaches none.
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
