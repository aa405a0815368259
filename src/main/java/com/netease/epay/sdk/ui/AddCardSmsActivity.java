/*
 * Drives the SMS confirmation step of adding a bank card. It shows a 60-second resend countdown as
 * soon as it opens, requests a new code on demand, and submits the typed code along with the
 * quickPayId, chargeId and attach values. Those three values start from the launching Intent and
 * are overwritten by each successful send-SMS response, so a submission carries the most recent
 * ones. The submit response leads to one of four outcomes, chosen by the payFlow flag and
 * riskType: a password-reset dialog, a success dialog followed by the pay result page, a
 * risk-check dialog, or a failure dialog with a toast. A String event "succ_pay_paying" also opens
 * the pay result page.
 */
package com.netease.epay.sdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.b.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import b.a.a.c_2;
import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.ResourceIds;
import com.netease.epay.sdk.a.ApiConstants;
import com.netease.epay.sdk.a.AppConfig;
import com.netease.epay.sdk.d.ApiResponse;
import com.netease.epay.sdk.d.HttpRequest;
import com.netease.epay.sdk.d.PayResponse;
import com.netease.epay.sdk.d.ResponseCallback;
import com.netease.epay.sdk.e.DelayedTask;
import com.netease.epay.sdk.e.Navigator;
import com.netease.epay.sdk.e.TaskCallback;
import com.netease.epay.sdk.e.ToastUtil;

public class AddCardSmsActivity extends BaseActivity2 implements View.OnClickListener, ResponseCallback {

    AddCardSmsActivity hostActivity;
    private c_2 eventBus;
    private FragmentManager fragmentManager;

    private TextView backView;
    private TextView noSmsView;
    private TextView titleView;
    private TextView topInfoView;
    private EditText smsInput;
    Button sendSmsButton;
    private Button doneButton;

    /**
     * Submission context sent with the auth code; seeded from the Intent in onCreate and replaced
     * by smsCallback whenever a resend succeeds.
     */
    String quickPayId;
    String chargeId;
    String attach;

    private String bankId;
    private String cardNum;
    private String phone;

    /**
     * Identity fields, sent on resend only when cardAccountName is non-empty.
     */
    private String certNo;
    private String cardAccountName;

    /**
     * Credit-card fields, sent on resend only when cvv2 is non-empty.
     */
    private String validDate;
    private String cvv2;

    private boolean fromDiffSignGate;
    /**
     * Latest auth-code submission request, kept so onResponse can publish it to
     * AppConfig.riskRequest when a risk check is triggered; it stays null in mock mode.
     */
    private HttpRequest request;

    /**
     * Counts down 60 s in 1 s ticks. onTick shows whole seconds left by integer division, so 59400
     * ms displays (59), and onFinish restores the enabled white button.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onFinish() {
            sendSmsButton.setEnabled(true);
            sendSmsButton.setTextColor(Color.WHITE);
            sendSmsButton.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendSmsButton.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
        }
    };

    /**
     * Disables resend and greys its text before starting the timer, so a second tap cannot fire
     * another request until onFinish re-enables the button.
     */
    private void startCountdown() {
        sendSmsButton.setEnabled(false);
        sendSmsButton.setTextColor(0xff999999);
        countDownTimer.start();
    }

    /**
     * Disables Done until onResponse re-enables it, which blocks duplicate submissions while a
     * request is in flight. With MOCK_ENABLED a canned response goes straight into onResponse and
     * no server call is made.
     */
    private void submitAuthCode() {
        doneButton.setEnabled(false);
        if (ApiConstants.MOCK_ENABLED) {
            onResponse("{\"operationResp\": \"000000\",\n" +
                    "    \"businessResp\": \"010000\",\n" +
                    "    \"detailMsg\": \"风控需要校验用户信息\",\n" +
                    "    \"challengeType\": [\"sms\",\"certno\"]  }");
        } else {
            request = new HttpRequest(true);
            request.addParam("authCode", smsInput.getText().toString());
            request.addParam("quickPayId", quickPayId);
            request.addParam("chargeId", chargeId);
            request.addParam("attach", attach);
            request.send(ApiConstants.URL_SUBMIT_AUTH, this);
        }
    }

