/*
 * Password dialog for a deposit or withdraw. The pay button is tied to the input through
 * EditBindButtonUtil, and a tap hashes the text with MD5 and posts pay.htm. The request reads the
 * amount from BaseData.orderAmount and the card from DepositWithdrawController.lastCheckIndex, so
 * the amount page must set both first. PayCallback takes the reply.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.PayCallback;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

/**
 * The (long) pay password of a deposit or withdraw, sent with the payment.
 */
public class PayPwdFragment extends SdkFragment {

    public static PayPwdFragment getInstance() {
        return new PayPwdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_dw_pay_pwd, null);
        FragmentTitleBar titleBar = v.findViewById(R.id.ftb);
        titleBar.setCloseListener(view -> dismissAllowingStateLoss());
        final EditText etPwd = v.findViewById(R.id.et_pwd);
        Button btnPay = v.findViewById(R.id.btn_pay);
        new EditBindButtonUtil(btnPay).addEditText(etPwd);
        // Only the MD5 digest of the text reaches pay; the plain text is not put into the request
        // here.
        btnPay.setOnClickListener(view -> pay(DigestUtil.getMD5(etPwd.getText().toString())));
        forceShowKeyboard(etPwd);
        return v;
    }

    private void pay(String pwd) {
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "payMethod", "quickpay");
        LogicUtil.jsonPut(json, "challengeType", "paypwd");
        LogicUtil.jsonPut(json, "payPwd", pwd);
        LogicUtil.jsonPut(json, "hasShortPwd", false);
        // Biz type 2 sends the amount as chargeAmount; any other type sends it as withdrawAmount.
        LogicUtil.jsonPut(json, CoreData.biz.type() == 2 ? "chargeAmount" : "withdrawAmount", BaseData.orderAmount);
        Card card = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
        // With no selected card, the request goes without cardId and cardNo.
        if (card != null) {
            LogicUtil.jsonPut(json, "cardId", card.getBankQuickPayId());
            LogicUtil.jsonPut(json, "cardNo", card.cardNumber);
        }
        HttpClient.startRequest("pay.htm", json, false, getActivity(), new PayCallback<Object>());
    }
}
