/*
 * Payment page for the case where no further verification is needed. It reuses the ebank layout
 * with the pay button relabelled, and paying sends a request with challengeType none and bizType
 * order through the host PayingActivity.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * 无需验证的支付界面
 */
public class PayValidateFreeFragment extends PayFragment implements IPayDialogFragment {
    public static PayValidateFreeFragment getInstance() {
        return new PayValidateFreeFragment();
    }

    @Override
    void pay() {
        // The parent's pay step runs before the request is built, and the cast below assumes the
        // host is a PayingActivity.
        super.pay();
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "challengeType", "none");
        LogicUtil.jsonPut(params, "bizType", "order");
        ((PayingActivity) getActivity()).sendPayRequest(params);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View body = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = 6;
        initView(body);
        // initView may leave btnPay unset, so the label changes only when the button exists.
        if (null != btnPay) {
            btnPay.setText("已完成验证，直接支付");
        }
        return new MockDialogFragmentLayout(getActivity(), body);
    }
}
