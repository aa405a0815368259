/*
 * Decides from the home data and the controller's flags whether payment should open straight into
 * the add-card flow. Two vetoes are checked first: the second-pay guide and wallet-balance
 * combined pay. If neither applies, any one of five triggers is enough.
 */
package com.netease.epay.sdk.pay.ui;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.PayController;

public class AddCardPayDecider {

    private static boolean isNewAccountWithoutQuickPay(HomeData data, PayController controller) {
        return data.isNewAccountAddNewCardPayMethod() && TextUtils.isEmpty(controller.quickPayId);
    }

    private static boolean isSignPay(HomeData data) {
        return data.shouldSignPay();
    }

    /**
     * 业务类型为802，且未指定快捷支付、未强制进入支付方式选择
     */
    private static boolean isAddCardBizWithoutQuickPay(PayController controller) {
        return CoreData.biz.type() == 802
                && TextUtils.isEmpty(controller.quickPayId)
                && !controller.foceToPayChooser;
    }

    /**
     * 首个支付方式为添加卡且bankStyleId不为空
     */
    private static boolean isFirstAddCardWithBankStyle(HomeData data, PayController controller) {
        return data.isFirstAddCardPayMethod()
                && !TextUtils.isEmpty(controller.bankStyleId);
    }

    private static boolean isForceToAddCard(PayController controller) {
        return controller.forceToAddCardPay;
    }

    public static boolean shouldEnterAddCardPay(HomeData data, PayController controller) {
        // Both vetoes override every trigger. For example, with walletBalanceCombinePay true the
        // result is false even when forceToAddCardPay is true.
        return !controller.isSecondPayGuide && !controller.walletBalanceCombinePay
                && (isNewAccountWithoutQuickPay(data, controller)
                || isSignPay(data)
                || isAddCardBizWithoutQuickPay(controller)
                || isFirstAddCardWithBankStyle(data, controller)
                || isForceToAddCard(controller)
        );
    }
}
