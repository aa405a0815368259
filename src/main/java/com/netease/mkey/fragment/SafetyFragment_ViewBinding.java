/*
 * Connects SafetyFragment's view fields to views in an inflated layout and later releases them,
 * following ButterKnife's Unbinder contract. The constructor fills eight fields from the source
 * view by resource id, and unbind clears them and may be called only once.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class SafetyFragment_ViewBinding implements Unbinder {
  private SafetyFragment target;

  public SafetyFragment_ViewBinding(SafetyFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field if the id is absent from source, so
    // every one of these ids must exist in the layout; only the container is cast, to ViewGroup.
    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'mContainerView'", ViewGroup.class);
    target.mSwitchUrsView = Utils.findRequiredView(source, R.id.switch_account_container, "field 'mSwitchUrsView'");
    target.mLockUrsView = Utils.findRequiredView(source, R.id.lock_urs_container, "field 'mLockUrsView'");
    target.mChangePasswordView = Utils.findRequiredView(source, R.id.change_password_container, "field 'mChangePasswordView'");
    target.mSafetyExamineView = Utils.findRequiredView(source, R.id.safety_examine_container, "field 'mSafetyExamineView'");
    target.mBalanceEnquiryView = Utils.findRequiredView(source, R.id.balance_enquiry_container, "field 'mBalanceEnquiryView'");
    target.mWalletView = Utils.findRequiredView(source, R.id.wallet_container, "field 'mWalletView'");
    target.mEcardProtectView = Utils.findRequiredView(source, R.id.ecard_protect_container, "field 'mEcardProtectView'");
  }

  @Override
  public void unbind() {
    SafetyFragment target = this.target;
    // Nulling target before the fields are cleared makes a second unbind throw instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerView = null;
    target.mSwitchUrsView = null;
    target.mLockUrsView = null;
    target.mChangePasswordView = null;
    target.mSafetyExamineView = null;
    target.mBalanceEnquiryView = null;
    target.mWalletView = null;
    target.mEcardProtectView = null;
  }
}
