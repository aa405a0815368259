/*
 * Drives the SMS confirmation step when a bank card is added during payment. It fetches the views
 * and starts the send button, then sends the entered code with quickPayId and attach to sign.htm.
 * An AddCardMustSetPwdPresenter created in getExDatasBeforeView decides whether a password must be
 * set first. Its addCardNextStep override calls addCardPay, so the sign request goes out either
 * straight from clickDone or after that password step. The SMS resend callback refreshes
 * quickPayId and attach, which later sign requests use, and both callbacks route failures to
 * guardian consent, activity redirects or a countdown reset.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.ui.GuardianConsentFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付过程中的绑卡 短信确认
 */
public class PayOnlyAddCard3SmsPresenter extends AddCard3SmsBasePresenter {
    public PayOnlyAddCard3SmsPresenter(PayAddCard3Fragment host) {
        super(host);
    }

    /**
     * Created in getExDatasBeforeView; clickDone uses it without a null check, so that method must
     * have run before the user can submit a code.
     */
    private AddCardMustSetPwdPresenter mustSetPwdPresenter;

    @Override
    public void getExDatasBeforeView(Bundle savedInstanceState) {
        super.getExDatasBeforeView(savedInstanceState);
        // The override chains addCardNextStep to addCardPay, so once the password presenter
        // finishes its own step the sign request is sent with the stored authCode.
        mustSetPwdPresenter = new AddCardMustSetPwdPresenter() {
            @Override
            protected void addCardNextStep() {
                super.addCardNextStep();
                addCardPay();
            }
        };
    }

    TextView tvTopInfo;
    SendSmsButton btnSendSms;

    /**
     * Set in clickDone and read by addCardPay, which may run only after the password step rather
     * than immediately.
     */
    private String authCode;
    /**
     * Holds the last successful sign response, assigned in signCardCallback.success; addCardPay's
     * local variable of the same name shadows it.
     */
    private SignCardData data;

