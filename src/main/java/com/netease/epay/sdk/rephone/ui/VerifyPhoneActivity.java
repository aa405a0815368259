/*
 * Screen where the user enters the SMS code sent to the new phone number. start passes the phone
 * and uuid as extras. onCreateSdkActivity reads them and, if either is empty, reports to Sentry
 * and finishes at once; otherwise it wires up the views and actions. The resend button calls back
 * into sendSms, which asks the presenter to send to the same phone. The confirm button hands the
 * code, phone and uuid to VerifyPhonePresenter.startOperation in the order it expects.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.VerifyPhonePresenter;

public class VerifyPhoneActivity extends AbsChangePhoneActivity<VerifyPhonePresenter> implements View.OnClickListener, SendSmsButton.ISendSmsListener {

    private Button btnOk;
    private TextView tvSmsSentTo;
    private SendSmsButton btnSendSms;
    private EditText edtInputSms;

    private String phone;
    private String uuid;

    /**
     * Both extras are required by onCreateSdkActivity; an empty phone or uuid closes the screen
     * right away.
     */
    public static void start(Context context, String phone, String uuid) {
        Intent intent = new Intent(context, VerifyPhoneActivity.class);
        intent.putExtra("verifyPhone", phone);//待绑定的手机号
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_phone_verification);
        extractParams();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(uuid)) {
            ExceptionUtil.uploadSentry("EP0023_P");
            finish();
            return;
        }
        setupViews();
        setupActions();
    }

    private void setupViews() {
        tvSmsSentTo = findViewById(R.id.epaysdk_tvPhoneNumber);
        btnSendSms = findViewById(R.id.btn_send_sms);
        btnSendSms.sendSms(true);
        edtInputSms = findViewById(R.id.et_input_sms);
        btnOk = findViewById(R.id.btn_done);
        btnOk.setOnClickListener(this);
        tvSmsSentTo.setText(getString(R.string.epaysdk_password_phone_verify_new_phone_desc,
                LogicUtil.formatPhoneNumber(phone)));
        SmsErrorTextView tvSmsError = findViewById(R.id.tv_receiving_sms_error);
        // Type 5 marks this page as the bind-new-phone page for the SMS error text.
        tvSmsError.setNoSmsType(5);//标记此页面为绑定新手机号页面
    }

    private void setupActions() {
        new EditBindButtonUtil(btnOk).addEditText(edtInputSms);
        btnSendSms.setListener(this);
        LogicUtil.showSoftInput(edtInputSms);
    }

    /**
     * Called through ISendSmsListener, registered in setupActions; the presenter sends to the
     * phone from the intent, and nothing further happens on success.
     */
    @Override
    public void sendSms() {
        presenter.sendSms(phone, new NetCallback() {
            @Override
            public void success(FragmentActivity host, Object result) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        String smsCode = edtInputSms.getText().toString();
        // Only a non-empty code is submitted; its format and length are left for the server to
        // check.
        if (!TextUtils.isEmpty(smsCode)) {
            executeModifyAction(smsCode);
        } else {
            showToast("请输入正确的验证码");
        }
    }

    private void executeModifyAction(String smsCode) {
        // Argument order must match VerifyPhonePresenter: code, then phone, then uuid, three
        // values in all.
        presenter.startOperation(smsCode, phone, uuid);
    }

    private void extractParams() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("verifyPhone");
        uuid = intent.getStringExtra("uuid");
    }
}
