/*
 * Holds the card details for the SMS step in public fields, which getExDatasBeforeView fills from
 * the fragment's arguments. It must run before initViews and any resend, since both read those
 * fields. sendSms requests a new code and replaces quickPayId and attach with the server's new
 * pair, which subclasses then send with the code in clickDone. The host fragment and its activity
 * are captured once, at construction.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AddCardInfo;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SMS step of the add-card flow: it keeps the card's details from the steps before, sends the
 * code again on request, and each flow submits the code its own way.
 */
public abstract class AddCard3SmsBasePresenter implements SendSmsButton.ISendSmsListener {
    protected OnlyAddCard3Fragment host;
    protected SdkActivity activity;
    public String bankId;
    public String cardNum;
    public String phone;
    public String certNum;
    public String accountName;
    public String creditExpire;
    public String cvv2;
    public String quickPayId;
    public String attach;
    public String chargeId;
    public boolean mustSetPwd;
    public String prefillPhoneType;
    public String prefillQuickPayId;

    protected AddCard3SmsBasePresenter(OnlyAddCard3Fragment host) {
        this.host = host;
        // The host must already be attached: a detached fragment gives a null activity, and a host
        // activity that is not an SdkActivity fails the cast.
        this.activity = (SdkActivity) host.getActivity();
    }

    public void getExDatasBeforeView(Bundle bundle) {
        // Without arguments, every field stays null and mustSetPwd stays false, so later requests
        // carry null details.
        if (bundle == null) {
            return;
        }
        bankId = bundle.getString("addcard_bank_id");
        cardNum = bundle.getString("addcard_card_number");
        phone = bundle.getString("addcard_phone");
        // The cert number is read under a forget_pwdsms key, unlike the addcard_ keys around it;
        // the step that writes the bundle must use this same key.
        certNum = bundle.getString("forget_pwdsms_certNum");
        accountName = bundle.getString("addcard_account_name");
        creditExpire = bundle.getString("addcard_creditExpire");
        cvv2 = bundle.getString("addcard_cvv2");
        quickPayId = bundle.getString("addcard_quickPayId");
        attach = bundle.getString("addcard_sms_attach");
        chargeId = bundle.getString("addcard_chargeId");
        // A missing key reads as false, so the password step is skipped unless the earlier step
        // set it.
        mustSetPwd = bundle.getBoolean("addcardsms_must_set_pwd");
        prefillPhoneType = bundle.getString("prefill_mobile_phonetype");
        prefillQuickPayId = bundle.getString("prefill_mobile_quickpayid");
    }

    /**
     * The code was sent when the step opened: the button starts its wait, and the phone shows.
     */
    public void initViews() {
        View root = host.getView();
        // The view is null before it is created or after it is destroyed; the step then sets up
        // neither the button nor the text.
        if (root == null) {
            return;
        }
        SendSmsButton btnSendSms = root.findViewById(R.id.btn_send_sms);
        if (btnSendSms != null) {
            btnSendSms.setListener(this);
            btnSendSms.sendSms(false);
        }
        TextView tvTopInfo = root.findViewById(R.id.tv_addcardsms_top_info);
        // Only a phone longer than 10 characters is shown, such as an 11-digit mobile. A null or
        // shorter phone leaves the text as the layout set it.
        if (tvTopInfo != null && phone != null && phone.length() > 10) {
            LogicUtil.showSmsMobile(tvTopInfo, String.format("验证码已发送至：%s", LogicUtil.formatPhoneNumber(phone)));
        }
    }

    /**
     * Sends the code again, with the card's details as the first request had them.
     */
    @Override
    public void sendSms() {
        // This resend and the subclasses' sign requests both start from getJsonForCard, so they
        // share its base fields.
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();
        Map<String, String> signParams = new HashMap<>();
        signParams.put("cardNo", cardNum);
        signParams.put("mobilePhone", phone);
        signParams.put("cardAccountName", accountName);
        signParams.put("certNo", certNum);
        // Expiry and CVV2 are added only when an expiry was captured. When one was captured, cvv2
        // is put even if it is empty.
        if (!TextUtils.isEmpty(creditExpire)) {
            signParams.put("validDate", creditExpire);
            signParams.put("cvv2", cvv2);
        }
        LogicUtil.encryptSignParams(json, signParams);
        LogicUtil.jsonPut(json, "bankId", bankId);
        LogicUtil.jsonPut(json, "phoneType", prefillPhoneType);
        LogicUtil.jsonPut(json, "prefillQuickPayId", prefillQuickPayId);
        HttpClient.startRequest("send_sign_authcode.htm", json, false, activity, new NetCallback<AddCardInfo>() {
            @Override
            public void success(FragmentActivity fragmentActivity, AddCardInfo info) {
                // The new pair replaces the old one because clickDone sends quickPayId and attach
                // with the code. A null info keeps the previous pair.
                if (info != null) {
                    quickPayId = info.quickPayId;
                    attach = info.attach;
                }
            }
        });
    }

    /**
     * Receives the code the user typed; each subclass builds its own request from the fields
     * above.
     */
    public abstract void clickDone(String code);
}
