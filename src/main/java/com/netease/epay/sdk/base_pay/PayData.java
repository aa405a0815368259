/*
 * Holds payment-session state in static fields that every part of the payment flow reads and
 * writes, and derives labels and current choices from that state. The selected option
 * nowPayChooser drives most results. getPaySubBizType and getNowPayChooser map its runtime type to
 * request labels. getNowVerifyPolicy indexes its policy list with nowVerifyPolicyIndex. The
 * combine-pay helpers pair it with combineQuickPayId, combineCardInfos and combineBalanceInfo.
 * resetData puts nearly every field back to null, false, zero or a new empty list, and the getters
 * depend on the fields being filled beforehand.
 */
package com.netease.epay.sdk.base_pay;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.BindAccount;
import com.netease.epay.sdk.base_pay.model.CheckBindMobileInfo;
import com.netease.epay.sdk.base_pay.model.Deduction;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.base_pay.model.LargeAmountPayInfo;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.OpenPasswordFreeInfo;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.base_pay.model.PrepayInfo;
import com.netease.epay.sdk.base_pay.model.SpecificCardInfo;
import com.netease.epay.sdk.base_pay.model.SplitInfo;
import com.netease.epay.sdk.base_pay.model.SplitLargeAmountInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.base_pay.model.VerifyPolicys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * All members are static, so the whole process shares one copy of this state, and a change made by
 * one screen is seen by every other caller.
 */
public class PayData {

    //******一些可直接拿去用的数据*********
    //余额
    public static BalanceInfo balanceInfo;
    public static Deduction deduction;
    //是否开启指纹支付
    public static boolean isOpenFingerprintPay;
    public static PayingResponse payingResp;
    //支付密码输入时间戳
    public static List<String> pwdInputTimeStamps = new ArrayList<>();
    //支付密码删除时间戳
    public static List<String> pwdDelTimeStamps = new ArrayList<>();

    /**
     * Starts as null rather than an empty list, and resetData returns it to null, so readers must
     * handle null.
     */
    public static List<String> payMethods = null;

    public static boolean isCanUseFingerprintPay;
    public static boolean isCanSetFingerprintPay;
    //待执行的指纹相关请求
    public static IParamsCallback todoFingerRequest;

    public static HomeData.EbankInfo ebankInfo;

    public static HomeData.PromoteLimitDto promoteLimitDto;

    //当前选中的支付方式
    public static IPayChooser nowPayChooser;
    //当前定位到哪个验证方式的index
    public static int nowVerifyPolicyIndex = 0;
    //渠道支持的验证方式列表
    public static String[] baseVerifyItemList;
    //到底选了哪个验证方式：密码/指纹/人证等
    public static String nowBaseVerifyItem;
    //主订单号
    public static String mainOrderId;
    public static String mainAccountId;

    public static PrepayInfo prepayInfo;

    public static InstallmentInfo installmentInfo;
    //切换账户是否开放
    public static SwitchAccountPermit switchAccountPermit;
    public static String accountShowName;
    public static OpenPasswordFreeInfo openPasswordFreeInfo;
    //上次选择的是需要校验手机的验证方式
    public static String lastCheckPhonePayMethodTag;
    public static boolean useBankJifenAsDefault;
    //新绑卡接口的返回
    public static NewBindCardInfo newBindCardInfo;
    public static List<FirstBindCardInfo> firstBindCardInfos = new ArrayList<>();
    public static List<SpecificCardInfo> specificCardInfos = new ArrayList<>();
    public static String h5PaymentUrl;
    //是否可以自动跳转自动续费协议
    public static boolean openAutoRenewalSilent;
    //快捷卡组合支付可用卡
    public static ArrayList<PayCard> combineCardInfos;
    //用于组合支付
    public static String combineQuickPayId;
    /**
     * The combine-pay amount, paired with combineBalanceInfo below. A non-null combineBalanceInfo
     * marks a balance second leg in getNowCombinePayChooser, selectWalletBalanceCombinePay and
     * jsonPutWalletBalanceCombinePayMethod.
     */
    public static GetPayAmount.Amount combineGetPayAmount;
    public static BalanceInfo combineBalanceInfo;
    //组合支付时可绑定的账户
    public static ArrayList<BindAccount> toBindAccounts;
    public static CheckBindMobileInfo checkBindMobileInfo;
    //密码免密协议
    public static HomeData.PasswdFreePayInfo passwdFreePayInfo;
    //使用余额组合付
    public static HomeData.WalletBalanceInfo walletBalanceInfo;
    public static BiometricsDisplayInfo biometricsDisplayInfo;
    //用户是否已调起过指纹验证
    public static boolean isUseFingerprintOnce;
    // 大额加急
    public static LargeAmountPayInfo largeAmountPayInfo;
    //是否要重新拉取验证方式列表
    public static boolean needQueryVerifyItem;
    //风控验证密码信息收集
    public static VerifyPolicys.RiskVerifyDataCollectInfo riskVerifyDataCollectInfo;
    // 默认不传（null），使用对应支付方式类型，如果后台下发了paySubBizType，则会使用它
    public static String paySubBizType;
    // 是否支持新快捷协议开关走指纹验证
    public static boolean newQuickPayMergeVerify;
    // 是否禁用自动弹出指纹验证
    public static boolean disableAutoFingerprintVerify;

