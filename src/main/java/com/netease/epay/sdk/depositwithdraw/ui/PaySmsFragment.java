/*
 * SMS verify dialog of a deposit or withdraw payment. DepositPaySmsPresenter drives it: init runs
 * when the view is created, and the send button reaches the presenter through sendSms. The IPaySms
 * methods set the caption, cooldown and no-SMS help type. onPay finally posts pay.htm with the
 * data it is given.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.depositwithdraw.model.PayCallback;
import com.netease.epay.sdk.depositwithdraw.presenter.DepositPaySmsPresenter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

/**
 * The SMS code of a deposit or withdraw payment; its presenter sends the code and turns it into
 * the payment.
 */
public class PaySmsFragment extends SdkFragment implements IPaySms, SendSmsButton.ISendSmsListener {

    public interface IPaySmsPresenter {
        void init();

        void sendSms();

        void pay(String sms);
    }

    private IPaySmsPresenter presenter;
    private SendSmsButton btnSendSms;
    private TextView tvInfo;
    private SmsErrorTextView tvSmsError;

    public static PaySmsFragment getInstance() {
        return new PaySmsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_dw_pay_sms, null);
        FragmentTitleBar titleBar = v.findViewById(R.id.ftb);
        titleBar.setCloseListener(view -> dismissAllowingStateLoss());
        tvInfo = v.findViewById(R.id.tv_top_info);
        tvSmsError = v.findViewById(R.id.tv_receiving_sms_error);
        btnSendSms = v.findViewById(R.id.btn_send_sms);
        btnSendSms.setListener(this);
        final SmsAuthCodeEditText etSms = v.findViewById(R.id.et_input_sms);
        final Button btnPay = v.findViewById(R.id.btn_pay);
        // Disabled until the code reaches SmsAuthCodeEditText.CODE_LENGTH; the listener below
        // enables or disables it on each change.
        btnPay.setEnabled(false);
        etSms.setOnTextInputListener(new SmsAuthCodeEditText.OnSimpleTextInputListener() {
            @Override
            public void onTextInputChanged(String s, int lens) {
                btnPay.setEnabled(lens == SmsAuthCodeEditText.CODE_LENGTH);
            }
        });
        // The lambda reads presenter only on a tap, so the assignment on the next line is in place
        // by then.
        btnPay.setOnClickListener(view -> presenter.pay(etSms.getText().toString()));
        presenter = new DepositPaySmsPresenter(this);
        // init comes last because it may call back into the views set up above, e.g.
        // initSendSmsView uses btnSendSms and tvInfo.
        presenter.init();
        return v;
    }

    @Override
    public void sendSms() {
        presenter.sendSms();
    }

    @Override
    public void onPay(JSONObject resData) {
        JSONObject json = new JsonBuilder().addBizType().build();
        // Every key of the given data goes into the request alongside the biz type.
        LogicUtil.jsonPutAll(json, resData);
        HttpClient.startRequest("pay.htm", json, false, getActivity(), new PayCallback<Object>());
    }

    @Override
    public void setIsBankSend(boolean b) {
        // true selects TYPE_BANKSEND and false selects TYPE_EPAYSEND for the no-SMS help.
        tvSmsError.setNoSmsType(b ? NoSmsFragment.TYPE_BANKSEND : NoSmsFragment.TYPE_EPAYSEND);
    }

    @Override
    public void clickSendSmsButton() {
        // Starts a send from code, as if the button were pressed.
        btnSendSms.sendSms(true);
    }

    @Override
    public void initSendSmsView(boolean fastSms, CharSequence caption) {
        // fastSms sets the button's cooldown; caption must not be null, since toString is called
        // on it.
        btnSendSms.resetColdTime(fastSms);
        LogicUtil.showSmsMobile(tvInfo, caption.toString());
    }
}
