/*
 * Binds the seven view fields of SafetyFragment to views found by resource id in a source, and can
 * clear them again. inject asks the finder for each view as required and passes the quoted field
 * name for the finder's error message. reset sets every one of the same fields back to null.
 */
package com.netease.mkey.ui;

import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.netease.mkey.R;

public class SafetyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.netease.mkey.ui.SafetyFragment target, Object source) {
    // Only the top container is cast to ViewGroup, because SafetyFragment removes and adds rows
    // inside it.
    target.mContainerView = (ViewGroup) finder.findRequiredView(source, R.id.top_container, "field 'mContainerView'");
    target.mSwitchUrsView = finder.findRequiredView(source, R.id.switch_account_container, "field 'mSwitchUrsView'");
    target.mLockUrsView = finder.findRequiredView(source, R.id.lock_urs_container, "field 'mLockUrsView'");
    target.mChangePasswordView = finder.findRequiredView(source, R.id.change_password_container, "field 'mChangePasswordView'");
    target.mSafetyExamineView = finder.findRequiredView(source, R.id.safety_examine_container, "field 'mSafetyExamineView'");
    target.mBalanceEnquiryView = finder.findRequiredView(source, R.id.balance_enquiry_container, "field 'mBalanceEnquiryView'");
    target.mWalletView = finder.findRequiredView(source, R.id.wallet_container, "field 'mWalletView'");
  }

  public static void reset(com.netease.mkey.ui.SafetyFragment target) {
    target.mContainerView = null;
    target.mSwitchUrsView = null;
    target.mLockUrsView = null;
    target.mChangePasswordView = null;
    target.mSafetyExamineView = null;
    target.mBalanceEnquiryView = null;
    target.mWalletView = null;
  }
}