    /**
     * The timestamp and card-info lists are replaced with new empty lists rather than cleared, so
     * a list reference a caller already holds keeps its old contents. payingResp and
     * disableAutoFingerprintVerify are not touched and keep their values across a reset.
     */
    public static void resetData() {
        ebankInfo = null;
        balanceInfo = null;
        deduction = null;
        isUseFingerprintOnce = false;
        isOpenFingerprintPay = false;
        isCanUseFingerprintPay = false;
        isCanSetFingerprintPay = false;
        todoFingerRequest = null;
        promoteLimitDto = null;
        nowPayChooser = null;
        nowVerifyPolicyIndex = 0;
        baseVerifyItemList = null;
        nowBaseVerifyItem = null;
        mainOrderId = null;
        mainAccountId = null;
        pwdInputTimeStamps = new ArrayList<>();
        pwdDelTimeStamps = new ArrayList<>();
        prepayInfo = null;
        // Also restores the static selected flag on PrepayInfo to true, so that flag is reset
        // together with this class's fields.
        PrepayInfo.selected = true;
        lastCheckPhonePayMethodTag = null;
        useBankJifenAsDefault = false;
        newBindCardInfo = null;
        firstBindCardInfos = new ArrayList<>();
        specificCardInfos = new ArrayList<>();
        switchAccountPermit = null;
        h5PaymentUrl = null;
        installmentInfo = null;
        payMethods = null;
        openPasswordFreeInfo = null;
        accountShowName = null;
        toBindAccounts = null;
        checkBindMobileInfo = null;
        openAutoRenewalSilent = false;
        combineCardInfos = null;
        combineQuickPayId = null;
        combineGetPayAmount = null;
        combineBalanceInfo = null;
        passwdFreePayInfo = null;
        walletBalanceInfo = null;
        biometricsDisplayInfo = null;
        largeAmountPayInfo = null;
        needQueryVerifyItem = false;
        riskVerifyDataCollectInfo = null;
        paySubBizType = null;
        newQuickPayMergeVerify = false;
    }

    /**
     * Returns the entry at nowVerifyPolicyIndex from the current chooser's list, or null when that
     * list is null or empty. nowPayChooser must already be set, and the index must fall inside the
     * list.
     */
    public static BaseVerifyPolicy getNowVerifyPolicy() {
        ArrayList<BaseVerifyPolicy> policies = nowPayChooser.getBaseVerifyPolicy();
        if (policies != null && !policies.isEmpty()) {
            return policies.get(nowVerifyPolicyIndex);
        }
        return null;
    }

    /**
     * A non-empty paySubBizType overrides everything. Otherwise the label comes from the chooser's
     * runtime type, tested in this order, and it is null when no branch matches, including when
     * nowPayChooser is null. For example, a BalanceInfo with balanceCombinePay true and a
     * non-empty combineQuickPayId gives balanceCombinePay, and without the id it gives balancePay.
     */
    public static String getPaySubBizType() {
        if (!TextUtils.isEmpty(paySubBizType)) {
            return paySubBizType;
        }
        if (nowPayChooser instanceof BalanceInfo) {
            if (selectBalanceCombinePay()) {
                return "balanceCombinePay";
            }
            return "balancePay";
        } else if (nowPayChooser instanceof Card) {
            return "targetCardPay";
        } else if (nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            return "eBankPay";
        } else if (nowPayChooser instanceof SplitInfo) {
            return "splitPay";
        } else if (nowPayChooser instanceof SplitLargeAmountInfo) {
            return "largeAmountPay";
        } else if (nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            if (selectWalletBalanceCombinePay()) {
                return "walletBalancCombinePay";
            }
            return "walletBalancePay";
        } else if (nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            return "passwdFreePay";
        } else if (nowPayChooser instanceof PayChooserImpl) {
            return "none";
        }
        return null;
    }

    /**
     * True only when the chooser is a BalanceInfo flagged balanceCombinePay and a quick-pay id is
     * present. Without the id, the balance counts as a single payment.
     */
    public static boolean selectBalanceCombinePay() {
        return nowPayChooser instanceof BalanceInfo && ((BalanceInfo) nowPayChooser).balanceCombinePay && !TextUtils.isEmpty(combineQuickPayId);
    }

