/*
 * Holds the add-card SMS step's data and reads it from a Bundle and writes it back under the same
 * keys, so the values survive the fragment being recreated. Subclasses supply view setup, code
 * submission and teardown, and it listens for send-SMS button callbacks.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;

public abstract class AddCard3SmsBasePresenter implements SendSmsButton.ISendSmsListener {
    PayAddCard3Fragment host;
    public String phone;
    public String quickPayId;
    public String chargeId;
    public String attach;
    public AddCardInfoPay.Amount payOrderAmount;
    public String reSendSmsJsonString;
    public String bankId;

    SmsAuthCodeEditText etInputSms;
    SdkActivity activity;

    /**
     * The host must already be attached to an SdkActivity, or the cast fails or stores null.
     */
    protected AddCard3SmsBasePresenter(PayAddCard3Fragment host) {
        this.host = host;
        this.activity = (SdkActivity) host.getActivity();
    }

    public void getExDatasBeforeView(Bundle bundle) {
        // A null bundle leaves every field as it was; a missing key sets that field to null.
        if (bundle == null) {
            return;
        }
        phone = bundle.getString("addcard_phone");
        quickPayId = bundle.getString("addcard_quickPayId");
        chargeId = bundle.getString("addcard_chargeId");
        attach = bundle.getString("addcard_sms_attach");
        payOrderAmount = bundle.getParcelable("pay_order_amount");
        reSendSmsJsonString = bundle.getString("reSendSmsJsonString");
        bankId = bundle.getString("addcard_bank_id");
    }

    public String getPhone() {
        return phone;
    }

    /**
     * These keys must match the ones read in getExDatasBeforeView, or restored values come back
     * null.
     */
    public void saveExData(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putString("addcard_phone", phone);
        outState.putString("addcard_quickPayId", quickPayId);
        outState.putString("addcard_chargeId", chargeId);
        outState.putString("addcard_sms_attach", attach);
        outState.putParcelable("pay_order_amount", payOrderAmount);
        outState.putString("reSendSmsJsonString", reSendSmsJsonString);
        outState.putString("addcard_bank_id", bankId);

    }

    public abstract void initViews();

    /**
     * Events are ignored unless a subclass overrides this.
     */
    public void deal(BaseEvent event) {
    }

    public abstract void clickDone(String code);

    public abstract void onDestroy();
}