    @Override
    public void onResponse(String str) {
        doneButton.setEnabled(true);
        final PayResponse response = new PayResponse(str);
        // On success the next step depends on AppConfig.payInfo.payFlow. When it is false the
        // reset-password dialog opens; when it is true the success dialog shows for 2 s and then
        // the pay result page opens.
        if (response.isSuccess()) {
            if (!AppConfig.payInfo.payFlow) {
                ResetPasswordFragment.newInstance().show(getSupportFragmentManager(), "epaysdk_addcardsms_resetpwd");

            } else {
                // 展示“支付成功”
                final ResultDialog dialog = ResultDialog.create(31, "");
                dialog.show(fragmentManager, "toast_addcard_pay_succ");
                new DelayedTask(2000, new TaskCallback() {
                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                        Navigator.openPayResult(hostActivity);
                    }
                }).execute();
            }
        } else {
            // A non-empty riskType means a risk check rather than a plain failure. "block" only
            // shows a toast; "generalToken" and "sms" publish the request and open the matching
            // risk dialog; any other value publishes the request but shows nothing.
            if (!TextUtils.isEmpty(response.riskType)) {//触发风控
                if ("block".equals(response.riskType)) {
                    ToastUtil.show(this, "为了您的资金安全，你暂时无法支付本笔订单");
                } else {

                    AppConfig.riskRequest = request;

                    if ("generalToken".equals(response.riskType)) {
                        RiskGeneralFragment.newInstance(true).show(fragmentManager, "epaysdk_frag_addcard_pay_risk_general");
                    } else if ("sms".equals(response.riskType)) {
                        RiskSmsFragment.newInstance("sms,add_card_pay").show(fragmentManager, "epaysdk_frag_addcard_pay_risk");
                    }
                }
            } else {// 展示“支付失败”
                // Plain failure: the failure dialog and the server message appear together, and
                // the dialog is dismissed after 2 s, leaving the user on this screen to retry.
                final ResultDialog dialog = ResultDialog.create(32, "");
                dialog.show(fragmentManager, "toast_addcard_pay_fail");
                ToastUtil.show(hostActivity, response.message);
                new DelayedTask(2000, new TaskCallback() {
                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                    }
                }).execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            this.finish();
        } else if (v == noSmsView) {
            Dialogs.newInstance().show(fragmentManager, "sdk_add_card_no_sms");
        } else if (v == sendSmsButton) {
            // The countdown starts before the request is sent and does not depend on whether the
            // send succeeds.
            startCountdown();
            HttpRequest request = new HttpRequest(true);
            request.addParam("bankId", bankId);
            request.addParam("cardNo", cardNum);
            request.addParam("mobilePhone", phone);
            if (!TextUtils.isEmpty(cardAccountName)) {
                request.addParam("certNo", certNo);
                request.addParam("cardAccountName", cardAccountName);
            }
            if (!TextUtils.isEmpty(cvv2)) {
                request.addParam("validDate", validDate);
                request.addParam("cvv2", cvv2);
            }
            request.send(ApiConstants.URL_SEND_SMS, smsCallback);
        } else if (v == doneButton) {
            submitAuthCode();
        }
    }

    /**
     * Handles send-SMS results. On failure it only shows the message and keeps the previous ids;
     * on success it replaces the three submission values that submitAuthCode sends.
     */
    private ResponseCallback smsCallback = new ResponseCallback() {
        @Override
        public void onResponse(String str) {
            ApiResponse response = new ApiResponse(str);
            if (!response.isSuccess()) {
                ToastUtil.show(hostActivity, response.message);
            } else {
                quickPayId = response.quickPayId;
                chargeId = response.chargeId;
                attach = response.attach;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.epaysdk_actv_addcard_sms);
        // Lets the anonymous callbacks reach this activity for toasts and navigation.
        hostActivity = this;
        fragmentManager = getSupportFragmentManager();
        eventBus = c_2.a();
        eventBus.a(this);

        Intent intent = getIntent();
        bankId = intent.getStringExtra("epaysdk_it_addcard_bankId");
        cardNum = intent.getStringExtra("epaysdk_it_addcard_cardNum");

        phone = intent.getStringExtra("epaysdk_it_addcard_phone");

        certNo = intent.getStringExtra("epaysdk_it_addcard_certNum");
        cardAccountName = intent.getStringExtra("epaysdk_it_addcard_name");

        validDate = intent.getStringExtra("epaysdk_it_addcard_creditExpire");
        cvv2 = intent.getStringExtra("epaysdk_it_addcard_creditCvv2");

        // Initial submission values, used if the user submits without requesting a new code.
        quickPayId = intent.getStringExtra("epaysdk_it_addcard_quickPayId");
        chargeId = intent.getStringExtra("epaysdk_it_addcard_chargeId");
        attach = intent.getStringExtra("epaysdk_it_addcard_attach");

        fromDiffSignGate = intent.getBooleanExtra("epaysdk_it_addcard_from_diff_sign_gate", false);

        topInfoView = (TextView) findViewById(ResourceIds.tv_addcardsms_top_info);
        smsInput = (EditText) findViewById(ResourceIds.et_addcardsms_input_sms);
        sendSmsButton = (Button) findViewById(ResourceIds.btn_addcardsms_sendsms_c);
        sendSmsButton.setOnClickListener(this);
        doneButton = (Button) findViewById(ResourceIds.btn_addcardsms_done_c);
        doneButton.setOnClickListener(this);
        noSmsView = (TextView) findViewById(ResourceIds.tv_addcardsms_no_sms_info_c);
        noSmsView.setOnClickListener(this);
        backView = (TextView) findViewById(ResourceIds.tv_titlebar_back_c);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(ResourceIds.tv_titlebar_title);

        smsInput.setHint(Html.fromHtml("<small>短信验证码</small>"));
        topInfoView.setText("绑定银行卡需要短信确认， 验证码已发送至手机号：" + phone);

        // Only the diff-sign-gate entry changes the title; otherwise the layout's own title text
        // stays.
        if (fromDiffSignGate) {
            titleView.setText("输入短信验证码");
        }

        // Starts the countdown at once, matching the top text that says a code was already sent.
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the call made on the same object with this activity in onCreate.
        eventBus.b(this);
    }

    /**
     * Opens the pay result page when the String event "succ_pay_paying" arrives; any other value
     * is ignored.
     */
    public void onEvent(String type) {
        if ("succ_pay_paying".equals(type)) {
            Navigator.openPayResult(this);
        }
    }
}
