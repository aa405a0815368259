/*
 * Collects an SMS verification code for a certificate-management flow and tells the caller it
 * passed by finishing with RESULT_OK. onCreateSdkActivity inflates the layout and runs initView,
 * which reads the masked phone and business type from the launching intent and wires up the title
 * bar, the code field and the send button. A send-button trigger goes through sendSms to
 * send_auth_code.htm, and a completed code goes through clickDone to validate_auth_code.htm; both
 * requests carry the same businessType. Each step also emits a tracking event under the same
 * category and page names.
 */
package com.netease.epay.sdk.rsa.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rsa.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SMSVerificationActivity extends SdkActivity {

    private TextView tvInfo;
    private SmsAuthCodeEditText etInputSms;

    /**
     * Filled from an intent extra in initView; if the extra is absent it stays null, and
     * String.format then renders it as the text "null" in the info line.
     */
    private String bindMobile;// 这是显示给用户的
    private String businessType;

    private void initView() {
        // The intent or its extras may be missing, and then both bindMobile and businessType stay
        // null for every later request.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                bindMobile = extras.getString("IdentityVerificationActivity_bindMobile");
                businessType = extras.getString("IdentityVerificationActivity_businessType");
            }
        }

        ActivityTitleBar atb = findViewById(R.id.atb);
        atb.setRightIconClickListener(view -> showNoSmsFragment(view));

        tvInfo = (TextView) findViewById(R.id.tv_addcardsms_top_info);
        // The info line starts in the already-sent wording, and sendSms switches it to the pending
        // wording until its request succeeds.
        updateInfo(true);

        etInputSms = (SmsAuthCodeEditText) findViewById(R.id.et_input_sms);
        etInputSms.requestFocus();
        etInputSms.setOnTextInputListener(new SmsAuthCodeEditText.OnTextInputListener() {
            @Override
            public void onTextInputChanged(String codes, int selectionIndex) {

            }

            @Override
            public void onTextInputCompleted(String codes) {
                // Validation starts as soon as the widget reports a completed code, without a
                // separate confirm step.
                clickDone(codes);
            }
        });
        forceShowKeyboard(etInputSms);

        SendSmsButton btn = findViewById(R.id.btn_send_sms);
        btn.sendSms(false);
        btn.setListener(new SendSmsButton.ISendSmsListener() {
            @Override
            public void sendSms() {
                SMSVerificationActivity.this.sendSms();
            }
        });
    }

    private void showKeyboard(){
        forceShowKeyboard(etInputSms);
    }

    private void showNoSmsFragment(View view) {
        NoSmsFragment fragment = NoSmsFragment.getInstance(1, bindMobile);
        fragment.show(getSupportFragmentManager(),"noSmsFragment");
        // After the no-SMS dialog, its callback forces the keyboard back onto the code field.
        fragment.setCallback(this::showKeyboard);
    }

    private void sendSms() {
        // The pending wording goes up first, and only the success callback restores the sent
        // wording, so a failed request leaves the line saying the code will be sent.
        updateInfo(false);

        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "businessType", businessType);
        HttpClient.startRequest("send_auth_code.htm", params, false, this, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity host, Object response) {
                updateInfo(true);
            }
        });

        DATrackUtil.trackEvent("getVerificationCodeButtonClicked", "certificateManage", "PcodeVerify", null);
    }

    private void updateInfo(boolean beenSent) {
        if (beenSent) {
            LogicUtil.showSmsMobile(tvInfo, String.format("验证码已发送至：%s", bindMobile));
        } else {
            LogicUtil.showSmsMobile(tvInfo, String.format("验证码将发送至：%s", bindMobile));
        }
    }

    /**
     * Rejects null, empty or short input with a toast before any network call; for example, five
     * digits stop here, while six go on to validation.
     */
    protected void clickDone(String codes) {
        if (TextUtils.isEmpty(codes) || codes.length() < 6) {// 不满6位
            ToastUtil.show(this, getString(R.string.epaysdk_input_sms_code));
            return;
        }
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "businessType", businessType);
        // The value sent is the field's current text, read at this point, not the codes argument.
        LogicUtil.jsonPut(params, "validContent", etInputSms.getText().toString());
        HttpClient.startRequest("validate_auth_code.htm", params, false, this, new NetCallback<Object>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                HashMap<String, String> dParams = new HashMap<>();
                dParams.put("result", "fail");
                dParams.put("resultdesc", response != null ? response.retdesc : "");
                DATrackUtil.trackEvent("confirmClick", "certificateManage", "PcodeVerify", dParams);

                // A null response is still tracked, with an empty description, but the send button
                // is reset only when there is a response to read flagAuthCodeEffective from.
                if (response != null) {
                    SendSmsButton btn = findViewById(R.id.btn_send_sms);
                    btn.resetColdTime(response.flagAuthCodeEffective);
                }
                // Clearing the field makes the user type a full new code, and that input fires
                // onTextInputCompleted again.
                etInputSms.setText("");
                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity host, Object response) {
                HashMap<String, String> dParams = new HashMap<>();
                dParams.put("result", "success");
                DATrackUtil.trackEvent("confirmClick", "certificateManage", "PcodeVerify", dParams);

                // RESULT_OK is set before finishing so the caller can tell a verified exit from a
                // back press, which leaves the default cancelled result.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_rsa_sms);
        initView();
        DATrackUtil.trackEvent("enter", "certificateManage", "PcodeVerify", null);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }
}
