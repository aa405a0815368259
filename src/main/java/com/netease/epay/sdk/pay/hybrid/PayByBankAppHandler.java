/*
 * Launches a bank's own app to pay, driven by a JS request that carries availableAppBankId.
 * handleRequest checks the id and whether the bank app can launch, then fetches a token through
 * BankAppTokenQuery. On success it starts the bank app and answers JS with code 0. A failed token
 * query or an unavailable bank app answers 7, and a missing id answers 3.
 */
package com.netease.epay.sdk.pay.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.pay.biz.BankAppTokenQuery;
import com.netease.epay.sdk.pay.train.BankAppReceiver;
import com.netease.epay.sdk.train.IReceiver;

import bankpay.sdk.api.BankAppLauncher;

import org.json.JSONObject;

public class PayByBankAppHandler extends FinanceHandler<PayByBankAppMsg> {

    @Override
    protected PayByBankAppMsg buildMsgFromJson(JSONObject json) {
        return new PayByBankAppMsg(json);
    }

    @Override
    protected void handleRequest(WebView view, final Context context, final PayByBankAppMsg msg, final JsCallback jsCallback) {
        // The context must be a FragmentActivity; this cast is unchecked.
        final FragmentActivity activity = (FragmentActivity) context;
        if (msg != null && !TextUtils.isEmpty(msg.availableAppBankId)) {
            if (BankAppLauncher.isBankAppAvailable(activity)) {
                new BankAppTokenQuery().query(activity, msg.availableAppBankId, new BankAppReceiver() {
                    @Override
                    public void success(String token) {
                        // Passes the host package name, the class name of the result activity the
                        // bank app returns to, and the token fetched above.
                        BankAppLauncher.startPay(activity, context.getPackageName(), "com.netease.epay.sdk.pay.ui.CCBPayResultActivity", "pay", token);
                        jsCallback.confirm(FinanceRep.createRep(0, command));
                    }

                    @Override
                    public boolean fall(NewBaseResponse response, IReceiver.OtherCase otherCase) {
                        ExceptionUtil.uploadSentry("EP1912_P", "农行支付未成功");
                        jsCallback.confirm(FinanceRep.createRep(7, command));
                        return true;
                    }
                });
                // The JS callback is answered later inside the receiver, so nothing more runs
                // here.
                return;
            } else {
                jsCallback.confirm(FinanceRep.createRep(7, command));
            }

        } else {
            jsCallback.confirm(FinanceRep.createRep(3, command));
        }
    }
}
