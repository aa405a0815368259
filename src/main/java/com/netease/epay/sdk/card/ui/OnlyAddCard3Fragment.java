/*
 * Runs the SMS-code step of card binding. The bizMode argument chooses between an add-card SMS
 * presenter and a forgot-password SMS presenter. The presenter reads its extra data from the
 * arguments in onCreate, before any view exists, and fills the views in onViewCreated. Confirm
 * clicks and tracking go through the same presenter. Tracking events are sent under
 * "cardBind"/"codeInput" with the presenter's bank id and quick-pay id added.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.AddCard3SmsBasePresenter;
import com.netease.epay.sdk.card.presenter.ForgetPwdHasCards3SmsPresenter;
import com.netease.epay.sdk.card.presenter.OnlyAddCard3SmsPresenter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.HashMap;
import java.util.Map;

public class OnlyAddCard3Fragment extends AddCard3Fragment {

    /**
     * Null until onCreate matches a known mode; it stays null when the mode is unknown, which is
     * why later methods check it.
     */
    private AddCard3SmsBasePresenter presenter = null;
    private AddCardConfig config;

    /**
     * Every value is stored in the fragment arguments. bizMode decides which presenter onCreate
     * builds, and the rest is read from the same arguments later.
     */
    public static OnlyAddCard3Fragment newInstance(int bizMode, String bankId, String bankCardNum, String mobilePhone,
                                                   String certNum, String accountName, String creditExpire, String cvv2, String quickPayId,
                                                   String smsAttach, String chargeId, boolean mustSetPwd, String fpPhoneType, String fpQuickpayId) {
        Bundle args = new Bundle();
        args.putInt("AddCard3SmsActivity_biz_mode", bizMode);
        args.putString("addcard_bank_id", bankId);// 银行id
        args.putString("addcard_card_number", bankCardNum);// 卡号
        args.putString("addcard_phone", mobilePhone);// 手机号
        args.putString("forget_pwdsms_certNum", certNum);// 身份证号
        args.putString("addcard_account_name", accountName);// 姓名
        args.putString("addcard_creditExpire", creditExpire);// 信用卡有效期
        args.putString("addcard_cvv2", cvv2);// 信用卡安全码

        //一键绑卡字段
        args.putString("addcard_quickPayId", quickPayId);//一键绑卡种子标识
        args.putString("addcard_sms_attach", smsAttach);//急速版短信跳转协议

        args.putString("addcard_chargeId", chargeId);
        args.putBoolean("addcardsms_must_set_pwd", mustSetPwd);
        args.putString("prefill_mobile_phonetype", fpPhoneType);
        args.putString("prefill_mobile_quickpayid", fpQuickpayId);
        OnlyAddCard3Fragment fragment = new OnlyAddCard3Fragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void clickDone(String smsCode) {
        if (presenter != null) {
            presenter.clickDone(smsCode);
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0406_P", "OnlyAddCard3Fragment presenter is null");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing mode reads as 0 and falls into the default error branch.
        int mode = arguments.getInt("AddCard3SmsActivity_biz_mode", 0);
        switch (mode) {
            case 2: {
                presenter = new OnlyAddCard3SmsPresenter(this);
                break;
            }
            case 3: {
                presenter = new ForgetPwdHasCards3SmsPresenter(this);
                break;
            }
            default: {
                ToastUtil.show(getActivity(), "出错了");
                ExceptionUtil.uploadSentry("EP0405_P", "OnlyAddCard3Fragment mode is error");
                // The early return skips the config lookup, the presenter's data load and the
                // enter event, so presenter remains null.
                getActivity().finish();
                return;
            }
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof ICardConfigMade) {
            config = ((ICardConfigMade) activity).getConfig();
        }
        // The presenter loads its data from the same arguments before any view exists; its views
        // are filled later in onViewCreated.
        presenter.getExDatasBeforeView(arguments);
        // The entry event is logged once per creation, after the presenter exists, so it carries
        // bankId and quickPayId.
        trackData(null, null, "enter");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This guard covers the unknown-mode case: views are left unfilled and the problem is
        // reported under EP0407.
        if (presenter == null) {
            ExceptionUtil.uploadSentry("EP0407", "OnlyAddCard3Fragment presenter is null");
            return;
        }
        presenter.initViews();
    }


    @Override
    public void trackData(String page, String action, String status, Map<String, String> targetParams) {
        if (targetParams == null) {
            targetParams = new HashMap<>();
        }
        // bankId and quickPayId are read from the presenter's fields and are left out entirely
        // while there is no presenter.
        if (presenter != null) {
            targetParams.put("bankId", presenter.bankId);
            targetParams.put("quickPayId", presenter.quickPayId);
        }
        // The real-name flag and business types are added to every event, overwriting any
        // same-named keys passed in.
        targetParams.put("isRealName", String.valueOf(BaseData.isRealName()));
        AddOrVerifyCardController.appendAppBizType(targetParams);
        targetParams.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", page, action, status, targetParams);
    }
}
