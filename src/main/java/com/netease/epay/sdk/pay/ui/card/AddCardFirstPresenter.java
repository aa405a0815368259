/*
 * Runs the first step of adding a bank card: looking up the card type from the number, showing
 * bank, discount and agreement details, and sending the number on to the next step. queryCardBin
 * settles selectedCardInfo from a prefix lookup. showCardInfo then chains the bind-pay support
 * check, the deduction lookup and the pay-gate request, each updating the host view when its
 * response arrives. The bank list is cached in BaseData.supportBanksJsonEnCodes for the chooser
 * opened by changeCard, and the chooser's pick comes back through a local broadcast receiver that
 * the constructor registers and destory unregisters. nextClick queries the full card info, then
 * dealCardNumResponse either opens PayAddCard2Fragment or sends the add-card SMS.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.AddCardNumber;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.QueryCardTypeInfo;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.model.QueryBankInfo;
import com.netease.epay.sdk.base_card.presenter.IAddCardPresenter;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads and writes many fields not declared here (actv, cardNum, bankId, isCreditCard,
 * isSupportPay, discountLogic, prefillMobilePhone, accountName, ocr fields, clientRequestId),
 * which are shared between this class's asynchronous callbacks.
 */
public class AddCardFirstPresenter extends BaseAddCardPresenter<IAddCardView> implements IAddCardPresenter {

    /**
     * Null means no single bank and card type is settled. It is set by the prefix lookup only when
     * exactly one bank comes back, and by the chooser broadcast. showCardInfo, appendBankInfo and
     * dealCardNumResponse read it.
     */
    protected SupportBanks selectedCardInfo;
    /**
     * The view that every callback reports to; its activity becomes actv in the constructor.
     */
    protected IAddCardView host;

