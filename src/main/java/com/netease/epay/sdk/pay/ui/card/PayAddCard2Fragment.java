/*
 * Second step of adding a card during payment, where phone, CVV2 and expiry are collected.
 * newInstance packs the first step's results into the arguments. onViewCreated then shows or
 * fetches a prefilled phone and obtains payment-gate info, either from the presenter's cached copy
 * or by requesting get_payGate_info_by_bank.htm. That info sets isNeedCvv2, showPeriod and the
 * agreements before the presenter renders its views. Separately it asks whether the bank supports
 * bind-pay, and only on a yes does it fetch the bank's deduction and show the discount line.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayAddCard2Fragment extends AddCard2Fragment {
    private PayAddCardSecondPresenter presenter;

    public static PayAddCard2Fragment newInstance(boolean isCredit, String stringExtra, String cardNumber, String accountName, String mobilePhone, PrefillMobilePhone prefillMobilePhone
            , BankPayGateInfo bankPayGateInfo, String ocrQualityValue, List<Integer> ocrWarningCode
                                                 ) {
        Bundle bundle = new Bundle();

        bundle.putBoolean("addcard_is_credit", isCredit);
        bundle.putString("addcard_bank_id", stringExtra);
        bundle.putString("addcard_card_number", cardNumber);
        bundle.putString("addcard_account_name", accountName);
        bundle.putString("addcard_mobile_phone", mobilePhone);

        bundle.putSerializable("addcard_prefill_mobile_phone", prefillMobilePhone);
        bundle.putSerializable("addcard_bank_pay_gate_info", bankPayGateInfo);
        bundle.putString("addcard_bank_ocr_quality_value", ocrQualityValue);
        // The cast requires the list to be an ArrayList or null; any other List implementation
        // throws ClassCastException here.
        bundle.putIntegerArrayList("addcard_bank_ocr_warning_code", (ArrayList<Integer>) ocrWarningCode);

        PayAddCard2Fragment fragment = new PayAddCard2Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void doneClick() {
        // An invalid phone stops here, before the parent's doneClick runs.
        if (checkPhoneInvalid()) {
            return;
        }
        super.doneClick();
        if (presenter != null) {
            presenter.doneClick();
        } else {
            ExceptionUtil.uploadSentry("EP1923_P", "PayAddCardSecondPresenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    // 获取银行卡CVV2码信息
    public void getCvv2Info(String bankId) {
        // With no bank id, no request is made and the presenter renders with the current fields.
        if (TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.initView();
            }
            return;
        }
        // The request body is the JsonBuilder base plus payGateInfo.bankId and a bizType of
        // "order".
        JSONObject params = new JsonBuilder().build();
        JSONObject payGateInfo = new JSONObject();
        LogicUtil.jsonPut(payGateInfo, "bankId", bankId);
        LogicUtil.jsonPut(params, "payGateInfo", payGateInfo);
        LogicUtil.jsonPut(params, "bizType", "order");
        HttpClient.startRequest("get_payGate_info_by_bank.htm", params, false, getActivity(), new NetCallback<BankPayGateInfo>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse failedResponse) {
                // On failure CVV2 is assumed to be required, and the views are rendered only if
                // the fragment is still attached.
                isNeedCvv2 = true;
                if (isAdded()) {
                    if (presenter != null) {
                        presenter.initView();
                    }
                }
                return false;
            }

            @Override
            public void success(FragmentActivity activity, BankPayGateInfo response) {
                initCvv2Info(response);
            }

        });
    }

    /**
     * A null response returns early, leaving the fields unchanged and initView not called.
     */
    private void initCvv2Info(BankPayGateInfo bankPayGateInfo) {
        if (bankPayGateInfo == null) {
            return;
        }

        // The agreements are taken even when payGateInfo is absent, in which case the CVV2 and
        // period flags keep their previous values.
        this.defaultSignAgreementInfos = bankPayGateInfo.signAgreementInfos;
        if (bankPayGateInfo.payGateInfo != null) {
            this.isNeedCvv2 = bankPayGateInfo.payGateInfo.isNeedCvv2;
            this.showPeriod = bankPayGateInfo.payGateInfo.showPeriod;
        }
        if (isAdded()) {
            if (presenter != null) {
                presenter.initView();
            }
        }
    }

    /**
     * The support check and the deduction request run one after another; nothing happens for an
     * empty bank id.
     */
    private void getSupportBindPay(String bankId) {
        if (!TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
                    @Override
                    public void success(FragmentActivity activity, IsSupportBindPay response) {
                        if (response.isSupport && presenter != null) {
                            getDeductionByBank(bankId);
                        }
                    }
                });
            }
        }
    }

    private void getDeductionByBank(final String bankId) {
        if (!TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.requestDeductionByBank(bankId, new NetCallback<GetDeductionByBankMsg>() {
                    @Override
                    public void success(FragmentActivity activity, GetDeductionByBankMsg response) {
                        // A response with an empty couponDeductionAmount shows nothing, so the top
                        // guide tip keeps its state.
                        if (response != null && !TextUtils.isEmpty(response.couponDeductionAmount)) {
                            showDiscount(response);
                        }
                    }
                }, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PayAddCardSecondPresenter(this);
        presenter.trackEnterNormalBinBiz("normalBind");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

        if (presenter != null) {
            // An empty input phone makes the presenter fetch a prefill number; otherwise the input
            // number is shown directly.
            if (TextUtils.isEmpty(presenter.getInputMobilePhone())) {
                presenter.getPrefillMobilePhone();
            } else {
                showPrefillMobile(presenter.getInputMobilePhone());
            }
        }

        if (getArguments() != null) {
            String bankId = getArguments().getString("addcard_bank_id");
            // A cached BankPayGateInfo from the presenter skips the network request.
            if (presenter != null && presenter.getBankPayGateInfo() != null) {
                initCvv2Info(presenter.getBankPayGateInfo());
            } else {
                getCvv2Info(bankId);
            }
            // The bind-pay check runs whichever way the CVV2 info was obtained.
            getSupportBindPay(bankId);
        }
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg msg) {
        if (tvOrderDiscount == null) {
            return;
        }
        if (msg == null) {
            tvOrderDiscount.setText("");
            return;
        }
        if (presenter != null) {
            presenter.showDiscount(tvOrderDiscount, msg);
            // The top guide tip is hidden only when the presenter leaves the discount line
            // visible.
            if (tvOrderDiscount.getVisibility() == View.VISIBLE) {
                tvTopGuideTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void updateCreditExpire(String expireDate) {
        if (presenter != null) {
            presenter.updateCreditExpire(expireDate);
        }
    }

    @Override
    protected String getBtnNextText() {
        return "同意协议并立即付款";
    }
}
