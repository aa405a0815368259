/*
 * Runs the SMS challenge for RiskSmsFragment. sendSms asks for a code for the fragment's risk
 * type, and the callback stores chargeId and attach from the reply. verifySms packs the typed code
 * with those two values and hands them to the fragment to send. verifySms relies on an earlier
 * successful send; until one succeeds, chargeId and attach are still null.
 */
package com.netease.epay.sdk.risk.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

import org.json.JSONObject;

/**
 * Sends the risk challenge's SMS code and hands the entered code on as the challenge's answer.
 */
public class EpayRiskSmsPresenter {
    protected RiskSmsFragment frag;
    protected String chargeId;
    protected String attach;

    /**
     * One callback serves every resend. Each successful reply overwrites chargeId and attach, so
     * the values from the latest code are the ones sent with the answer.
     */
    protected NetCallback<SmsCode> smsCallback = new NetCallback<SmsCode>() {
        @Override
        public void success(FragmentActivity activity, SmsCode result) {
            // A null result still counts as sent, but the values from any earlier send are kept.
            if (result != null) {
                chargeId = result.chargeId;
                attach = result.attach;
            }
            frag.onSmsSent(true);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            frag.onSmsSent(false);
            // The fragment is told the send failed before false is returned.
            return false;
        }
    };

    public EpayRiskSmsPresenter(RiskSmsFragment frag) {
        this.frag = frag;
    }

    public void sendSms() {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "businessType", "risk");
        LogicUtil.jsonPut(params, "challengeType", frag.getRiskType());
        HttpClient.startRequest("send_auth_code.htm", params, false, frag.getActivity(), smsCallback);
    }

    public void verifySms(String smsCode) {
        JSONObject params = new JSONObject();
        JSONObject challengeInfo = new JSONObject();
        // The code is keyed by the risk type itself. For example, type sms_mobile_vvc with code
        // 123456 gives challengeInfo {"sms_mobile_vvc":"123456"}.
        LogicUtil.jsonPut(challengeInfo, frag.getRiskType(), smsCode);
        LogicUtil.jsonPut(params, "challengeInfo", challengeInfo);
        // chargeId and attach come from the last successful send, and are null if none has
        // succeeded.
        LogicUtil.jsonPut(params, "chargeId", chargeId);
        LogicUtil.jsonPut(params, "attach", attach);
        // No request is made here; the fragment's onVerifyRisk carries the answer on.
        frag.onVerifyRisk(params);
    }
}
