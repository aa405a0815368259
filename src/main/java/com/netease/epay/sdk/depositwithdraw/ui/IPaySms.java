/*
 * SMS pay-step contract: receives response JSON, resolves strings, exposes its activity, and
 * drives the send-SMS button and its view setup.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

/**
 * Send sms 
 */
public interface IPaySms {
    void onPay(JSONObject resData);

    String getString(int id);

    FragmentActivity getActivity();

    void setIsBankSend(boolean b);

    void clickSendSmsButton();

    void initSendSmsView(boolean fastSms, CharSequence caption);
}
