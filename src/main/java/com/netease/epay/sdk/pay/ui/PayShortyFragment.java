/*
 * Six-digit short password page. A numeric password field capped at six characters triggers pay as
 * soon as the sixth digit is typed, and pay sends the MD5 digest as payPwd through onPay. Each
 * payResponse clears the field for the next try.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * 六位短密码验证的支付页：输满六位即支付
 */
public class PayShortyFragment extends PayFragment implements IPayDialogFragment {
    private static final int SHORT_PWD_LENGTH = 6;
    EditText etPwd;

    public static PayShortyFragment getInstance() {
        return new PayShortyFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        inflater.inflate(R.layout.epaysdk_view_pay_input, (ViewGroup) v.findViewById(R.id.fl_pay_input));
        etPwd = v.findViewById(R.id.et_pay_input);
        etPwd.setHint(R.string.epaysdk_pay_short_pwd_hint);
        etPwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter keeps input at six characters at most, so the watcher sees length 6
        // only once per complete entry.
        etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SHORT_PWD_LENGTH)});
        etPwd.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on any change that leaves exactly six characters; e.g. pasting six digits
                // at once pays immediately.
                if (s.length() == SHORT_PWD_LENGTH) {
                    pay();
                }
            }
        });
        method = Method.PayShorty;
        initView(v);
        refreshFingerprintPayView(v);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    @Override
    void pay() {
        super.pay();
        String pwd = etPwd.getText().toString();
        // pay can also be reached outside the watcher, so the length is checked again; with fewer
        // than six digits nothing is sent, though super.pay() has already run.
        if (pwd.length() != SHORT_PWD_LENGTH) {
            return;
        }
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "payPwd", DigestUtil.getMD5(pwd));
        onPay(params);
    }

    @Override
    public void payResponse(Boolean success) {
        super.payResponse(success);
        if (etPwd != null) {
            // Clearing fires the watcher with length 0, which does not pay.
            etPwd.setText("");
        }
    }
}
