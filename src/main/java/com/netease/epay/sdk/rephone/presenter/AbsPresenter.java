/*
 * Base for each phone-change step. A subclass checks its inputs in validateParam, packs them in
 * extractParam, and sends them through httpRequest against the page it holds. Every call shares
 * the activity field. release sets it to null, so any call made after release finds no page.
 */
package com.netease.epay.sdk.rephone.presenter;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ui.AbsChangePhoneActivity;

import org.json.JSONObject;

/**
 * A step of changing the protected phone for its page (made by the page from its generic argument):
 * checks the step's values, builds the request and sends it for the page.
 */
public abstract class AbsPresenter<A extends AbsChangePhoneActivity> {
    A activity;

    public AbsPresenter(A activity) {
        this.activity = activity;
    }

    abstract boolean validateParam(String... param);

    /**
     * The default payload is the bare JsonBuilder object with no step values; steps that send
     * fields override this.
     */
    JSONObject extractParam(String... param) {
        return new JsonBuilder().build();
    }

    public abstract void startOperation(String... param);

    void httpRequest(String url, JSONObject json, NetCallback callback) {
        // Always runs the request on the held page with the flag set to false, so a call after
        // release passes null here.
        HttpClient.startRequest(url, json, false, activity, callback);
    }

    /**
     * Sends an SMS code to the phone.
     */
    public void sendSms(String phone, NetCallback callback) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "phoneNo", phone);
        // The phone goes to send_phone_auth_code.htm as given; nothing checks it here.
        httpRequest("send_phone_auth_code.htm", json, callback);
    }

    void toastResponse(NewBaseResponse response) {
        // Shows the server's retdesc text as a toast on the held page.
        ToastUtil.show(activity, response.retdesc);
    }

    public void release() {
        activity = null;
    }
}
