/*
 * Runs the second card-binding step, where bank-specific details and the phone number are entered.
 * onCreate picks a presenter with the same rules as the first step. onViewCreated works out
 * whether CVV2 and an expiry period are needed. It uses gate info the presenter already holds, or
 * else fetches it by bank id. Every path then leads to presenter.initView, which runs at most once
 * per path. The phone field is prefilled from the typed number or from a presenter lookup. The
 * done click validates the phone before handing over to the presenter.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.OnlyAddCardSecondPresenter;
import com.netease.epay.sdk.card.presenter.ResignCardSecondPresenter;
import com.netease.epay.sdk.card.presenter.UpgradeIdentityAddCardSecondPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlyAddCard2Fragment extends AddCard2Fragment {

    /**
     * Declared as OnlyAddCardSecondPresenter, but holds the resign or identity-upgrade variant
     * when onCreate selects one.
     */
    private OnlyAddCardSecondPresenter presenter;
    private AddCardConfig config = null;

    /**
     * ocrWarningCode is cast to ArrayList, so callers must pass an ArrayList or null; any other
     * List implementation throws ClassCastException here.
     */
    public static AddCard2Fragment newInstance(boolean isCredit, String bankId, String cardNumber, String accountName, String mobile, PrefillMobilePhone prefillMobilePhone, BankPayGateInfo bankPayGateInfo,
                                               String ocrQualityValue, List<Integer> ocrWarningCode) {
        Bundle args = new Bundle();
        args.putBoolean("addcard_is_credit", isCredit);
        args.putString("addcard_bank_id", bankId);// 银行id
        args.putString("addcard_card_number", cardNumber);// 卡号
        args.putString("addcard_account_name", accountName);// 姓名
        args.putString("addcard_mobile_phone", mobile);// 手机号
        args.putSerializable("addcard_prefill_mobile_phone", prefillMobilePhone);// 预填手机号
        args.putSerializable("addcard_bank_pay_gate_info", bankPayGateInfo);// 绑卡特征信息
        args.putString("addcard_bank_ocr_quality_value", ocrQualityValue);
        args.putIntegerArrayList("addcard_bank_ocr_warning_code", (ArrayList<Integer>) ocrWarningCode);
        OnlyAddCard2Fragment fragment = new OnlyAddCard2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (config != null) {
            // The recommended resign card wins over config.type, matching the first step. Type 4
            // gets the identity-upgrade presenter, type 8 the resign presenter, and any other type
            // the plain one.
            if (controller != null && controller.recommendReSignCard != null) {
                presenter = new ResignCardSecondPresenter(this, controller.recommendReSignCard);
                presenter.trackEnterNormalBinBiz("recommendBind");
            } else if (config.type == 4) {
                presenter = new UpgradeIdentityAddCardSecondPresenter(this);
            } else if (config.type == 8) {
                presenter = new ResignCardSecondPresenter(this);
            } else {
                presenter = new OnlyAddCardSecondPresenter(this);
                presenter.trackEnterNormalBinBiz("normalBind");
            }
        } else {
            // Without a config no presenter is created and the controller is told to exit with
            // FC0503.
            if (controller != null) {
                controller.deal(new BaseEvent("FC0503", "SDK内部出现错误退出", getActivity()));
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();// 初始化view
        if (getArguments() != null) {
            // Gate info the presenter already holds skips the network. Otherwise the bank id from
            // the arguments is used to fetch it. Nothing here runs when the fragment has no
            // arguments.
            if (presenter != null && presenter.getBankPayGateInfo() != null) {
                initCvv2Info(presenter.getBankPayGateInfo());
            } else {
                getCvv2Info(getArguments().getString("addcard_bank_id"));
            }
        }
        if (presenter != null) {
            // A prefilled phone is looked up only when no phone number is present yet; an existing
            // one is shown as is.
            if (TextUtils.isEmpty(presenter.getInputMobilePhone())) {
                presenter.getPrefillMobilePhone();
            } else {
                showPrefillMobile(presenter.getInputMobilePhone());
            }
        }
    }

    /**
     * Copies the bank's agreements, CVV2 requirement and period flag into the base fields, then
     * lets the presenter rebuild the views.
     */
    private void initCvv2Info(BankPayGateInfo bankPayGateInfo) {
        if (bankPayGateInfo == null) {
            return;
        }
        defaultSignAgreementInfos = bankPayGateInfo.signAgreementInfos;
        PayGateInfo payGateInfo = bankPayGateInfo.payGateInfo;
        // A missing payGateInfo leaves isNeedCvv2 and showPeriod at their previous values.
        if (payGateInfo != null) {
            isNeedCvv2 = payGateInfo.isNeedCvv2;
            showPeriod = payGateInfo.showPeriod;
        }
        // This can run from a network callback after the fragment has been detached, so views are
        // only touched while it is still added.
        if (isAdded() && presenter != null) {
            presenter.initView();
        }
    }

    public void getCvv2Info(String bankId) {
        // Without a bank id no request is made, and the views are built with the current CVV2
        // flags.
        if (TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.initView();
            }
            return;
        }
        // The request body is the common card JSON plus a payGateInfo object holding only the
        // bankId.
        JSONObject params = AddOrVerifyCardController.getJsonForCard().build();
        JSONObject payGate = new JSONObject();
        LogicUtil.jsonPut(payGate, "bankId", bankId);
        LogicUtil.jsonPut(params, "payGateInfo", payGate);
        HttpClient.startRequest("get_payGate_info_by_bank.htm", params, false, getActivity(), new NetCallback<BankPayGateInfo>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse data) {
                isNeedCvv2 = true;// 异常的时候默认一定需要输入
                // After the fallback flag is set, the views are built only if the fragment is
                // still attached.
                if (isAdded() && presenter != null) {
                    presenter.initView();
                }
                return false;
            }

            @Override
            public void success(FragmentActivity activity, BankPayGateInfo data) {
                initCvv2Info(data);
            }
        });
    }

    @Override
    protected void doneClick() {
        // An invalid phone stops the click before the base class or presenter does anything.
        if (checkPhoneInvalid()) {
            return;
        }
        super.doneClick();
        if (presenter != null) {
            if (hasEditName) {
                // 编辑过姓名时清除缓存的用户名
                BaseData.userName = null;
            }
            presenter.doneClick();
        } else {
            ToastUtil.show(getActivity(), "出错了");
            // Besides the toast, a missing presenter is reported to Sentry under EP0404_P.
            ExceptionUtil.uploadSentry("EP0404_P", "OnlyAddCard2Fragment presenter is null");
        }
    }

    @Override
    protected void updateCreditExpire(String creditExpire) {
        if (presenter != null) {
            presenter.updateCreditExpire(creditExpire);
        }
    }
}
