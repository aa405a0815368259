/*
 * Runs the SMS step of adding a card while paying. initViews binds the code input, the send button
 * and the top notice, and calls the button's sendSms(false), since the code has already gone out.
 * sendSms resends through send_sign_pay_authcode.htm and refreshes quickPayId and attach.
 * clickDone submits the code with those two values to sign_pay.htm, so they hold the latest send's
 * values at submit time.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付过程中的绑卡并支付 短信确认：验证码确认后签约并付款(sign_pay.htm)
 */
public class AddCardPay3SmsPresenter extends AddCard3SmsBasePresenter {
    TextView tvTopInfo;
    SendSmsButton btnSendSms;

    public AddCardPay3SmsPresenter(PayAddCard3Fragment host) {
        super(host);
    }

    @Override
    public void initViews() {
        etInputSms = (SmsAuthCodeEditText) activity.findViewById(R.id.et_input_sms);
        btnSendSms = (SendSmsButton) activity.findViewById(R.id.btn_send_sms);
        tvTopInfo = (TextView) activity.findViewById(R.id.tv_addcardsms_top_info);
        btnSendSms.setListener(this);
        // 进入本页时验证码已下发
        btnSendSms.sendSms(false);
        // The notice changes only for phones longer than 10 characters; a null or shorter phone
        // keeps the layout's text.
        if (phone != null && phone.length() > 10) {
            LogicUtil.showSmsMobile(tvTopInfo, String.format("验证码已发送至：%s", LogicUtil.formatPhoneNumber(phone)));
        }
    }

    @Override
    public void clickDone(String code) {
        host.trackData("codeInput", "finishButton", "click");
        // bizType is put after addBizType has built the object, so order is the value put last.
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "bizType", "order");
        LogicUtil.jsonPut(params, "authCode", code);
        // These are the values from the latest successful resend, or the base presenter's values
        // if no resend happened.
        LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        LogicUtil.jsonPut(params, "attach", attach);
        // BaseData.payAdditionalInfo as it stands at submit time.
        LogicUtil.jsonPut(params, "payAdditionalInfo", BaseData.payAdditionalInfo);
        HttpClient.startRequest("sign_pay.htm", params, false, activity, new PayCallback<PayingResponse>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // On a failed sign-pay, the button's cool-down is reset using the server's flag
                // for whether the sent code is still in effect, and the typed code is cleared
                // before the usual failure handling runs.
                btnSendSms.resetColdTime(response.flagAuthCodeEffective);
                host.clearInput();
                return super.parseFailureBySelf(activity, response);
            }
        });
    }

    @Override
    public void sendSms() {
        host.trackData("codeInput", "getCodeButton", "click");
        try {
            // The resend body is parsed from reSendSmsJsonString on every call; if that is not
            // valid JSON, nothing is sent and the exception is reported under this code.
            HttpClient.startRequest("send_sign_pay_authcode.htm", new JSONObject(reSendSmsJsonString), false, activity, new NetCallback<AddCardInfo>() {
                @Override
                public void success(FragmentActivity activity, AddCardInfo data) {
                    // An empty quickPayId in the reply keeps the old one, but attach is always
                    // replaced, even with null.
                    if (!TextUtils.isEmpty(data.quickPayId)) {
                        quickPayId = data.quickPayId;
                    }
                    attach = data.attach;
                    // Unlike initViews, this sets the notice without checking the phone's length.
                    tvTopInfo.setText("验证码已发送至手机号：" + LogicUtil.formatPhoneNumber(phone));
                }
            });
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1932_P");
        }
    }

    @Override
    public void onDestroy() {
    }
}
