/*
 * Builds the request body for the get_pay_method_verify_items.htm call and sends it, so the server
 * can return which verification steps the chosen payment method needs. execute hands the output of
 * prepareParams to HttpClient together with the caller's callback. prepareParams reads global
 * state from PayData, BaseData and the registered "pay" controller, as well as the chooser passed
 * in. The combine-pay flags in PayData are checked before the chooser's own type, so they take
 * precedence over it.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.INeedFacePromotion;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

public class GetPayMethodVerifyItemsBiz {

    public void execute(final FragmentActivity activity, IPayChooser nowPayChooser, NetCallback netCallback) {
        final JSONObject params = prepareParams(nowPayChooser);
        HttpClient.startRequest("get_pay_method_verify_items.htm", params, false, activity, netCallback);
    }

    protected JSONObject prepareParams(IPayChooser nowPayChooser) {
        JSONObject params = new JsonBuilder().build();
        // Branch order matters: wallet-balance combine pay is tested first, then balance combine
        // pay, and only then the chooser's type. The balance combine branch reads
        // PayData.nowPayChooser as a BalanceInfo, not the parameter.
        if (PayData.selectWalletBalanceCombinePay()) {
            PayData.jsonPutWalletBalanceCombinePayMethod(params);
        } else if (PayData.selectBalanceCombinePay()) {
            LogicUtil.jsonPut(params, "payMethod", "balanceCombinePay");
            LogicUtil.jsonPut(params, "quickPayId", PayData.combineQuickPayId);
            LogicUtil.jsonPut(params, "balanceAmount", ((BalanceInfo) PayData.nowPayChooser).amount);
        } else if (nowPayChooser instanceof Card) {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
            LogicUtil.jsonPut(params, "quickPayId", ((Card) nowPayChooser).getBankQuickPayId());
        } else if (nowPayChooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "balance");
        } else if (nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "walletBalance");
        } else if (nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            LogicUtil.jsonPut(params, "paymethod", "passwdFreePay");
        } else {
            ExceptionUtil.uploadSentry("EP1984", "当前支付方式无验证项");
            LogicUtil.jsonPut(params, "payMethod", "none");
        }
        if (PayData.newQuickPayMergeVerify) {
            LogicUtil.jsonPut(params, "payType", "");
        }

        // 免密授权信息
        PayController payController = (PayController) ControllerRouter.getController("pay");
        // Password-free details are added only when the pay controller is registered.
        // defaultPaySequence and quotaCode also need PayData.openPasswordFreeInfo, while the
        // button state is sent whenever the controller exists.
        if (payController != null) {
            if (PayData.openPasswordFreeInfo != null) {
                LogicUtil.jsonPut(params, "defaultPaySequence", payController.defaultPaySequence);
                LogicUtil.jsonPut(params, "quotaCode", payController.quotaCode);
            }
            LogicUtil.jsonPut(params, "selectedOpenPasswordFreeButton", payController.selectedOpenPasswordFreeButton);
        }
        // 标识是否需要人脸优惠
        boolean needFacePromotion = false;
        if (nowPayChooser instanceof INeedFacePromotion) {
            needFacePromotion = ((INeedFacePromotion) nowPayChooser).needFacePromotion();
        }

        // payMethodRelateInfo is always sent; it stays an empty object unless the chooser asks for
        // a face promotion.
        JSONObject payMethodRelateInfo = new JSONObject();
        if (needFacePromotion) {
            LogicUtil.jsonPut(payMethodRelateInfo, "needFacePromotion", needFacePromotion);
        }
        LogicUtil.jsonPut(params, "payMethodRelateInfo", payMethodRelateInfo);

        // 预授权
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }


        // json串附加免密信息
        PayController.addPasswordFreePayInfo(params);

        return params;
    }
}
