/*
 * Pays with an SMS code. The view reuses the e-bank layout, adds a numeric input and shows the
 * send button. sendSms asks the server for a code for the pay means in PayData.nowPayChooser and
 * keeps the chargeId from the reply. pay then sends that chargeId, the typed code and, for a card,
 * its quickPayId to onPay. Both requests read PayData.nowPayChooser when they run, so each one
 * uses whatever pay means is chosen at that moment.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * 短信验证码验证的支付页
 */
public class PaySmsFragment extends PayFragment implements IPayDialogFragment {
    /**
     * Bundle key under which getInstance stores whether the paying card came from the chooser.
     */
    private static final String KEY_FROM_CHOSEN = "isPayingCardFromChosen";
    EditText etSms;
    /**
     * Charge id from the last successful send_pay_authcode reply. It is null until a code has been
     * sent, and a reply with no body sets it back to null.
     */
    private String chargeId;

    public static PaySmsFragment getInstance(boolean isPayingCardFromChosen) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_CHOSEN, isPayingCardFromChosen);
        PaySmsFragment fragment = new PaySmsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The e-bank layout is inflated with no parent, so the root's layout params from the XML
        // are not applied; the pay input is then inflated into its fl_pay_input frame.
        View v = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        inflater.inflate(R.layout.epaysdk_view_pay_input, (ViewGroup) v.findViewById(R.id.fl_pay_input));
        etSms = v.findViewById(R.id.et_pay_input);
        etSms.setHint(R.string.epaysdk_pay_sms_hint);
        // Numeric keyboard, since the code is digits.
        etSms.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button btnSend = v.findViewById(R.id.btn_send_sms);
        btnSend.setVisibility(View.VISIBLE);
        btnSend.setOnClickListener(view -> sendSms());
        // method is set before initView sets up the shared views.
        method = Method.PaySms;
        initView(v);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    /**
     * 为当前支付方式下发支付短信
     */
    void sendSms() {
        JSONObject json = new JsonBuilder().addBizType().build();
        // Any chooser that is none of these three types leaves payMethod and quickPayId out of the
        // request.
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(json, "payMethod", "walletBalance");
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(json, "payMethod", "balance");
        } else if (PayData.nowPayChooser instanceof Card) {
            LogicUtil.jsonPut(json, "payMethod", "quickpay");
            // A quick-pay card is also named by its bank quickPayId, the same id pay sends later.
            LogicUtil.jsonPut(json, "quickPayId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        }
        // The kind of code comes from PayData.nowBaseVerifyItem as it stands when the button is
        // tapped.
        LogicUtil.jsonPut(json, "authCodeType", PayData.nowBaseVerifyItem);
        HttpClient.startRequest("send_pay_authcode.htm", json, false, getActivity(), new NetCallback<SmsCode>() {
            @Override
            public void success(FragmentActivity activity, SmsCode result) {
                // Each successful send overwrites chargeId, so pay always carries the charge of
                // the latest code.
                chargeId = result == null ? null : result.chargeId;
            }
        });
    }

    @Override
    void pay() {
        super.pay();
        String code = etSms.getText().toString();
        // An empty code stops here: the input's hint is shown as a toast and the pay button stays
        // enabled.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(getActivity(), etSms.getHint().toString());
            return;
        }
        if (btnPay != null) {
            // Disabled so the payment is not submitted twice while the request runs; btnPay may be
            // null.
            btnPay.setEnabled(false);
        }
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "challengeType", "sms");
        // Whatever the last send left, null if no send has succeeded.
        LogicUtil.jsonPut(params, "chargeId", chargeId);
        if (PayData.nowPayChooser instanceof Card) {
            LogicUtil.jsonPut(params, "quickPayId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        }
        LogicUtil.jsonPut(params, "authcode", code);
        // bizType is fixed to order here, unlike sendSms, which takes it from
        // JsonBuilder.addBizType.
        LogicUtil.jsonPut(params, "bizType", "order");
        onPay(params);
    }
}
