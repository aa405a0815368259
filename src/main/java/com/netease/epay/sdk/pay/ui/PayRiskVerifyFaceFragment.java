/*
 * Face-liveness payment page built on PayFragment. It inflates the ebank layout wrapped in a mock
 * dialog layout, and labels the pay button and protocol text by whether password-free opening was
 * selected. On pay it builds a risk response by hand from the current verify policy and routes it
 * to the "risk" controller. On success it reports the face-recognition verification as finished to
 * PayingActivity.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.RiskVerify;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * 活体验证-支付页
 */
public class PayRiskVerifyFaceFragment extends PayFragment implements IPayDialogFragment {

    public static PayRiskVerifyFaceFragment getInstance() {
        return new PayRiskVerifyFaceFragment();
    }


    @Override
    void pay() {
        // The base pay logic runs before the face verification is launched.
        super.pay();

        BaseVerifyPolicy baseVerifyPolicy = PayData.getNowVerifyPolicy();
        if (baseVerifyPolicy != null && baseVerifyPolicy.baseItemRelateInfo != null) {
            // The hand-built response carries only the face-detect URL and message from the
            // policy, and fromBaseVerify marks where it came from.
            NewBaseResponse newBaseResponse = new NewBaseResponse();
            newBaseResponse.riskType = new RiskChallengeType();
            newBaseResponse.riskType.riskVerify = new RiskVerify();
            BaseVerifyPolicy.VerifyItemRelateInfo riskInfo = baseVerifyPolicy.baseItemRelateInfo;
            newBaseResponse.riskType.riskVerify.riskVerifyFaceDetectUrl = riskInfo.riskVerifyFaceDetectUrl;
            newBaseResponse.riskType.riskVerify.riskVerifyFaceDetectMsg = riskInfo.riskVerifyFaceDetectMsg;
            newBaseResponse.riskType.fromBaseVerify = true;
            JSONObject op = new JsonBuilder().build();
            op = ControllerJsonBuilder.getRiskJson(op, newBaseResponse, null);
            ControllerRouter.route("risk", getActivity(), op, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    // A failed or cancelled result is ignored here, so the page stays as it is.
                    if (result.isSuccess) {
                        if (getActivity() instanceof PayingActivity) {
                            PayingActivity activity = (PayingActivity) getActivity();
                            activity.finishCurrentVerify("RISK_VERIFY_FACE_RECOGNITION", null);
                        }
                    }
                }
            });
        } else {
            // Without a policy or its related info, the error is only reported and no verification
            // starts.
            ExceptionUtil.uploadSentry("EP1985", "baseVerifyPolicy is null");
        }

    }

    @Override
    protected void refreshPayBtn(View view) {

        PayController payController = (PayController) ControllerRouter.getController("pay");
        // When password-free opening was selected, the button text includes agreeing to the
        // protocol and the protocol line is shown; otherwise the protocol line is hidden.
        if (payController != null && payController.selectedOpenPasswordFreeButton) {
            if (btnPay != null) {
                btnPay.setText("同意协议并刷脸支付");
            }
            view.findViewById(R.id.tv_protocol).setVisibility(View.VISIBLE);
        } else {
            if (btnPay != null) {
                btnPay.setText("刷脸支付");
            }
            view.findViewById(R.id.tv_protocol).setVisibility(View.GONE);
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = 8;
        initView(view);
        // The inflated view is returned wrapped so that this fragment is presented as a
        // dialog-style layout.
        return new MockDialogFragmentLayout(getActivity(), view);
    }
}
