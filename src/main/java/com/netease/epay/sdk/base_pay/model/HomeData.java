/*
 * Turns the pay home-screen response, filled by Gson from JSON, into static session state on
 * BaseData and PayData. initHomeData is the entry point: it first attaches bank points to the
 * cards, then copies account, card and bank data, chooses the default payment method into
 * PayData.nowPayChooser, settles the fingerprint flags against the device, and ends with
 * initPayMethodData. That final copy of cardInfos into BaseData.cardInfos comes after jifen2Bank,
 * so the shared card objects already carry their points. The nested classes are the selectable
 * payment choices (wallet balance, password-free pay, limit promotion, mobile-banking entries).
 * updateNowPayChooser later swaps the current selection for the matching object from refreshed
 * data.
 */
package com.netease.epay.sdk.base_pay.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.FingerprintDto;
import com.netease.epay.sdk.base.model.INeedFacePromotion;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.ISupportPasswdFreePay;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base.util.fingerprint.Root;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.train.model.BankJifenDto;
import com.netease.epay.sdk.train.model.BankJifenInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeData extends GetPayAmount {
    public String accountName;
    public String accountState;
    public String changeAccountDisableReason;
    public Long orderCloseTime;
    public H5Info h5Info;
    @SerializedName("quickPassInfo")
    public UnionPayInfo quickPassInfo;
    @SerializedName("alipayInfo")
    public AliPayInfo alipayInfo;

    @SerializedName("weixinInfo")
    public WechatPayInfo weixinInfo;

    /**
     * Read from the JSON key "serverCurrentTime". The field name can change freely, but the
     * annotation string must keep matching the server key.
     */
    @SerializedName("serverCurrentTime")
    public Long serverResponseTimestamp;

    public InstallmentInfo installmentInfo;

    @SerializedName("abroadUnionPayInfo")
    public AbroadUnionPayInfo abroadUnionPayInfo;
    /**
     * Passed on unchanged to PayData in initPayMethodData.
     */
    public boolean newQuickPayMergeVerify;

    // 余额组合支付
    @SerializedName("walletCombinedPay")
    public boolean walletCombinedPay;
    /**
     * A candidate for the default chooser in initHomeData. After initPayMethodData it is also
     * PayData.balanceInfo, which updateNowPayChooser swaps in for a previously selected balance.
     */
    public BalanceInfo balanceInfo;
    public boolean newOpenPasswordFree;
    public OpenPasswordFreeInfo openPasswordFreeInfo;
    public boolean selectedOpenPasswordFreeButton;
    public boolean needOpenPasswdFreePay;
    public NewBindCardInfo newBindCardInfo;
    /**
     * jifen2Bank mutates these cards in place, getQuickPay picks from them, and initPayMethodData
     * copies the references into BaseData.cardInfos.
     */
    public ArrayList<PayCard> cardInfos;
    public List<FirstBindCardInfo> firstBindCardInfos;

    public List<SpecificCardInfo> specificCardInfos;
    public EbankInfo ebankInfo;

    public WalletBalanceInfo walletBalanceInfo;

    public ArrayList<BindAccount> toBindAccounts;

    public BankJifenInfo bankJifenInfo;

    public BindAccountInfo bindAccountInfo;


    // 拆分支付
    @SerializedName("splitInfo")
    public SplitInfo splitInfo;

    public List<String> payMethods;

    public OutCbgPromotionInfo outCbgPromotionInfo;

    public LargeAmountPayInfo largeAmountPayInfo;

    // 大额转小额
    @SerializedName("splitLargeAmountInfo")
    public SplitLargeAmountInfo splitLargeAmountInfo;

    public PromoteLimitDto promoteLimitDto;

    public boolean needQueryVerifyItem;

    public PasswdFreePayInfo passwdFreePayInfo;

    /**
     * Compared against the PAY_METHOD_* constants in initHomeData. A null or unrecognised value
     * ends in an empty PayChooserImpl selection.
     */
    public String defaultPayMethod;

    public DefaultPayMethodRelateInfo defaultPayMethodRelateInfo;

    /**
     * getQuickPay prefers the usable card whose quick pay id equals this value. When this is empty
     * or matches nothing, it falls back to the first card.
     */
    public String defaultQuickPayId;
    /**
     * Overwrites the bus order id only when non-empty, so a missing value keeps the order id
     * already on the bus.
     */
    public String payOrderId;

    public boolean epayMethodForbidden;

    public boolean needSignPay;

    public ArrayList<SignAgreementInfo> agreementInfos;

    public boolean secondPayGuide;

    /**
     * parsePayFinger mutates this object in place before its flags are copied to PayData, so the
     * copied values reflect device checks, not only the server's answer.
     */
    public FingerprintDto fingerprintPermissionDto;

    public boolean disableAutoFingerprintVerify;

    public String maskedAuthMobile;

    public String accountMobile;
    public boolean hasShortPwd;
    /**
     * Read twice: by initSwitchAccount to build the switch-account permit, and by shouldSignPay,
     * where true suppresses sign-pay.
     */
    public boolean hasChangeAccountPower;
    public RecommendPayMethodUnusableInfo recommendPayMethodUnusableInfo;


    public String changeMorePayMethodMsg;

    /**
     * Filled from either "showAccountName" or "accountShowName", whichever the response carries.
     */
    @SerializedName(value = "showAccountName", alternate = "accountShowName")
    public String showAccountName;

    public String popUpRetentionMsg;

    /**
     * Always leaves BaseData.cardInfos as a fresh non-null list. A null cardInfos gives an empty
     * list, which updateNowPayChooser relies on when it loops over it. Because the list is new,
     * adding or removing cards here later does not change BaseData's list, though the card objects
     * themselves are shared.
     */
    public void initPayMethodData() {
        BaseData.needValidateFree = false;
        BaseData.cardInfos = new ArrayList<>();
        if (cardInfos != null) {
            BaseData.cardInfos.addAll(cardInfos);
        }
        PayData.walletBalanceInfo = walletBalanceInfo;
        PayData.balanceInfo = balanceInfo;
        PayData.payMethods = payMethods;
        PayData.passwdFreePayInfo = passwdFreePayInfo;
        PayData.largeAmountPayInfo = largeAmountPayInfo;
        PayData.needQueryVerifyItem = needQueryVerifyItem;
        PayData.newQuickPayMergeVerify = newQuickPayMergeVerify;
    }

    /**
     * Each value must match the exact string the server sends in defaultPayMethod. initHomeData,
     * isFirstAddCardPayMethod and isNewAccountAddNewCardPayMethod compare with equals, so case
     * matters.
     */
    public static final String PAY_METHOD_ADD_NEW_CARD = "addNewCardPay";
    public static final String PAY_METHOD_QUICK_PAY = "quickpay";
    public static final String PAY_METHOD_EBANK = "ebank";
    public static final String PAY_METHOD_BALANCE = "balance";
    public static final String PAY_METHOD_NEWEBANK = "newEbank";
    public static final String PAY_METHOD_BALANCE_COMBINE_PAY = "balanceCombinePay";
    public static final String PAY_METHOD_PREPAY = "precard";
    public static final String PAY_METHOD_ADD_NEW_CARD_NEW = "add_new_card";

    public static final String PAY_METHOD_FIRST_ADD_CARD = "first_add_card";
    public static final String PAY_METHOD_NEW_ACCOUNT_ADD_NEW_CARD = "new_account_add_new_card";

    public static final String PAY_METHOD_WALLETBALANCE = "walletBalance";
    // 钱包组合支付
    public static final String PAY_METHOD_WALLET_BALANCE_COMBINE_PAY = "walletBalanceCombinePay";

    // 免密支付
    public static final String PAY_METHOD_PASSWDFREE_PAY = "passwdFreePay";

    //拆分金额
    public static final String PAY_METHOD_SPLIT_PAY = "splitPay";

    public static final String PAY_METHOD_LARGEAMOUNTPAY = "largeAmountPay";

    //大额转小额
    public static final String PAY_METHOD_SPLIT_LARGE_AMOUNT_PAY = "splitLargeAmountPay";

    public static final String PAY_METHOD_NONE = "none";


    /**
     * The context is used only for the ebank degrade check and the fingerprint checks. The steps
     * write into the same static PayData and BaseData fields, so their order matters.
     */
    public void initHomeData(FragmentActivity context) {
        // Must run before getQuickPay and initPayMethodData so that whichever card gets selected
        // or copied already has its points attached.
        jifen2Bank();

        if (!TextUtils.isEmpty(payOrderId)) {
            BaseData.getBus().orderId = payOrderId;
        }

        // False whenever bankJifenInfo is missing.
        PayData.useBankJifenAsDefault = bankJifenInfo != null && bankJifenInfo.isUseBankJifenAsDefault();

        BaseData.accountState = accountState;
        BaseData.accountMobile = accountMobile;
        BaseData.userName = accountName;
        BaseData.hasShortPwd = hasShortPwd;

        PayData.newBindCardInfo = newBindCardInfo;
        // Rebuilt on every load, and never left null; a missing response list gives an empty one.
        PayData.firstBindCardInfos = new ArrayList<>();
        if (firstBindCardInfos != null) {
            PayData.firstBindCardInfos.addAll(firstBindCardInfos);
        }

        PayData.specificCardInfos = new ArrayList<>();
        if (specificCardInfos != null) {
            PayData.specificCardInfos.addAll(specificCardInfos);
        }

        PayData.ebankInfo = ebankInfo;
        // PayData.ebankInfo is the same object as this.ebankInfo, so clearing ebanks here also
        // clears it on this instance. With ebanks null, the ebank branch below can never select a
        // bank.
        if (DemoteCfgData.processEbankPayDegrade(context)) {
            if (PayData.ebankInfo != null) {
                PayData.ebankInfo.ebanks = null;
            }
        }

        // && binds tighter than ||, so "precard" selects balanceInfo even when it is null or
        // unusable. For example, "precard" with balanceInfo null sets nowPayChooser to null, which
        // the null check below then replaces with PayChooserImpl. The instanceof test keeps
        // balance selected when it was already the selection before this reload.
        if (balanceInfo != null && balanceInfo.display && balanceInfo.isUsable() &&
                (PAY_METHOD_BALANCE_COMBINE_PAY.equals(defaultPayMethod) || PAY_METHOD_BALANCE.equals(defaultPayMethod) || PayData.nowPayChooser instanceof BalanceInfo)
                || PAY_METHOD_PREPAY.equals(defaultPayMethod)) {
            PayData.nowPayChooser = balanceInfo;
        } else if (PAY_METHOD_QUICK_PAY.equals(defaultPayMethod)
                || installmentInfo != null) {
            // Any installmentInfo forces the quick-pay branch whatever defaultPayMethod says.
            // getQuickPay may return null, which the later null check covers.
            PayData.nowPayChooser = getQuickPay();
        } else if (PayData.ebankInfo != null && PayData.ebankInfo.isDisplay && PAY_METHOD_EBANK.equals(defaultPayMethod)) {
            // Only the first bank in the list is considered. If it is missing or unusable,
            // nowPayChooser is not assigned here and keeps whatever value it held before this
            // call.
            if (PayData.ebankInfo.ebanks != null && !PayData.ebankInfo.ebanks.isEmpty() && PayData.ebankInfo.ebanks.get(0) != null && PayData.ebankInfo.ebanks.get(0).isUsable()) {
                PayData.nowPayChooser = PayData.ebankInfo.ebanks.get(0);
            }
        } else if (PAY_METHOD_SPLIT_PAY.equals(defaultPayMethod)) {
            // splitInfo may be null here; the null check after the chain substitutes
            // PayChooserImpl.
            PayData.nowPayChooser = splitInfo;
        } else if (PAY_METHOD_SPLIT_LARGE_AMOUNT_PAY.equals(defaultPayMethod)) {
            PayData.nowPayChooser = splitLargeAmountInfo;
        } else if (walletBalanceInfo != null && (PAY_METHOD_WALLETBALANCE.equals(defaultPayMethod) || PAY_METHOD_WALLET_BALANCE_COMBINE_PAY.equals(defaultPayMethod) || PayData.nowPayChooser instanceof WalletBalanceInfo)) {
            PayData.nowPayChooser = walletBalanceInfo;
        } else if (passwdFreePayInfo != null && PAY_METHOD_PASSWDFREE_PAY.equals(defaultPayMethod)) {
            PayData.nowPayChooser = passwdFreePayInfo;
        } else if (PAY_METHOD_NONE.equals(defaultPayMethod)) {
            PayData.nowPayChooser = PayChooserImpl.newInstance();
        } else {
            // 新增支付方式默认选中非快捷支付
            PayData.nowPayChooser = PayChooserImpl.newInstance();
        }
        // After this, nowPayChooser is never null, whichever branch ran.
        if (PayData.nowPayChooser == null) {
            PayData.nowPayChooser = PayChooserImpl.newInstance();
        }
        PayData.promoteLimitDto = promoteLimitDto;
        PayData.accountShowName = showAccountName;

        PayData.disableAutoFingerprintVerify = disableAutoFingerprintVerify;
        if (fingerprintPermissionDto != null) {
            parsePayFinger(fingerprintPermissionDto, context);
            // Reset on every load, so a fingerprint use recorded in an earlier session does not
            // carry over.
            PayData.isUseFingerprintOnce = false;
            PayData.isCanSetFingerprintPay = fingerprintPermissionDto.isCanSetFingerprintPay;
            PayData.isOpenFingerprintPay = fingerprintPermissionDto.isOpenFingerprintPay;
            PayData.isCanUseFingerprintPay = fingerprintPermissionDto.isCanUseFingerprintPay;
            PayData.biometricsDisplayInfo = fingerprintPermissionDto.biometricsDisplayInfo;
        }

        // initPayMethodData runs last and overwrites BaseData.cardInfos and several PayData
        // fields, so anything that reads those fields must come after it.
        initInstallmentInfo();
        initAmountData();
        initSwitchAccount();
        initBindAccount();

        initPayMethodData();
    }

    /**
     * Can only turn flags off, never on. Pre-API-23 and rooted devices lose both flags. If setting
     * is not allowed the method stops; otherwise a helper check result other than 1 clears both
     * flags. Finally, use is kept only when the helper holds a stored token.
     */
    private void parsePayFinger(FingerprintDto fingerprint, Context context) {
        // 6.0之前 或者 root用户 不支持指纹
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || new Root().isDeviceRooted()) {
            fingerprint.isCanSetFingerprintPay = false;
            fingerprint.isCanUseFingerprintPay = false;
        }

        if (!fingerprint.isCanSetFingerprintPay) {
            return;
        }
        FingerPrintHelper helper = new FingerPrintHelper(context.getApplicationContext());
        if (helper.checkFingerprintAvailable(context.getApplicationContext()) != 1) {
            fingerprint.isCanSetFingerprintPay = false;
            fingerprint.isCanUseFingerprintPay = false;
            return;
        }
        if (fingerprint.isCanUseFingerprintPay && !helper.containsToken()) {
            fingerprint.isCanUseFingerprintPay = false;
        }
    }

    /**
     * Indexes the points entries by bank id; when two entries share a bank id, the later one wins.
     * Each card of a matching bank gets that entry unless its quick pay id is in the entry's
     * limitQuickPayIds. For example, bank B with limit list ["q1"] attaches to B's card "q2" but
     * skips card "q1".
     */
    private void jifen2Bank() {
        HashMap<String, BankJifenDto> bankJifenMaps = null;
        if (bankJifenInfo != null && bankJifenInfo.getBankJifens() != null && bankJifenInfo.getBankJifens().size() > 0) {
            // 8 is only an initial capacity; the map grows if more banks arrive.
            bankJifenMaps = new HashMap<>(8);
            for (BankJifenDto bankJifen : bankJifenInfo.getBankJifens()) {
                bankJifenMaps.put(bankJifen.getBankId(), bankJifen);
            }
        }

        if (bankJifenMaps == null) {
            return;
        }
        if (cardInfos != null && cardInfos.size() > 0) {
            for (PayCard card : cardInfos) {
                BankJifenDto jifen = bankJifenMaps.get(card.bankId);
                if (jifen != null) {
                    ArrayList<String> limitQuickPayIds = jifen.getLimitQuickPayIds();
                    if (limitQuickPayIds != null && limitQuickPayIds.contains(card.getBankQuickPayId())) {
                        continue;
                    }
                    card.setJifen(jifen);
                }
            }
        }
    }


    public static class OrderedPayMethod {
        public static final String AVAILABLE_CARD = "AVAILABLE_CARD";
        public static final String UN_AVAILABLE_CARD = "UN_AVAILABLE_CARD";
        public static final String NEW_CARD = "NEW_CARD";
        public static final String RECOMMEND_BIND_CARD = "RECOMMEND_BIND_CARD";
        public static final String FIRST_CARD = "FIRST_CARD";
        public static final String WALLET_BALANCE = "WALLET_BALANCE";
        public static final String F_V_AMOUNT_DRAWN = "F_V_AMOUNT_DRAWN";
        public static final String BALANCE = "BALANCE";
        public static final String FREE_PWD_PAY = "FREE_PWD_PAY";
        public static final String BIND_ACCOUNT = "BIND_ACCOUNT";
        public static final String E_BANK = "E_BANK";
        public static final String NORMAL_BANK_TRANSFER = "NORMAL_BANK_TRANSFER";
        public static final String BANK_TRANSFER = "BANK_TRANSFER";
        public static final String SPLIT_PAY = "SPLIT_PAY";
        public static final String SWITCH_ACCOUNT_PAY = "SWITCH_ACCOUNT_PAY";
    }

    public static class H5Info {
        public String directUrl;
    }

    /**
     * Its signature and verify-policy answers depend on whether PayData currently reports
     * wallet-plus-combined pay as selected, so the same object answers differently once that
     * selection changes.
     */
    public static class WalletBalanceInfo implements IPayChooser, INeedFacePromotion, ISupportPasswdFreePay {
        public String msg;
        public String useable;
        public String couponInfo;
        public String amount;
        public boolean needPaySign;
        public boolean needFacePromotion;
        public Map cardFreePayInfo;
        public boolean balanceCombinePay;
        public boolean combineNeedPaySign;
        public boolean supportPasswdFreePay;
        public boolean passwordFreePaymentLimit;
        public String tips;
        public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;
        public ArrayList<BaseVerifyPolicy> balanceCombineBaseVerifyPolicy;

        @Override
        public boolean needFacePromotion() {
            return needFacePromotion;
        }

        @Override
        public boolean supportPasswdFreePay() {
            // Password-free pay is offered only for plain wallet payment, never when the server
            // marks it as combined with another method.
            return supportPasswdFreePay && !balanceCombinePay;
        }

        @Override
        public boolean passwordFreePaymentLimitCoupon() {
            return passwordFreePaymentLimit;
        }

        @Override
        public String getTitle() {
            // A null amount prints as an empty figure rather than the text "null".
            return String.format("藏宝阁钱包(可用¥%s)", this.amount == null ? "" : this.amount);
        }

        @Override
        public String getDesp() {
            return msg;
        }

        @Override
        public String getIconUrl() {
            return null;
        }

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public int getIconDefaultRes() {
            return R.drawable.epaysdk_icon_wallet_balance_info;
        }

        @Override
        public boolean isUsable() {
            // Only the exact string "USEABLE" counts as usable; null or any other value is
            // unusable.
            return "USEABLE".equals(useable);
        }

        @Override
        public String getCouponInfo() {
            return couponInfo;
        }

        @Override
        public boolean needPaySignature() {
            if (PayData.selectWalletBalanceCombinePay()) {
                return combineNeedPaySign;
            }
            return needPaySign;
        }

        @Override
        public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
            // The combined policy list applies only when combined pay is selected, no combine
            // quick pay id is set and combineBalanceInfo exists; otherwise the plain list is
            // returned. The setter below uses the same test, so a set followed by a get reaches
            // the same list.
            if (PayData.selectWalletBalanceCombinePay()) {
                if (TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
                    return balanceCombineBaseVerifyPolicy;
                }
            }
            return baseVerifyPolicy;
        }

        @Override
        public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> policy) {
            if (PayData.selectWalletBalanceCombinePay()) {
                if (TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
                    balanceCombineBaseVerifyPolicy = policy;
                    return;
                }
            }
            baseVerifyPolicy = policy;
        }

    }

    /**
     * A fixed-title choice that never needs a pay signature and has no verify policy;
     * setBaseVerifyPolicy discards its argument.
     */
    public static class PasswdFreePayInfo implements IPayChooser {
        public String msg;
        public String useable;
        public String couponInfo;
        public boolean passwordFreePaymentLimit;

        @Override
        public boolean passwordFreePaymentLimitCoupon() {
            return passwordFreePaymentLimit;
        }

        @Override
        public String getTitle() {
            return "免密支付";
        }

        @Override
        public String getDesp() {
            return msg;
        }

        @Override
        public String getIconUrl() {
            return null;
        }

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public int getIconDefaultRes() {
            return R.drawable.epaysdk_icon_passwd_free;
        }

        @Override
        public boolean isUsable() {
            return "USEABLE".equals(useable);
        }

        @Override
        public String getCouponInfo() {
            return couponInfo;
        }

        @Override
        public boolean needPaySignature() {
            return false;
        }

        @Override
        public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
            return null;
        }

        @Override
        public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> policy) {
        }

    }

    /**
     * Counts as usable only when code is FACE_PROMOTE_CAN; the other two codes make it an unusable
     * entry.
     */
    public static class PromoteLimitDto implements IPayChooser {
        public static final String FACE_PROMOTE_CAN = "FACE_PROMOTE_CAN";
        public static final String FACE_PROMOTE_LIMIT = "FACE_PROMOTE_LIMIT";
        public static final String FACE_PROMOTE_AUDITING = "FACE_PROMOTE_AUDITING";

        @Retention(RetentionPolicy.SOURCE)
        public @interface Code {
        }

        /**
         * Starts as the verify-limit drawable; setIconDefaultRes replaces it.
         */
        private int iconDefaultRes = R.drawable.epaysdk_icon_verify_limit;
        public String code;
        public String title;
        public String desc;

        @Override
        public boolean isUsable() {
            return FACE_PROMOTE_CAN.equals(code);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesp() {
            return desc;
        }

        @Override
        public String getIconUrl() {
            return null;
        }

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public boolean needPaySignature() {
            return false;
        }

        @Override
        public int getIconDefaultRes() {
            return iconDefaultRes;
        }

        public void setIconDefaultRes(int iconDefaultRes) {
            this.iconDefaultRes = iconDefaultRes;
        }

        @Override
        public String getCouponInfo() {
            return null;
        }

        @Override
        public boolean passwordFreePaymentLimitCoupon() {
            return false;
        }

        @Override
        public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
            return null;
        }

        @Override
        public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> policy) {
        }

    }

    /**
     * Assigns only when the response has the list, so a null list keeps the accounts already on
     * PayData.
     */
    private void initBindAccount() {
        if (toBindAccounts != null) {
            PayData.toBindAccounts = toBindAccounts;
        }
    }

    private void initSwitchAccount() {
        PayData.switchAccountPermit = SwitchAccountPermit.newInstance(this.hasChangeAccountPower, this.changeAccountDisableReason);
    }

    /**
     * PayData.installmentInfo is the same object as this field, so marking the first coupon
     * through it also marks this instance's coupon. An empty or missing coupon list marks nothing.
     */
    private void initInstallmentInfo() {
        PayData.installmentInfo = installmentInfo;
        if (installmentInfo != null && installmentInfo.couponInfos != null && !installmentInfo.couponInfos.isEmpty()) {
            PayData.installmentInfo.couponInfos.get(0).isMark = true;
        }
    }

    /**
     * Returns null unless the first card exists. With defaultQuickPayId set, the first usable card
     * whose quick pay id matches wins. Otherwise the first card is returned if it is usable or an
     * installment is present. For example, with cards [A unusable, B usable "2"], default "2"
     * gives B. Default "3" gives A only when installmentInfo is non-null, and null otherwise.
     */
    public IPayChooser getQuickPay() {
        if (cardInfos != null && !cardInfos.isEmpty() && cardInfos.get(0) != null) {
            if (!TextUtils.isEmpty(defaultQuickPayId)) {
                for (int i = 0; i < cardInfos.size(); i++) {
                    PayCard payCard = cardInfos.get(i);
                    if (payCard != null && payCard.isUsable() && TextUtils.equals(payCard.getBankQuickPayId(), defaultQuickPayId)) {
                        return payCard;
                    }
                }
            }

            if ((cardInfos.get(0).isUsable()) || installmentInfo != null) {
                return cardInfos.get(0);
            }
        }
        return null;
    }

    /**
     * fold and isUseable start true, so they stay true unless the response sets them.
     */
    public static class EbankInfo {

        public boolean isDisplay;
        public String note;

        public String ebankListUrl;
        public boolean fold = true;
        public List<Ebank> ebanks;
        public boolean isUseable = true;

        public static class Ebank implements IPayChooser {
            public String bankName;
            public String bankId;
            public String ebankUrl;
            public String availableAppBankId;

            /**
             * This field and sdk$SchemaJumpUrl hold client-side state that the code sets after the
             * response arrives.
             */
            @Expose(deserialize = false, serialize = false)
            private int sdk$SchemaPullStatus = 0;
            @Expose(deserialize = false, serialize = false)
            public String sdk$SchemaJumpUrl;
            private String iconUrl;
            private String note;
            private String bankType;
            private boolean isUseable;
            private String bankStyleId;

            /**
             * setSchemaPullState still records the value, but it is returned only once
             * availableAppBankId is non-empty.
             */
            public int getSchemaPullState() {
                // 没有可拉起的银行App时固定返回2
                if (TextUtils.isEmpty(availableAppBankId)) {
                    return 2;
                }
                return sdk$SchemaPullStatus;
            }

            public void setSchemaPullState(int state) {
                this.sdk$SchemaPullStatus = state;
            }


            @Override
            public String getTitle() {
                return bankName;
            }

            @Override
            public String getDesp() {
                return note;
            }

            @Override
            public String getIconUrl() {
                if (iconUrl != null && iconUrl.startsWith("//")) {
                    iconUrl = "https:" + iconUrl;
                }
                return iconUrl;
            }

            @Override
            public String getLabel() {
                // Only "debit" and "credit" produce a label; any other bankType, or null, gives no
                // label.
                if (TextUtils.equals("debit", bankType)) {
                    return LogicUtil.getStringByRes(R.string.epaysdk_pay_card_debit);
                } else if (TextUtils.equals("credit", bankType)) {
                    return LogicUtil.getStringByRes(R.string.epaysdk_pay_card_credit);
                } else {
                    return null;
                }
            }

            @Override
            public boolean isUsable() {
                return isUseable;
            }

            @Override
            public String getCouponInfo() {
                return null;
            }

            @Override
            public boolean needPaySignature() {
                return false;
            }

            @Override
            public int getIconDefaultRes() {
                return R.drawable.epaysdk_icon_bankdefault;
            }

            @Override
            public boolean passwordFreePaymentLimitCoupon() {
                return false;
            }

            @Override
            public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
                return null;
            }

            @Override
            public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> policy) {
            }

        }

        /**
         * A single mobile-banking list entry that is usable by default. setUseable changes
         * availability and its explanatory note together.
         */
        public static class EbankListItem implements IPayChooser {

            private String note;
            private boolean isUseable = true;

            @Override
            public String getTitle() {
                return "使用手机网银支付";
            }

            @Override
            public String getDesp() {
                return note;
            }

            @Override
            public String getIconUrl() {
                return null;
            }

            @Override
            public String getLabel() {
                return null;
            }

            @Override
            public int getIconDefaultRes() {
                return R.drawable.epaysdk_universalpay_ebank;
            }

            @Override
            public boolean isUsable() {
                return isUseable;
            }

            public void setUseable(boolean isUseable, String note) {
                this.isUseable = isUseable;
                this.note = note;
            }

            @Override
            public String getCouponInfo() {
                return null;
            }

            @Override
            public boolean needPaySignature() {
                return false;
            }

            @Override
            public boolean passwordFreePaymentLimitCoupon() {
                return false;
            }

            @Override
            public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
                return null;
            }

            @Override
            public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> policy) {
            }

        }


    }


    public boolean isFirstAddCardPayMethod() {
        return TextUtils.equals(PAY_METHOD_FIRST_ADD_CARD, defaultPayMethod);
    }

    /**
     * Either of the two new-card constants qualifies. TextUtils.equals treats a null
     * defaultPayMethod as no match.
     */
    public boolean isNewAccountAddNewCardPayMethod() {
        return TextUtils.equals(PAY_METHOD_NEW_ACCOUNT_ADD_NEW_CARD, defaultPayMethod) || TextUtils.equals(PAY_METHOD_ADD_NEW_CARD_NEW, defaultPayMethod);
    }

    /**
     * An account allowed to switch never gets sign-pay, even if the server asks for it.
     */
    public boolean shouldSignPay() {
        return needSignPay && !hasChangeAccountPower;
    }

    // 将原来选中的支付方式换成最新数据中对应的支付方式
    public void updateNowPayChooser() {
        // Depends on initPayMethodData having refreshed PayData and BaseData first. Choosers of
        // other types, such as ebank or split, are left as they are.
        if (PayData.nowPayChooser instanceof BalanceInfo) {

            PayData.nowPayChooser = PayData.balanceInfo;
        } else if (PayData.nowPayChooser instanceof Card) {
            // Matches by quick pay id. If no refreshed card matches, the old card object stays
            // selected.
            for (int i = 0; i < BaseData.cardInfos.size(); i++) {
                if (((Card) PayData.nowPayChooser).getBankQuickPayId().equals(BaseData.cardInfos.get(i).getBankQuickPayId())) {
                    PayData.nowPayChooser = BaseData.cardInfos.get(i);
                    return;
                }
            }
        } else if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            PayData.nowPayChooser = PayData.walletBalanceInfo;
        } else if (PayData.nowPayChooser instanceof PasswdFreePayInfo) {
            PayData.nowPayChooser = PayData.passwdFreePayInfo;
        }
    }
}
