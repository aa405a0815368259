/*
 * Tells split_pay_mark.htm which split-payment mode the user picked. prepareParams maps a
 * SplitInfo chooser to "splitPay" and a SplitLargeAmountInfo chooser to "splitLargeAmountPay". Any
 * other chooser, including null, sends the JsonBuilder base object with no paymethod field.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.SplitInfo;
import com.netease.epay.sdk.base_pay.model.SplitLargeAmountInfo;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class SplitPayMarkBiz {

    private JSONObject prepareParams(IPayChooser iPayChooser) {
        JSONObject obj = new JsonBuilder().build();

        if (iPayChooser instanceof SplitInfo) {
            LogicUtil.jsonPut(obj, "paymethod", "splitPay");
        } else if (iPayChooser instanceof SplitLargeAmountInfo) {
            LogicUtil.jsonPut(obj, "paymethod", "splitLargeAmountPay");
        }
        return obj;
    }

    public void execute(FragmentActivity fragmentHost, IPayChooser iPayChooser, NetCallback netCallback) {
        // The response goes only to the caller's callback; nothing here inspects it.
        HttpClient.startRequest("split_pay_mark.htm", prepareParams(iPayChooser), false, fragmentHost, netCallback);
    }

}
