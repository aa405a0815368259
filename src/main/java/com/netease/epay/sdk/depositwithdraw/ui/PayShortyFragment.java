/*
 * Six-digit password dialog. It reuses the long-password layout but hides the pay button, because
 * reaching six digits hands the input to DepositPayShortyPresenter. onPay, the IPayShort answer,
 * merges the data it is given into a biz-typed pay.htm request.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.depositwithdraw.model.PayCallback;
import com.netease.epay.sdk.depositwithdraw.presenter.DepositPayShortyPresenter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

/**
 * The six-digit pay password of a deposit or withdraw; its presenter turns it into the payment.
 */
public class PayShortyFragment extends SdkFragment implements IPayShort {

    public interface IPayShortyPresenter {
        void maxLength(String pwd);
    }

    private IPayShortyPresenter presenter;

    public static PayShortyFragment getInstance() {
        return new PayShortyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_dw_pay_pwd, null);
        FragmentTitleBar titleBar = v.findViewById(R.id.ftb);
        titleBar.setCloseListener(view -> dismissAllowingStateLoss());
        // The presenter is created before the watcher is attached, so maxLength never meets a null
        // presenter.
        presenter = new DepositPayShortyPresenter(this);
        final EditText etPwd = v.findViewById(R.id.et_pwd);
        etPwd.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly six triggers; shorter input does nothing, and every
                // edit that ends at six calls maxLength again.
                if (s.length() == 6) {
                    presenter.maxLength(s.toString());
                }
            }
        });
        // Hidden because payment starts on the sixth digit, without a button press.
        v.findViewById(R.id.btn_pay).setVisibility(View.GONE);
        forceShowKeyboard(etPwd);
        return v;
    }

    @Override
    public void onPay(JSONObject resData) {
        JSONObject json = new JsonBuilder().addBizType().build();
        // Every key of the given data goes into the request alongside the biz type.
        LogicUtil.jsonPutAll(json, resData);
        HttpClient.startRequest("pay.htm", json, false, getActivity(), new PayCallback<Object>());
    }
}
