/*
 * Builds the display config for the bottom payment panel from the amounts in BaseData and the
 * method currently selected in PayData. calculate sets params.realPay and params.config, and
 * getCurrentSelectedPayment supplies the text that describes the chosen method.
 */
package com.netease.epay.sdk.base_pay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;

import java.math.BigDecimal;

//用于底部支付
public class PayTableShowConfigHelper {


    /**
     * Serves as both input and output for calculate, which overwrites realPay and config.
     * calculate does not read activity.
     */
    public static class Params {
        public FragmentActivity activity;
        public PayTableShowConfig config;

        public BigDecimal realPay;
    }

    /**
     * orderAmount here holds BaseData.originalAmount, while realPay starts from
     * BaseData.orderAmount. The original amount is shown only when it exceeds realPay, so an
     * original of 10.00 against a payable 8.00 shows both.
     */
    public static void calculate(final Params params) {
        boolean dontShowCouponMessageForEbank = PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank;

        BigDecimal orderAmount = BaseData.originalAmount;

        params.realPay = BaseData.orderAmount;
        boolean needPay = true;

        // A zero or negative payable amount means nothing is due, except that a selected Card
        // still pays 0.01. For example, orderAmount 0 with a Card gives realPay 0.01 and needPay
        // true.
        if (params.realPay.compareTo(BigDecimal.ZERO) <= 0) {//无需支付
            needPay = false;
            if (PayData.nowPayChooser instanceof Card) {//选了卡时仍按0.01支付
                needPay = true;
                params.realPay = new BigDecimal("0.01");
            }
        }

        PayTableShowConfig config = new PayTableShowConfig();
        config.showDiscount = !TextUtils.isEmpty(BaseData.orderCouponDesc);
        config.discountDesc = BaseData.orderCouponDesc;
        config.payReturnCouponDesc = BaseData.payReturnCouponDesc;
        // E-bank choosers keep the method selector visible even when nothing is due.
        config.showPaySelectorVisible = needPay || dontShowCouponMessageForEbank;
        config.showOrderAmount = orderAmount.compareTo(params.realPay) > 0;
        config.realPayAmount = params.realPay;
        config.orderAmount = orderAmount;

        config.bankCardDesc = getCurrentSelectedPayment();
        IPayChooser payChooser = PayData.nowPayChooser;
        if (payChooser instanceof HomeData.WalletBalanceInfo) {
            config.showPayTips = ((HomeData.WalletBalanceInfo) payChooser).tips;
        } else {
            config.showPayTips = null;
        }
        if (payChooser != null) {
            config.ebankCardLabel = payChooser.getLabel();
        }

        InstallmentInfo installmentInfo = PayData.installmentInfo;
        // A plan that should be shown overrides the visibility set above by hiding the method
        // selector, and it fills in its own description, detail and agreement URL.
        if (installmentInfo != null && installmentInfo.showInstallmentInfo()) {
            config.showPaySelectorVisible = false;
            config.showInstallmentInfo = true;
            config.installmentInfo = PayData.installmentInfo.getInstallmentDec();
            config.installmentDetail = PayData.installmentInfo.getInstallmentDetail();
            config.agreementUrl = PayData.installmentInfo.aggrementInfo;
        }

        params.config = config;
    }

    /**
     * Picks the text by chooser type. With no concrete choice (a PayChooserImpl or null), it shows
     * the balance text when accountState is NOT_ACTIVE and BalanceInfo.compareTo(orderAmount)
     * holds, and otherwise the first selected card if any cards exist. Every case that reaches the
     * end is reported as EP1301_P and returns an empty string.
     */
    private static String getCurrentSelectedPayment() {
        IPayChooser payChooser = PayData.nowPayChooser;
        if (payChooser instanceof Card) {
            return Card.getBankCardDesp((Card) payChooser);
        } else if (payChooser instanceof BalanceInfo) {
            return BalanceInfo.getBalancePayingDesp();
        } else if (payChooser instanceof HomeData.WalletBalanceInfo) {
            return payChooser.getTitle();
        } else if (payChooser instanceof HomeData.PasswdFreePayInfo) {
            return payChooser.getTitle();
        } else if (payChooser instanceof PayChooserImpl || payChooser == null) {
            if ("NOT_ACTIVE".equals(BaseData.accountState) && BalanceInfo.compareTo(BaseData.orderAmount)) {
                return BalanceInfo.getBalancePayingDesp();
            }
            if (Card.hasCards()) {
                return Card.getBankCardDesp(Card.getSelectedCard(0));
            }
        } else if (payChooser instanceof HomeData.EbankInfo.Ebank) {
            return payChooser.getTitle();
        }
        ExceptionUtil.uploadSentry("EP1301_P",
                "\u6536\u94f6\u53f0\u9009\u4e2d\u652f\u4ed8\u65b9\u5f0f\u5c55\u793a\u4fe1\u606f\u4e3a\u7a7a");
        return "";
    }
}
