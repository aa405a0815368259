/*
 * Password verify page. It adds an input field into the shared layout, and pay sends the MD5
 * digest of the typed text as payPwd through onPay. An empty field shows the hint as a toast
 * instead, and every payResponse clears the field.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * 支付密码验证的支付页
 */
public class PayPwdFragment extends PayFragment implements IPayDialogFragment {
    EditText etPwd;

    public static PayPwdFragment getInstance() {
        return new PayPwdFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        // The input view is inflated into the fl_pay_input container, so the field lives inside
        // the shared layout.
        inflater.inflate(R.layout.epaysdk_view_pay_input, (ViewGroup) v.findViewById(R.id.fl_pay_input));
        etPwd = v.findViewById(R.id.et_pay_input);
        etPwd.setHint(R.string.epaysdk_pay_pwd_hint);
        method = Method.PayPwd;
        initView(v);
        refreshFingerprintPayView(v);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    @Override
    void pay() {
        super.pay();
        String pwd = etPwd.getText().toString();
        // Checked after super.pay(), so the base step runs even when nothing is typed.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(getActivity(), etPwd.getHint().toString());
            return;
        }
        if (btnPay != null) {
            // Disabled before the request is sent, so only one request goes out per tap.
            btnPay.setEnabled(false);
        }
        JSONObject params = new JSONObject();
        // Only the digest leaves this method; the raw text stays in the field until payResponse
        // clears it.
        LogicUtil.jsonPut(params, "payPwd", DigestUtil.getMD5(pwd));
        onPay(params);
    }

    @Override
    public void payResponse(Boolean success) {
        super.payResponse(success);
        if (etPwd != null) {
            // Cleared after success and failure alike.
            etPwd.setText("");
        }
    }
}