    /**
     * Works like selectBalanceCombinePay, except that the second leg may be either a quick-pay id
     * or a combineBalanceInfo, and either one is enough.
     */
    public static boolean selectWalletBalanceCombinePay() {
        return nowPayChooser instanceof HomeData.WalletBalanceInfo && ((HomeData.WalletBalanceInfo) nowPayChooser).balanceCombinePay && (!TextUtils.isEmpty(combineQuickPayId)||combineBalanceInfo != null);
    }

    /**
     * Follows the same type order as getPaySubBizType but uses a different label set, and it
     * ignores paySubBizType. For example, a Card gives quickpay here but targetCardPay there.
     */
    public static String getNowPayChooser() {
        if (nowPayChooser instanceof BalanceInfo) {
            if (selectBalanceCombinePay()) {
                return "balanceCombinePay";
            }
            return "balance";
        } else if (nowPayChooser instanceof Card) {
            return "quickpay";
        } else if (nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            return "ebank";
        } else if (nowPayChooser instanceof SplitInfo) {
            return "splitPay";
        } else if (nowPayChooser instanceof SplitLargeAmountInfo) {
            return "splitLargeAmountPay";
        } else if (nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            if (selectWalletBalanceCombinePay()) {
                return "walletBalanceCombinePay";
            }
            return "walletBalance";
        } else if (nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            return "passwdFreePay";
        } else if (nowPayChooser instanceof PayChooserImpl) {
            return "none";
        }
        return null;
    }

    /**
     * Returns the card whose bank quick-pay id equals combineQuickPayId, or the first card when
     * none matches. A null or empty list is reported through ExceptionUtil under code EP1976 and
     * yields null.
     */
    public static PayCard getCombineCardInfo() {
        if (combineCardInfos == null || combineCardInfos.isEmpty()) {
            ExceptionUtil.uploadSentry("EP1976", "\u7ec4\u5408\u652f\u4ed8 cardInfos is null");
            return null;
        }
        for (int i = 0; i < combineCardInfos.size(); i++) {
            if (combineCardInfos.get(i).getBankQuickPayId().equals(combineQuickPayId)) {
                return combineCardInfos.get(i);
            }
        }
        return combineCardInfos.get(0);
    }

    /**
     * The balance leg wins only when combineBalanceInfo is set and combineQuickPayId is null. In
     * every other case the card lookup decides, and it may return null.
     */
    public static IPayChooser getNowCombinePayChooser() {
        if (combineBalanceInfo != null && combineQuickPayId == null) {
            return combineBalanceInfo;
        }
        return getCombineCardInfo();
    }

    /**
     * Does nothing when the request or biometricsDisplayInfo is null. Otherwise it nests the
     * display info's defaultStatus and a fixed FINGER_PRINT type under operateBiometrics.
     */
    public static void addBiometricsInfo(JSONObject request) {
        if (request == null || biometricsDisplayInfo == null) {
            return;
        }
        JSONObject biometrics = new JSONObject();
        LogicUtil.jsonPut(biometrics, "biometricsSwitch", biometricsDisplayInfo.defaultStatus);
        LogicUtil.jsonPut(biometrics, "biometricsType", "FINGER_PRINT");
        LogicUtil.jsonPut(request, "operateBiometrics", biometrics);
    }

    /**
     * combinePayMethod is balance when combineQuickPayId is empty and quickpay otherwise. Each
     * amount is added only when its info object is set, and quickPayId is always written from
     * combineQuickPayId, whatever its value.
     */
    public static void jsonPutWalletBalanceCombinePayMethod(JSONObject param) {
        LogicUtil.jsonPut(param, "payMethod", "walletBalanceCombinePay");
        LogicUtil.jsonPut(param, "combinePayMethod", TextUtils.isEmpty(combineQuickPayId) ?
                "balance" : "quickpay");
        if (walletBalanceInfo != null) {
            LogicUtil.jsonPut(param, "walletBalanceAmount", walletBalanceInfo.amount);
        }
        if (combineBalanceInfo != null) {
            LogicUtil.jsonPut(param, "balanceAmount", combineBalanceInfo.amount);
        }
        LogicUtil.jsonPut(param, "quickPayId", combineQuickPayId);
    }

    /**
     * The literal is compared first, so a null policy returns false instead of throwing.
     */
    public static boolean isSMSVerifyPolicy(String policy) {
        return "SMS".equals(policy) || "MOBILE_SMS".equals(policy)
                || "QUICK_PAY_SMS".equals(policy) || "MOBILE_VVC".equals(policy)
                || "QUICK_PAY_VVC".equals(policy);
    }
}
