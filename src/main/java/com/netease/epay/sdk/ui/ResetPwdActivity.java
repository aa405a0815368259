/*
 * Validates a six-character payment password typed twice and submits it. onCreate binds the
 * title-bar back button and the next button to this activity as click listener. onClick checks the
 * two inputs and sends the encrypted password to ApiConstants.SET_PWD_URL with this activity as
 * callback. onResponse then shows a toast with the parsed result.
 */
package com.netease.epay.sdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.ResourceIds;
import com.netease.epay.sdk.config.ApiConstants;
import com.netease.epay.sdk.net.HttpRequest;
import com.netease.epay.sdk.net.ResponseCallback;
import com.netease.epay.sdk.net.ResultParser;
import com.netease.epay.sdk.util.BankSupportRenderer;
import com.netease.epay.sdk.util.PwdEncryptor;
import com.netease.epay.sdk.util.ToastUtil;

public class ResetPwdActivity extends BaseActivity2 implements View.OnClickListener, ResponseCallback {
    private TextView backView;
    private TextView titleView;
    private EditText nameInput;
    private EditText numberInput;
    private Button nextButton;


    @Override
    public void onResponse(String data) {
        // ResultParser decides success from the raw response string; on failure its errorMessage
        // becomes the toast text.
        ResultParser resp = new ResultParser(data);
        if (resp.isSuccess()) {
            ToastUtil.show(ResetPwdActivity.this, "支付密码设置成功");
            // BankSupportRenderer is refreshed only on success, after the toast.
            BankSupportRenderer.refresh(ResetPwdActivity.this);
        } else {
            ToastUtil.show(ResetPwdActivity.this, resp.errorMessage);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backView) {finish();}
        else if (view == nextButton) {
            String pwd = nameInput.getText().toString();
            String pwdConfirm = numberInput.getText().toString();
            // Checks run in order, and the first one that fails shows its toast and stops: empty
            // fields, then length, then mismatch. For example "123456" and "12345" pass the empty
            // check but fail on length, so the mismatch message is never reached.
            if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdConfirm))
                ToastUtil.show(ResetPwdActivity.this, "密码不能为空，请重新输入");
            else if ((pwd.length() != 6) || (pwdConfirm.length() != 6))
                ToastUtil.show(ResetPwdActivity.this, "支付密码只能是6位数字的格式，请重新输入");
            else if (!pwd.equals(pwdConfirm))
                ToastUtil.show(ResetPwdActivity.this, "两次输入的密码不一样，请重新输入");
            else {
                // With ApiConstants.MOCK_MODE set, a fixed success JSON is handed straight to
                // onResponse, and the return skips the network request.
                if(ApiConstants.MOCK_MODE){
                    String mockResult = "{" +
                            "    \"operationResp\": \"000000\",\n" +
                            "    \"detailMsg\": \"注册成功\"" +
                            "}";
                    onResponse(mockResult);
                    return;
                }

                HttpRequest req = new HttpRequest(false);
                // Only pwd is sent, which by this point equals pwdConfirm; PwdEncryptor encrypts
                // it before it is added as the shortPayPwd parameter.
                req.addParam("shortPayPwd", PwdEncryptor.encrypt(pwd));
                req.send(ApiConstants.SET_PWD_URL, this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.epaysdk_actv_reset_pwd);

        backView = (TextView)this.findViewById(ResourceIds.tv_titlebar_back_c);
        backView.setOnClickListener(this);
        titleView = (TextView)this.findViewById(ResourceIds.tv_titlebar_title);
        titleView.setText("设置支付密码");
        nameInput = (EditText)this.findViewById(ResourceIds.et_actvresetpwd_name);
        numberInput = (EditText)this.findViewById(ResourceIds.et_actvresetpwd_num);
        nextButton = (Button)this.findViewById(ResourceIds.btn_actvresetpwd_next_c);
        nextButton.setOnClickListener(this);
    }

}