    /**
     * Acts only while the host shows the card-type input and the action matches. It builds a
     * SupportBanks from three extras, replaces the selection and reruns showCardInfo, which
     * requests bind-pay and pay-gate info again for the new bank.
     */
    BroadcastReceiver bankChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //选择完卡后，进行UI更新处理
            if (host.isInputCardTypeVisible() && "com.netease.epaysdk.addcard.change.bank".equals(intent.getAction())) {
                SupportBanks supportBanks = new SupportBanks();
                supportBanks.cardType = intent.getStringExtra("addcard_card_type");
                supportBanks.bankId = intent.getStringExtra("addcard_bank_id");
                supportBanks.bankName = intent.getStringExtra("addcard_bank_name");
                selectedCardInfo = supportBanks;
                showCardInfo();

                // showCardInfo has already set isCreditCard for a credit or debit pick, so the
                // tracked cardType matches the new bank; any other card type keeps the previous
                // flag.
                HashMap<String, String> attrs = new HashMap<>();
                appendBankInfo(attrs);
                host.trackData("normalBind", "cardTypeConfirm", "click", attrs);
            }
        }
    };

    /**
     * Last get_payGate_info_by_bank response. It stays null until one succeeds and is handed to
     * PayAddCard2Fragment in goNextPage.
     */
    private BankPayGateInfo payGateInfo;


    /**
     * Registers the receiver in the constructor, so destory() must be called or the receiver stays
     * registered with LocalBroadcastManager.
     */
    public AddCardFirstPresenter(IAddCardView host) {
        this.host = host;
        // The host's activity must be an SdkActivity, or this cast throws ClassCastException.
        actv = (SdkActivity) host.getActivity();
        //接收换卡广播
        LocalBroadcastManager.getInstance(actv).registerReceiver(bankChangedReceiver, new IntentFilter("com.netease.epaysdk.addcard.change.bank"));
    }

    /**
     * The bank list lives in a static BaseData field, so only the first presenter fetches it. When
     * the fetch is needed, afterInitView runs only after it succeeds with a non-null response.
     */
    public void initView() {
        if (!TextUtils.isEmpty(BaseData.supportBanksJsonEnCodes)) {
            afterInitView();
        } else {
            queryBanks();
        }
    }

    /**
     * Empty hook that runs once the bank list is available.
     */
    protected void afterInitView() {

    }

    @Override
    public void queryCardBin(String cardNum) {
        // Records entry into the bind-card flow on every prefix lookup, not just the first.
        new TrackEventBiz().enterBindCard(actv, "normalBind");//首次加卡
        // Stored so that nextClick-independent steps and goNextPage use the same number.
        this.cardNum = cardNum;
        HttpClient.startRequest("query_card_info_by_prefix.htm",
                makeQueryCardInfoRequest(cardNum), false, actv, new NetCallback<QueryCardTypeInfo>() {
                    @Override
                    public void success(FragmentActivity act, QueryCardTypeInfo response) {//查询支持开通的卡种类
                        // Exactly one bank entry is taken as the selection. Zero or several
                        // entries clear it, so with two entries the view gets showCardInfo(null)
                        // and the user must choose.
                        if (hasCardType(response)) {//可以推荐用户使用的某一种卡
                            selectedCardInfo = response.supportBanks.get(0);
                        } else {//有多种卡种类可供用户选择
                            selectedCardInfo = null;
                        }
                        // Runs even on a null response, which always resets the selection to null.
                        showCardInfo();
                        // Only identified users get the prefilled phone.
                        if (BaseData.identityInfo != null && BaseData.identityInfo.identified) {
                            getPrefillMobilePhone();
                        }
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                        super.onUnhandledFail(act, response);
                        // On failure the earlier selectedCardInfo is kept and shown again.
                        showCardInfo();
                        if (BaseData.identityInfo != null && BaseData.identityInfo.identified) {
                            getPrefillMobilePhone();
                        }
                    }
                }, false);
    }


    /**
     * Without the flag, a pay-gate success does not open all input items.
     */
    protected void showCardInfo() {
        showCardInfo(false);
    }

    //showInputAllInfo为true时，在getCvv2Info请求成功后展示全部输入项
    protected void showCardInfo(boolean showInputAllInfo) {
        //卡种初步确定后，需要去查询该行是否支持绑卡支付，支持其首选的优惠信息叫什么
        getSupportBindPay(selectedCardInfo == null ? null : selectedCardInfo.bankId);
        //卡信息（银行信用卡储蓄卡）展示
        if (selectedCardInfo == null) {//未选中
            // With no selection, getCvv2Info is not called, so payGateInfo and the agreement view
            // keep their previous values.
            isCreditCard = false;
            host.showCardInfo(null);
        } else {
            String cardInfo;
            // Only "credit" and "debit" set isCreditCard; any other type shows just the bank name
            // and leaves the flag as it was.
            if (TextUtils.equals(selectedCardInfo.cardType, "credit")) {
                cardInfo = selectedCardInfo.bankName + " 信用卡";
                isCreditCard = true;
            } else if (TextUtils.equals(selectedCardInfo.cardType, "debit")) {
                cardInfo = selectedCardInfo.bankName + " 储蓄卡";
                isCreditCard = false;
            } else {
                cardInfo = selectedCardInfo.bankName;
            }
            host.showCardInfo(cardInfo);
            // The pay-gate callback reads isCreditCard when the response arrives, so a later
            // change to the selection before then affects which input items are built.
            getCvv2Info(selectedCardInfo.bankId, showInputAllInfo);
        }

    }

    /**
     * Returns without a request for an empty bankId; otherwise it sends payGateInfo {bankId} with
     * bizType "order".
     */
    private void getCvv2Info(String bankId, boolean showInputAllInfo) {
        if (TextUtils.isEmpty(bankId)) {
            return;
        }
        JSONObject data = new JsonBuilder().build();
        JSONObject child = new JSONObject();
        LogicUtil.jsonPut(child, "bankId", bankId);
        LogicUtil.jsonPut(data, "payGateInfo", child);
        LogicUtil.jsonPut(data, "bizType", "order");
        HttpClient.startRequest("get_payGate_info_by_bank.htm", data, false, actv, new NetCallback<BankPayGateInfo>() {
            @Override
            public void success(FragmentActivity fragment, BankPayGateInfo response) {
                // Saved before the view updates so that goNextPage can forward it.
                payGateInfo = response;
                host.updateAgreementAndButton(payGateInfo);
                host.initBankInputItemView(isCreditCard);
                if (showInputAllInfo) {
                    host.showInputAllInfo();
                }
            }
        }, false);
    }

    //判断cardtype中是否只有一种卡
    private boolean hasCardType(QueryCardTypeInfo supportedCardTypeInfo) {
        // True only when the list has exactly one entry; null lists and lists of any other size
        // give false.
        return supportedCardTypeInfo != null && supportedCardTypeInfo.supportBanks != null && supportedCardTypeInfo.supportBanks.size() == 1;

    }

    /**
     * Requests only while no non-empty phone is cached, so a cached response with an empty phone
     * triggers another request. A success updates the view only while the host is visible, and a
     * failure always shows an empty phone.
     */
    public void getPrefillMobilePhone() {
        if (prefillMobilePhone == null || TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
            HttpClient.startRequest("get_prefill_mobile_phone.htm", new JsonBuilder().build(), false, host.getActivity(), new NetCallback<PrefillMobilePhone>() {
                @Override
                public void success(FragmentActivity act, PrefillMobilePhone response) {
                    if (host != null && host.isVisible()) {
                        prefillMobilePhone = response;
                        if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                            host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                        } else {
                            host.showPrefillMobilePhone("");
                        }
                    }
                }

                @Override
                public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                    host.showPrefillMobilePhone("");
                }
            }, false);
        }
    }

    /**
     * An empty bankId clears support and discount at once. Otherwise the deduction lookup runs
     * only when the server reports bind-pay support.
     */
    private void getSupportBindPay(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            isSupportPay = false;
            discountLogic = null;
            host.showDiscount(null);
            return;
        }
        requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
            @Override
            public void success(FragmentActivity act, IsSupportBindPay response) {
                isSupportPay = response.isSupport;
                if (isSupportPay) {
                    getDeductionByBank(bankId);
                } else {
                    discountLogic = null;
                    host.showDiscount(null);
                }
            }
        }, false);
    }

    /**
     * An empty couponDeductionAmount is treated the same as no discount; any other response is
     * passed to the view unchanged.
     */
    private void getDeductionByBank(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            return;
        }
        requestDeductionByBank(bankId, new NetCallback<GetDeductionByBankMsg>() {
            @Override
            public void success(FragmentActivity act, GetDeductionByBankMsg response) {
                if (response == null || TextUtils.isEmpty(response.couponDeductionAmount)) {
                    discountLogic = null;
                    host.showDiscount(null);
                } else {
                    host.showDiscount(response);
                }
            }
        }, false);
    }

    //追加银行卡埋点信息
    private void appendBankInfo(Map<String, String> attrs) {
        // A null map is ignored, so callers may pass one without checking.
        if (attrs == null) {
            return;
        }
        attrs.put("bankId", selectedCardInfo != null ? selectedCardInfo.bankId : "");
        // Reports "debit" whenever isCreditCard is false, including when no bank is selected.
        attrs.put("cardType", isCreditCard ? "credit" : "debit");
        attrs.put("bankName", selectedCardInfo != null ? selectedCardInfo.bankName : "");

    }

    @Override
    public void changeCard() {//进入选择银行卡Fragment
        // The chooser opens only inside a FragmentLayoutActivity, but the click is tracked either
        // way. The chosen bank returns through bankChangedReceiver.
        if (actv instanceof FragmentLayoutActivity) {
            ChooseCardBankFragment fragment = ChooseCardBankFragment.getInstance_SeclectMode(BaseData.supportBanksJsonEnCodes);
            ((FragmentLayoutActivity) actv).setContentFragment(fragment);
        }
        HashMap<String, String> attrs = new HashMap<>();
        appendBankInfo(attrs);
        host.trackData("normalBind", "cardType", "click", attrs);

    }

    /**
     * Fills the cache that initView checks and that changeCard hands to the chooser.
     */
    protected void queryBanks() {
        JSONObject jsonObject = new JsonBuilder().addBizType().build();
        // payType is sent only for "preAuth".
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jsonObject, "payType", BaseData.payType);
        }
        // When AddCardOpenLogic.isCMBAppInstalled is false, bankAppInstallFlag is added as a JSON
        // string holding cmbAppInstallFlag false.
        if (!AddCardOpenLogic.isCMBAppInstalled(actv)) {
            JSONObject bankAppInstallInfo = new JSONObject();
            LogicUtil.jsonPut(bankAppInstallInfo, "cmbAppInstallFlag", Boolean.FALSE);
            LogicUtil.jsonPut(jsonObject, "bankAppInstallFlag", bankAppInstallInfo.toString());
        }

        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && !TextUtils.isEmpty(controller.bankStyleId)) {
            LogicUtil.jsonPut(jsonObject, "bankStyleId", controller.bankStyleId);
        }
        HttpClient.startRequest("query_all_sign_bank_list.htm", jsonObject,
                false, actv, new NetCallback<QueryBankInfo>() {
                    @Override
                    public void success(FragmentActivity act, QueryBankInfo response) {
                        // A null response leaves the cache empty, and afterInitView does not run.
                        if (response != null) {
                            BaseData.supportBanksJsonEnCodes = response.toString();
                            afterInitView();
                        }
                    }
                });
    }

    @Override
    public void updateOcrParams(JSONObject ocrJson) {
        // A null argument resets both OCR fields to empty values.
        if (ocrJson == null) {
            ocrQualityValue = "";
            ocrWarningCode = new ArrayList<>();
        } else {
            String quality = ocrJson.optString("ocrQualityValue");
            List<Integer> warnCode = new ArrayList<>();
            try {
                // opt returns the stored object as it is, so the cast works only when an ArrayList
                // was put in. A JSONArray throws here and leaves warnCode empty.
                ArrayList<Integer> optArray = (ArrayList<Integer>) ocrJson.opt("ocrWarningCode");
                if (optArray != null && !optArray.isEmpty()) {
                    warnCode.addAll(optArray);
                }
            } catch (Exception e) {
            }
            ocrQualityValue = quality;
            ocrWarningCode = warnCode;
        }
    }

    @Override
    public void updateCreditExpire(String creditExpire) {
        this.creditExpire = creditExpire;
    }

    @Override
    public void nextClick(String cardNum) {
        // The same attrs map is reused by every callback below, so each callResult event also
        // carries the length and prefix. For example, a 16-digit number gives cardNum "16" and a
        // cardPrefix of its first 10 digits, while an 8-digit number is sent whole.
        this.cardNum = cardNum;
        final Map<String, String> attrs = new HashMap<>();
        attrs.put("cardNum", String.valueOf(cardNum.length()));
        attrs.put("cardPrefix", cardNum.length() > 10 ? cardNum.substring(0, 10) : cardNum);
        appendBankInfo(attrs);
        host.trackData("normalBind", "nextButton", "click", attrs);

        //请求查询卡信息
        HttpClient.startRequest("query_card_info.htm", makeQueryCardInfoRequest(this.cardNum), false, actv, new NetCallback<AddCardNumber>() {
            @Override
            public void onResponseArrived() {
                // Re-enables the button whenever any response arrives, whether it succeeded or
                // failed.
                host.setButtonEnable(true);
            }

            @Override
            public void success(FragmentActivity act, AddCardNumber response) {
                attrs.put("result", "SUCCESS");
                attrs.put("frid", clientRequestId);
                appendBankInfo(attrs);
                host.trackData("normalBind", "nextButton", "callResult", attrs);
                dealCardNumResponse(response);
            }

            @Override
            public void onUnhandledFail(final FragmentActivity activity, final NewBaseResponse response) {
                // Codes in ErrorConstant.changeBankList show a two-button dialog. The right button
                // finishes this activity, sets foceToPayChooser on the pay controller and restarts
                // PayingActivity; the left button does nothing. All other codes get the default
                // handling.
                if (ErrorConstant.changeBankList.contains(response.retcode)) {
                    DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", response.retcode, response.retdesc);
                    LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public String getMsg() {
                            return response.retdesc;
                        }

                        @Override
                        public String getRight() {
                            return "更换支付方式";
                        }

                        @Override
                        public void leftClick() {

                        }

                        @Override
                        public void rightClick() {
                            activity.finish();
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            if (controller != null) {
                                controller.foceToPayChooser = true;
                            }
                            PayingActivity.startActivity(activity);
                        }
                    }), activity);
                } else {
                    super.onUnhandledFail(activity, response);
                }
            }

            // Tracks the failure with its code and message, then leaves the return value to the
            // superclass.
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // For 090109 the event is reported through PacManHelper before the failure is
                // tracked; the encryption key is not part of the report.
                if ("090109".equals(response.retcode)) {
                    SWBuilder builder = new SWBuilder();
                    builder.action("EP_090109");
                    PacManHelper.eat(builder.build());
                }
                attrs.put("result", "FAILED");
                attrs.put("errorSource", "after");
                attrs.put("errorCode", response.retcode);
                attrs.put("errorMsg", response.retdesc);
                attrs.put("frid", clientRequestId);
                appendBankInfo(attrs);
                host.trackData("normalBind", "nextButton", "callResult", attrs);
                return super.parseFailureBySelf(response);

            }
        });


    }

    /**
     * Sets encrypted to true only when aesEncode changed the number. A null number adds neither
     * cardNo nor encrypted.
     */
    protected JSONObject makeQueryCardInfoRequest(String cardNumber) {
        JSONObject data = new JsonBuilder().addBizType().build();
        if (cardNumber != null) {
            String encrypted = DigestUtil.aesEncode(cardNumber, ControllerRouter.getTopBus());
            LogicUtil.jsonPut(data, "encrypted", !cardNumber.equals(encrypted));
            LogicUtil.jsonPut(data, "cardNo", encrypted);
        }
        return data;
    }

    @Override
    public boolean isIdentified() {
        return BaseData.identityInfo != null && BaseData.identityInfo.identified;
    }

    @Override
    protected String getCardAccountName() {
        // BaseData.userName takes precedence over the accountName returned by query_card_info.
        if (!TextUtils.isEmpty(BaseData.userName)) {
            return BaseData.userName;
        }
        if (!TextUtils.isEmpty(accountName)) {
            return accountName;
        }
        return null;

    }

    @Override
    protected String getCVV2() {
        return host.getInputLayout().getContent(5);
    }

    @Override
    protected String getMobilePhone() {
        return host.getMobilePhone();
    }

    @Override
    protected String getCertNo() {
        //由子类重写
        return null;
    }

    //根据银行卡和本人认证关系，决定是否进入下一步
    private void dealCardNumResponse(AddCardNumber response) {
        // The selection overrides bankId and isCreditCard only when it has a bankId; otherwise the
        // earlier values stay.
        if (selectedCardInfo != null && !TextUtils.isEmpty(selectedCardInfo.bankId)) {
            bankId = selectedCardInfo.bankId;
            isCreditCard = TextUtils.equals(selectedCardInfo.cardType, "credit");
        }
        // Passing true makes a successful pay-gate response open all input items.
        showCardInfo(true);
        // isSameIdentityResignCard is always false here, so the branch depends only on
        // isIdentified unless a subclass overrides it.
        if (!isIdentified() && !isSameIdentityResignCard()) {//非认证用户
            goNextPage(isCreditCard, bankId, response.accountName);
        } else {//认证用户或同一身份证补签
            accountName = response.accountName;
            sendAddCardSms();
        }
    }

    /**
     * Builds the second step from the current card, phone, pay-gate and OCR state; it does nothing
     * once host is null.
     */
    protected void goNextPage(boolean isCreditCard, String bankId, String accountName) {
        if (host != null) {
            PayAddCard2Fragment payAddCard2Fragment =
                    PayAddCard2Fragment.newInstance(isCreditCard, bankId, cardNum, accountName, getMobilePhone(),
                            prefillMobilePhone, payGateInfo, ocrQualityValue, ocrWarningCode);
            host.addNextFragment2Activity(payAddCard2Fragment);
        }
    }

    @Override
    public void destory() {
        // Must be called when the presenter is done, since the constructor registered the
        // receiver.
        if (actv != null) {
            LocalBroadcastManager.getInstance(actv).unregisterReceiver(bankChangedReceiver);
        }
    }

    //判断是否是同一身份证补签
    public boolean isSameIdentityResignCard() {
        return false;
    }

    @Override
    protected void trackData(Map<String, String> attrs) {
        // Sends the same event name as the nextButton callResult path, with bank fields added.
        appendBankInfo(attrs);
        host.trackData("normalBind", "nextButton", "callResult", attrs);
    }

}
