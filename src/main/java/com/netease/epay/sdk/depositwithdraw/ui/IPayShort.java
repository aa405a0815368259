/*
 * Short-pay callback: receives response JSON through onPay and exposes its host activity.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public interface IPayShort {
    void onPay(JSONObject resData);

    FragmentActivity getActivity();
}