    @Override
    public void initViews() {
        etInputSms = (SmsAuthCodeEditText) activity.findViewById(R.id.et_input_sms);
        btnSendSms = (SendSmsButton) activity.findViewById(R.id.btn_send_sms);
        tvTopInfo = (TextView) activity.findViewById(R.id.tv_addcardsms_top_info);
        btnSendSms.setListener(this);
        btnSendSms.sendSms(false);
        // The hint is shown only when the phone has more than 10 characters, for example an
        // 11-digit mobile number; a null or shorter value leaves the top text as it is.
        if (phone != null && phone.length() > 10) {
            String hint = String.format("验证码已发送至：%s", LogicUtil.formatPhoneNumber(phone));
            LogicUtil.showSmsMobile(tvTopInfo, hint);
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before getExDatasBeforeView has created the presenter.
        if (null != mustSetPwdPresenter) {
            mustSetPwdPresenter.clearData();
        }
    }

    //进行支付加卡请求
    private void addCardPay() {
        // The body starts from JsonBuilder's biz type, then bizType is overwritten with order and
        // the code is added along with quickPayId and attach, both possibly refreshed by
        // smsCallback after a resend.
        JSONObject data = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(data, "bizType", "order");
        LogicUtil.jsonPut(data, "authCode", authCode);
        LogicUtil.jsonPut(data, "quickPayId", quickPayId);
        LogicUtil.jsonPut(data, "attach", attach);
        HttpClient.startRequest("sign.htm", data, false, activity, signCardCallback);
    }

    @Override
    public void clickDone(String text) {
        host.trackData("codeInput", "finishButton", "click");
        authCode = text;
        // A false result means no password has to be set, so the card is signed at once; otherwise
        // the sign request comes later through the overridden addCardNextStep.
        if (!mustSetPwdPresenter.preSignPayCard(activity)) {//如果不必要设置密码则直接加卡
            addCardPay();
        }
    }


    @Override
    public void sendSms() {
        host.trackData("codeInput", "getCodeButton", "click");
        try {
            // reSendSmsJsonString holds the request body as text; if it cannot be parsed, the
            // exception is reported under EP1932_P and no request is sent.
            JSONObject data = new JSONObject(reSendSmsJsonString);
            HttpClient.startRequest("send_sign_authcode.htm", data, false, activity, smsCallback);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP1932_P");
        }
    }

    /**
     * Handles the sign.htm result: failures are tracked and sorted into special cases, and success
     * broadcasts the new card and hands over to the password presenter.
     */
    private NetCallback<SignCardData> signCardCallback = new NetCallback<SignCardData>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            // Every failure is tracked before any branching, tagged with clientRequestId so the
            // event can be matched to its request.
            Map<String, String> loadingCustomData = new HashMap<>();
            loadingCustomData.put("result", "FAILED");
            loadingCustomData.put("errorSource", "after");
            loadingCustomData.put("errorCode", response.retcode);
            loadingCustomData.put("errorMsg", response.retdesc);
            loadingCustomData.put("frid", clientRequestId);
            host.trackData("codeInput", "finishButton", "callResult", loadingCustomData);

            // For retcode 069190 a guardian consent dialog is shown whose callback resends the
            // SMS, and true is returned without resetting the countdown or clearing the input.
            if ("069190".equals(response.retcode)) {
                GuardianConsentFragment.show(activity, response.retdesc, "normalBind", () -> sendSms());
                return true;
            } else {
                // Codes that a RedirectHandler activity recognizes are passed to it, which also
                // skips the reset below.
                if (activity instanceof RedirectHandler && ((RedirectHandler) activity).isRedirectOccur(response.retcode)) {
                    ((RedirectHandler) activity).handleRedirect(response.retcode, response.retdesc);
                    return true;
                }
            }
            // In every other case the countdown is reset according to flagAuthCodeEffective and
            // the input is cleared before the base decision is returned.
            btnSendSms.resetColdTime(response.flagAuthCodeEffective);
            host.clearInput();
            return super.parseFailureBySelf(response);
        }

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
            //进行短信验证码或者绑卡失败的特殊处理
            if (AddCardLogic.isAuthCodeInvalid(response.retcode)) {
                DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", response.retcode, response.retdesc);

                TwoButtonMessageFragment
                        .getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                            @Override
                            public String getMsg() {
                                return response.retdesc;
                            }

                            @Override
                            public String getRight() {
                                return activity.getString(R.string.epaysdk_reacquire);
                            }

                            @Override
                            public void leftClick() {
                                DATrackUtil.trackSuggestActionOccur("close", response.retcode, response.retdesc);

                                JumpUtil.go2Activity(activity, CardPayActivity.class, null);
                                activity.finish();
                            }

                            @Override
                            public void rightClick() {
                                DATrackUtil.trackSuggestActionOccur("reFetchAuthCode", response.retcode, response.retdesc);
                                PayOnlyAddCard3SmsPresenter.this.sendSms();
                            }
                        })
                        .show(activity.getSupportFragmentManager(), TwoButtonMessageFragment.class
                                .getSimpleName());
            } else {
                super.onUnhandledFail(activity, response);
            }
        }

        @Override
        public void success(FragmentActivity activity, SignCardData respData) {
            Map<String, String> loadingCustomData = new HashMap<>();
            loadingCustomData.put("result", "SUCCESS");
            loadingCustomData.put("frid", clientRequestId);
            host.trackData("codeInput", "finishButton", "callResult", loadingCustomData);

            // A card in the response is announced by a local broadcast that carries its quick-pay
            // id; the password presenter then gets the same response so it can try setting a
            // password.
            data = respData;
            if (data.cardInfo != null) {
                Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
                intent.putExtra("quickPayId", data.cardInfo.getBankQuickPayId());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
            if (mustSetPwdPresenter != null) {
                mustSetPwdPresenter.justTrySetPassword(activity, respData);
            }
        }
    };

    /**
     * Handles send_sign_authcode.htm responses, triggered both by the send button and by the retry
     * paths of the sign callback.
     */
    private NetCallback<AddCardInfo> smsCallback = new NetCallback<AddCardInfo>() {

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            if ("069190".equals(response.retcode)) {
                GuardianConsentFragment.show(activity, response.retdesc, "normalBind", () -> sendSms());
                return true;
            } else {
                if (activity instanceof RedirectHandler && ((RedirectHandler) activity).isRedirectOccur(response.retcode)) {
                    ((RedirectHandler) activity).handleRedirect(response.retcode, response.retdesc);
                    return true;
                }
            }
            // Any other failure replaces the top text, toasts retdesc and resets the countdown,
            // and this branch always returns true.
            tvTopInfo.setText("绑定银行卡需要短信确认");
            ToastUtil.show(activity, response.retdesc);
            btnSendSms.resetColdTime();
            return true;
        }

        @Override
        public void success(FragmentActivity activity, AddCardInfo data) {
            // An empty quickPayId keeps the previous value, but attach is always replaced, so the
            // next sign request carries whatever this response returned.
            if (!TextUtils.isEmpty(data.quickPayId)) //更新quickPayId
                quickPayId = data.quickPayId;
            attach = data.attach;
            tvTopInfo.setText("验证码已发送至手机号：" + LogicUtil.formatPhoneNumber(phone));
            etInputSms.setText("");
        }
    };
}
