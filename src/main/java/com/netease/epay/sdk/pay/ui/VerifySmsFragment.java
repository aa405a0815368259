/*
 * Builds the payment SMS verification screen: a factory fills the arguments with the phone number
 * to show and a risk type, both derived from shared PayData state. Sending and checking the code
 * are handed to a presenter created when the view is built. If the user backs out, the screen
 * returns to the combined-payment page or to the current payment page. Until onCreateView runs the
 * presenter is null, so the send and verify paths guard against it.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.pay.presenter.EpayVerifySmsPresenter;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

public class VerifySmsFragment extends RiskSmsFragment {

    private EpayVerifySmsPresenter presenter;

    public static VerifySmsFragment getInstance() {

        // The account mobile is the default; a chosen card and then the verify policy's masked
        // mobile can each replace it, in that order.
        String mobile = BaseData.accountMobile;
        Card card = null;

        // A quick-pay card chosen directly wins; otherwise, in a balance or wallet-balance
        // combined payment, the combined card supplies the number.
        if (PayData.nowPayChooser instanceof PayCard) {
            // qp
            card = (PayCard) PayData.nowPayChooser;
        } else if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            // epBalance
            card = PayData.getCombineCardInfo();
        }

        boolean isQuickPayMobile = false;
        // Any card also marks the number as a quick-pay mobile, even if the policy's masked number
        // replaces it below.
        if (card != null) {
            mobile = card.getMobilePhone();
            isQuickPayMobile = true;
        }

        BaseVerifyPolicy nowPolicy = PayData.getNowVerifyPolicy();
        if (nowPolicy != null) {
            // A non-empty masked mobile always takes precedence, e.g. card number A and maskMobile
            // B gives B with isQuickPayMobile still true.
            if (nowPolicy.baseItemRelateInfo != null && !TextUtils.isEmpty(nowPolicy.baseItemRelateInfo.maskMobile)) {
                mobile = nowPolicy.baseItemRelateInfo.maskMobile;
            }
        }

        VerifySmsFragment fragment = new VerifySmsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("epaysdk_sms_isquickpaymobile", isQuickPayMobile);
        bundle.putString("epaysdk_sms_mobile", mobile);
        // Only these three verify items map to "sms"; every other value, including null, maps to
        // "sms_mobile_vvc".
        if ("SMS".equals(PayData.nowBaseVerifyItem) ||
                "MOBILE_SMS".equals(PayData.nowBaseVerifyItem) ||
                "QUICK_PAY_SMS".equals(PayData.nowBaseVerifyItem)) {
            bundle.putString("epaysdk_sms_riskType", "sms");
        } else {
            bundle.putString("epaysdk_sms_riskType", "sms_mobile_vvc");
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Created before the base view is built, so later send or verify calls find it set.
        presenter = new EpayVerifySmsPresenter(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar fragmentTitleBar) {
        super.setupTitleBarAction(fragmentTitleBar);
        // Switching the verify method is only offered inside PayingActivity, which is why
        // changeVerifyItem can cast without a check.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(fragmentTitleBar, verifyEntity -> changeVerifyItem(verifyEntity));
        }
        fragmentTitleBar.setCloseShow(false);
        fragmentTitleBar.setBackShow(true);
    }

    // 切换验证方式
    private void changeVerifyItem(String verifyType) {
        ((PayingActivity) getActivity()).switchVerifyItem(verifyType, true);
    }

    @Override
    protected void abortRisk() {
        // In a combined payment the combined page is refreshed with null. Otherwise the current
        // payment page is restored, and nothing happens outside PayingActivity.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            // 组合支付在此处取消时，更新页面
            PayCombineHelper.updatePayBalanceCombineFragment(getActivity(), null);
        } else {
            if (getActivity() instanceof PayingActivity) {
                ((PayingActivity) getActivity()).gotoCurrentPayFragment();
            }
        }
    }

    @Override
    protected void setNoSmsType() {
        // "SMS" and any unlisted item leave the no-SMS type as the base class set it.
        if ("QUICK_PAY_SMS".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(2);
        } else if ("MOBILE_SMS".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(1);
        } else if ("QUICK_PAY_VVC".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(8);
        } else if ("MOBILE_VVC".equals(PayData.nowBaseVerifyItem)) {
            tvSmsError.setNoSmsType(7);
        }
    }

    @Override
    protected void verifySms(String authCode) {
        // Without a presenter the user sees a generic error and the failure is reported under its
        // own code, one per method.
        if (presenter != null) {
            presenter.verifySms(authCode);
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP1962", "VerifySmsFragment presenter is null");
        }
    }

    @Override
    public void sendSms() {
        if (presenter != null) {
            presenter.sendSms();
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP1963", "VerifySmsFragment presenter is null");
        }
    }
}
