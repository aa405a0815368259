/*
 * Plain data filled from the server's reply. Each of its three checks treats a null field the same
 * as an empty one, so callers need no null tests of their own.
 */
package com.netease.epay.sdk.bindurs.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.List;

/**
 * The server's answer on binding (query_account_bind_info.htm): whether the account is bound
 * already, bound by the server itself, the payment accounts to pick from, the web form to use when
 * the SDK cannot bind, and the agreements of the binding.
 */
public class BindAccountInfo {
    public boolean bindUrsAccountFlag;
    public boolean backBindFlag;
    public List<PayAccount> payAccounts;
    public MobileAccountInfo mobileInfo;
    public String sdkDegradeForm;
    public List<SignAgreementInfo> registerAgreements;

    public boolean hasPayAccounts() {
        return payAccounts != null && !payAccounts.isEmpty();
    }

    public boolean hasMobileAccount() {
        // A phone counts only when its encrypted form is present, so a mobileInfo that holds just
        // the mask gives false.
        return mobileInfo != null && !TextUtils.isEmpty(mobileInfo.mobileEncrypt);
    }

    public boolean hasDegradeForm() {
        return !TextUtils.isEmpty(sdkDegradeForm);
    }
}
