/*
 * Drives the first page of normal card binding, where the user enters a card number. The bank list
 * is loaded or reused from BaseData, and the bank and card type are fixed by a bin query, a
 * bank-change broadcast or a limited-bank preselection. Each change of selectedCardInfo goes
 * through showCardInfo, which refreshes the label, isCreditCard and the pay gate info. nextClick
 * then queries the full card info and either sends the sign SMS directly or opens the second page
 * with the collected state. The constructor registers a local receiver that destory must
 * unregister.
 */
package com.netease.epay.sdk.card.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.AddCardNumber;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.QueryCardTypeInfo;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.biz.OnlyAddCardDataCollectBiz;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.model.QueryBankInfo;
import com.netease.epay.sdk.base_card.presenter.IAddCardPresenter;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.biz.DataCollectBiz;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.ICardConfigMade;
import com.netease.epay.sdk.ui.GuardianConsentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddCardFirstPresenter extends BaseAddCardPresenter<IAddCardView> implements IAddCardPresenter {

    /**
     * Filled only by a successful get_payGate_info_by_bank request and handed to the second page;
     * it stays null until one returns.
     */
    private BankPayGateInfo bankPayGateInfo;
    /**
     * Read once in the constructor from the activity's config and left 0 when there is none;
     * values 7, 12 and 13 switch behaviour below.
     */
    private int type;
    /**
     * Current bank and card type; null means the type is unknown, which clears the label and
     * resets isCreditCard.
     */
    protected SupportBanks selectedCardInfo;

    /**
     * A broadcast is ignored while the card-type row is hidden; otherwise its extras replace the
     * selection wholesale, so a missing extra becomes null rather than keeping the old value.
     */
    BroadcastReceiver bankChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!host.isInputCardTypeVisible()) {
                return;
            }
            if ("com.netease.epaysdk.addcard.change.bank".equals(intent.getAction())) {
                SupportBanks supportBanks = new SupportBanks();
                supportBanks.cardType = intent.getStringExtra("addcard_card_type");
                supportBanks.bankId = intent.getStringExtra("addcard_bank_id");
                supportBanks.bankName = intent.getStringExtra("addcard_bank_name");

                selectedCardInfo = supportBanks;
                showCardInfo();


                HashMap<String, String> attr = new HashMap<>();
                appendBankInfo(attr);
                host.trackData("normalBind", "cardTypeConfirm", "click", attr);
            }
        }
    };

    /**
     * Exactly one supported bank is needed; zero or several matches count as undetermined.
     */
    private boolean hasCardType(QueryCardTypeInfo cardTypeInfo) {
        return cardTypeInfo != null && cardTypeInfo.supportBanks != null && cardTypeInfo.supportBanks.size() == 1;
    }

    private boolean isPwdForget() {
        return type == 7;
    }

    protected void showCardInfo() {
        showCardInfo(false);
    }

    /**
     * The host activity must be an SdkActivity, since the cast is unconditional.
     */
    public AddCardFirstPresenter(IAddCardView view) {
        this.host = view;
        actv = (SdkActivity) view.getActivity();
        if (actv instanceof ICardConfigMade && ((ICardConfigMade) actv).getConfig() != null) {
            type = ((ICardConfigMade) actv).getConfig().type;
        }

        //注册银行变更广播
        LocalBroadcastManager.getInstance(actv).registerReceiver(bankChangedReceiver, new IntentFilter("com.netease.epaysdk.addcard.change.bank"));
    }

    @Override
    public void destory() {
        if (actv != null) {
            LocalBroadcastManager.getInstance(actv).unregisterReceiver(bankChangedReceiver);
        }
    }

    @Override
    public boolean isIdentified() {
        if (13 == type || AddOrVerifyCardController.isNotIdentityScene()) {
            return true;
        }
        if (BaseData.identityInfo == null || !BaseData.identityInfo.identified) {
            return false;
        }
        return true;
    }

    protected JSONObject makeQueryCardInfoRequest(String cardNum) {
        JSONObject jsonObject = AddOrVerifyCardController.getJsonObjForCard();
        if (cardNum != null) {
            String encodedCardNo = DigestUtil.aesEncode(cardNum, ControllerRouter.getTopBus());
            // The encrypted flag comes from comparing input and output: if aesEncode hands back
            // the number unchanged, the flag is false and the plain number is sent. A null cardNum
            // leaves both fields out.
            LogicUtil.jsonPut(jsonObject, "encrypted", !cardNum.equals(encodedCardNo));
            LogicUtil.jsonPut(jsonObject, "cardNo", encodedCardNo);
        }
        return jsonObject;
    }

    @Override
    protected String getMobilePhone() {
        return host.getMobilePhone();
    }

    @Override
    protected String getCVV2() {
        // The CVV2 sits in slot 5 of the host's input layout.
        return host.getInputLayout().getContent(5);
    }

    protected void afterInitView() {
        showCardTypeIfLimit();
    }

    private void showCardTypeIfLimit() {

        // 限定银行绑卡场景：如果银行列表里第一个银行与限定银行id相同，直接选中该银行
        ArrayList<SupportBanks> supportBanksList = LogicUtil.json2Array(BaseData.supportBanksJsonEnCodes, SupportBanks.class);

        if (12 == type && !supportBanksList.isEmpty()) {
            String limitedBankId = AddOrVerifyCardController.getLimitBankId();
            SupportBanks supportBanks = supportBanksList.get(0);
            if (!TextUtils.isEmpty(limitedBankId) && TextUtils.equals(supportBanks.bankId, limitedBankId)) {
                selectedCardInfo = new SupportBanks();
                selectedCardInfo.bankId = limitedBankId;
                selectedCardInfo.bankName = supportBanks.bankName;
                selectedCardInfo.cardType = supportBanks.cardType;
                // The preselection is then treated like a bin result: it triggers the pay gate
                // request and, if identified, the prefill phone lookup.
                showCardInfo();
                if (isIdentified()) {
                    getPrefillMobilePhone();
                }
            }
        }
    }

    @Override
    public void queryCardBin(String cardNum) {
        new TrackEventBiz().enterBindCard(actv, "normalBind");
        this.cardNum = cardNum;
        HttpClient.startRequest("query_card_info_by_prefix.htm", makeQueryCardInfoRequest(cardNum), false, actv,

                new NetCallback<QueryCardTypeInfo>() {

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse netResp) {
                        // On failure the previous selection is kept and shown again, and the phone
                        // prefill still runs.
                        super.onUnhandledFail(activity, netResp);
                        showCardInfo();
                        if (isIdentified()) {
                            getPrefillMobilePhone();
                        }
                    }

                    @Override
                    public void success(FragmentActivity activity, QueryCardTypeInfo result) {
                        if (hasCardType(result)) {
                            selectedCardInfo = result.supportBanks.get(0);
                        } else {
                            // 未能唯一确定卡类型时清除已选卡信息
                            selectedCardInfo = null;
                        }

                        showCardInfo();

                        if (isIdentified()) {
                            getPrefillMobilePhone();
                        }

                    }
                }, false);
    }

    @Override
    protected String getCertNo() {
        return null;
    }

    @Override
    protected String getCardBindType() {
        return "normalBind";
    }

    @Override
    protected String getCardAccountName() {
        // BaseData.userName takes precedence over the name returned by query_card_info; null when
        // both are empty.
        if (!TextUtils.isEmpty(BaseData.userName)) {
            return BaseData.userName;
        } else if (!TextUtils.isEmpty(accountName)) {
            return accountName;
        }
        return null;
    }

    public boolean isSameIdentityReSignCard() {
        return false;
    }

    @Override
    public void updateCreditExpire(String expire) {
        creditExpire = expire;
    }

    @Override
    public void showDiscount(TextView tv, GetDeductionByBankMsg msg) {

    }

    public void initView(boolean isPwdForget) {
        // Either path ends in afterInitView: directly when the bank list is cached, or from
        // queryBanks once the list has been fetched and cached.
        if (!TextUtils.isEmpty(BaseData.supportBanksJsonEnCodes)) {
            afterInitView();
        } else {
            queryBanks();
        }
    }

    protected void showCardInfo(boolean isInputAllInfo) {
        // A null selection skips the pay gate request entirely, so bankPayGateInfo keeps any
        // earlier value.
        if (selectedCardInfo == null) {
            isCreditCard = false;
            host.showCardInfo(null);
            return;
        }
        String cardTypeStr;
        if (TextUtils.equals(selectedCardInfo.cardType, "credit")) {
            cardTypeStr = selectedCardInfo.bankName + " 信用卡";
            isCreditCard = true;
        } else if (TextUtils.equals(selectedCardInfo.cardType, "debit")) {
            cardTypeStr = selectedCardInfo.bankName + " 储蓄卡";
            isCreditCard = false;
        } else {
            cardTypeStr = selectedCardInfo.bankName;
        }
        host.showCardInfo(cardTypeStr);
        // isInputAllInfo is true only from dealCardNumResponse, where the full input form is
        // expanded once the pay gate info arrives.
        getCvv2Info(selectedCardInfo.bankId, isInputAllInfo);
    }

    public void getPrefillMobilePhone() {
        // Type 7 never fetches a prefill phone.
        if (isPwdForget()) {
            return;
        }
        // A non-empty cached number stops further requests; an empty result is cached too but
        // still allows a retry on the next call.
        if (prefillMobilePhone == null || TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {

            HttpClient.startRequest("get_prefill_mobile_phone.htm", AddOrVerifyCardController.getJsonForCard().build(), false, host.getActivity(),

                    new NetCallback<PrefillMobilePhone>() {
                        @Override
                        public void success(FragmentActivity activity, PrefillMobilePhone result) {
                            if (host != null) {
                                prefillMobilePhone = result;
                                if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                                    host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                                } else {
                                    host.showPrefillMobilePhone("");
                                }
                            }
                        }

                        @Override
                        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse netResp) {
                            // Failures show an empty string, so the phone field is set in every
                            // outcome.
                            host.showPrefillMobilePhone("");
                        }
                    }, false);
        }
    }

    private void getCvv2Info(String bankId, boolean showAll) {
        // A selection without a bank id leaves the pay gate info and input items untouched.
        if (TextUtils.isEmpty(bankId)) {
            return;
        }
        JSONObject request = AddOrVerifyCardController.getJsonForCard().build();
        JSONObject payGateInfo = new JSONObject();
        LogicUtil.jsonPut(payGateInfo, "bankId", bankId);
        LogicUtil.jsonPut(request, "payGateInfo", payGateInfo);
        HttpClient.startRequest("get_payGate_info_by_bank.htm", request, false, actv,
                new NetCallback<BankPayGateInfo>() {

                    @Override
                    public void success(FragmentActivity activity, BankPayGateInfo result) {
                        bankPayGateInfo = result;

                        host.updateAgreementAndButton(bankPayGateInfo);
                        // isCreditCard is read when the response arrives, so a selection change
                        // made while the request is in flight decides which input items are built.
                        host.initBankInputItemView(isCreditCard);

                        if (showAll) {
                            host.showInputAllInfo();
                        }

                    }
                }, false);
    }

    protected void queryBanks() {
        JSONObject request = AddOrVerifyCardController.getJsonForCard().build();
        // The install flag is sent, as a JSON string, only when AddCardOpenLogic.isCMBAppInstalled
        // reports false; otherwise the field is absent.
        if (!AddCardOpenLogic.isCMBAppInstalled(actv)) {
            JSONObject bankAppInstallJson = new JSONObject();
            LogicUtil.jsonPut(bankAppInstallJson, "cmbAppInstallFlag", Boolean.FALSE);
            LogicUtil.jsonPut(request, "bankAppInstallFlag", bankAppInstallJson.toString());
        }

        HttpClient.startRequest("query_all_sign_bank_list.htm", request, false, actv,
                new NetCallback<QueryBankInfo>() {
                    @Override
                    public void success(FragmentActivity activity, QueryBankInfo result) {
                        if (result != null) {
                            // The cached string is what initView and changeCard test later; a null
                            // result leaves the cache empty and skips afterInitView.
                            BaseData.supportBanksJsonEnCodes = result.toString();
                            afterInitView();
                        }
                    }
                }, true);
    }

    @Override
    public void changeCard() {
        // The bank chooser opens only on a FragmentLayoutActivity, but the click is tracked on any
        // activity.
        if (!TextUtils.isEmpty(BaseData.supportBanksJsonEnCodes)) {
            if (actv instanceof FragmentLayoutActivity) {
                ChooseCardBankFragment fragment = ChooseCardBankFragment.getInstance_SeclectMode(BaseData.supportBanksJsonEnCodes);
                ((FragmentLayoutActivity) actv).setContentFragment(fragment);
            }

            HashMap<String, String> attr = new HashMap<>();
            appendBankInfo(attr);
            host.trackData("normalBind", "cardType", "click", attr);

        } else {
            // With no cached bank list, the user gets a toast and the empty list is reported to
            // Sentry under EP0402.
            ToastUtil.show(actv, "服务异常，请关闭重试");

            ExceptionUtil.uploadSentry("EP0402", "绑卡支持银行列表为空");
        }
    }

    @Override
    protected void trackData(Map<String, String> attr) {
        appendBankInfo(attr);
        host.trackData("normalBind", "nextButton", "callResult", attr);
    }

    private void appendBankInfo(Map<String, String> attr) {
        // Without a selection, bankId and bankName are empty strings; cardType reads "debit"
        // whenever isCreditCard is false, unknown types included.
        if (attr == null) {
            return;
        }
        attr.put("bankId", selectedCardInfo != null ? selectedCardInfo.bankId : "");
        attr.put("cardType", isCreditCard ? "credit" : "debit");
        attr.put("bankName", selectedCardInfo != null ? selectedCardInfo.bankName : "");
    }

    @Override
    public void nextClick(String inputCardNum) {
        // inputCardNum must be non-null because its length is read below.
        cardNum = inputCardNum;

        final Map<String, String> attrs = new HashMap<>();
        // Only the length and at most the first 10 digits are tracked; for a 19-digit number
        // "6222021234567890123" this gives cardNum "19" and cardPrefix "6222021234".
        attrs.put("cardNum", String.valueOf(inputCardNum.length()));
        attrs.put("cardPrefix", inputCardNum.length() > 10 ? inputCardNum.substring(0, 10) : inputCardNum);
        appendBankInfo(attrs);
        host.trackData("normalBind", "nextButton", "click", attrs);

        HttpClient.startRequest("query_card_info.htm", makeQueryCardInfoRequest(cardNum), false, actv,
                new NetCallback<AddCardNumber>() {
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse netResp) {
                        // Every failure is tracked as FAILED with the server code and message
                        // before any branching, including the one handled below.
                        attrs.put("result", "FAILED");
                        attrs.put("errorSource", "after");
                        attrs.put("errorCode", netResp.retcode);
                        attrs.put("errorMsg", netResp.retdesc);
                        attrs.put("frid", clientRequestId);
                        appendBankInfo(attrs);
                        host.trackData("normalBind", "nextButton", "callResult", attrs);

                        // Retcode "069190" opens the guardian consent page, whose callback sends
                        // the sign SMS; returning true keeps the default failure handling from
                        // running.
                        if ("069190".equals(netResp.retcode)) {
                            GuardianConsentFragment.show(actv, netResp.retdesc, getCardBindType(),
                                    () -> sendSignSmsCode());
                            return true;
                        } else {
                            return super.parseFailureBySelf(netResp);
                        }
                    }

                    @Override
                    public void onResponseArrived() {
                        // The next button is re-enabled once a response arrives, in both the
                        // success and failure paths.
                        host.setButtonEnable(true);
                    }

                    @Override
                    public void success(FragmentActivity activity, AddCardNumber result) {
                        dealCardNumResponse(result);
                    }

                    private void sendSignSmsCode() {
                        sendAddCardSms("send_sign_authcode.htm");
                    }

                });
    }

    private void dealCardNumResponse(AddCardNumber result) {
        // 已选卡信息带有银行id时，以其银行和卡类型为准
        if (selectedCardInfo != null && !TextUtils.isEmpty(selectedCardInfo.bankId)) {
            bankId = selectedCardInfo.bankId;
            isCreditCard = TextUtils.equals(selectedCardInfo.cardType, "credit");
        }

        // The label refresh comes before the branch and can reset isCreditCard to false when the
        // selection is null, so goNextPage receives the refreshed flag.
        showCardInfo(true);

        // Identified users skip the second page; the account name is stored for getCardAccountName
        // and the sign SMS is sent at once.
        if (isIdentified() || isSameIdentityReSignCard()) {
            this.accountName = result.accountName;
            sendAddCardSms("send_sign_authcode.htm");

        } else {
            goNextPage(isCreditCard, bankId, result.accountName);
        }
    }

    protected void goNextPage(boolean isCreditCard, String bankId, String accountName) {
        if (host != null) {
            // The second page receives the cached prefill phone and pay gate info, which is still
            // null if get_payGate_info_by_bank has not returned yet, plus the current OCR values.
            AddCard2Fragment fragment = OnlyAddCard2Fragment.newInstance(isCreditCard, bankId, cardNum, accountName, getMobilePhone(),
                    prefillMobilePhone, bankPayGateInfo, ocrQualityValue, ocrWarningCode);
            host.addNextFragment2Activity(fragment);
        }
    }

    @Override
    public void updateOcrParams(JSONObject ocrJson) {
        // A null JSON resets the OCR values to an empty string and an empty list.
        if (ocrJson == null) {
            ocrQualityValue = "";
            ocrWarningCode = new ArrayList<>();
        } else {
            String qualityValue = ocrJson.optString("ocrQualityValue");
            List<Integer> warningCodes = new ArrayList<>();
            try {
                // Only an ArrayList value is copied; a missing key gives null, and any other type
                // throws inside the try, so both leave the warning list empty.
                ArrayList<Integer> ocrWarningCode = (ArrayList<Integer>) ocrJson.opt("ocrWarningCode");
                if (ocrWarningCode != null && !ocrWarningCode.isEmpty()) {
                    warningCodes.addAll(ocrWarningCode);
                }
            } catch (Exception ignore) {
            }
            ocrQualityValue = qualityValue;
            ocrWarningCode = warningCodes;
        }
    }

    @Override
    public void trackEnterNormalBinBiz(String cardBindType) {
        // Tracking is skipped when there is no host or activity, because both the OCR check and
        // execute need the activity.
        if (host == null || host.getActivity() == null) {
            return;
        }

        super.trackEnterNormalBinBiz(cardBindType);
        new OnlyAddCardDataCollectBiz("ENTER_NORMAL_BIND_CARD_INPUT", new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "payMethod", "newQuick");
                LogicUtil.jsonPut(jsonObject, "cardBindType", cardBindType);

                JSONObject bankOcrInfoObject = new JSONObject();
                // bankOcrInfo is nested as a JSON string, and isShow is "Y" or "N" depending on
                // whether OCR is enabled for this activity.
                LogicUtil.jsonPut(bankOcrInfoObject, "isShow", AddCardUtils.isOcrEnable(host.getActivity()) ? "Y" : "N");
                LogicUtil.jsonPut(bankOcrInfoObject, "channel", "tencentCloud");
                LogicUtil.jsonPut(jsonObject, "bankOcrInfo", bankOcrInfoObject.toString());

                return jsonObject;
            }
        }).execute(host.getActivity());
    }

    @Override
    public void trackSelectPayMethodBiz(String cardBindType) {
        // Same guard as the enter event, for the same reason.
        if (host == null || host.getActivity() == null) {
            return;
        }
        super.trackSelectPayMethodBiz(cardBindType);
        new OnlyAddCardDataCollectBiz("SELECT_PAYMETHOD", new DataCollectBiz.DataProvider() {
            @Override
            public JSONObject provideData() {
                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "payMethod", "newQuick");
                LogicUtil.jsonPut(jsonObject, "cardBindType", cardBindType);
                // Unlike the enter event, this bankOcrInfo carries only the channel and no isShow
                // flag.
                JSONObject bankOcrInfoObject = new JSONObject();
                LogicUtil.jsonPut(bankOcrInfoObject, "channel", "tencentCloud");
                LogicUtil.jsonPut(jsonObject, "bankOcrInfo", bankOcrInfoObject.toString());
                return jsonObject;
            }
        }).execute(host.getActivity());
    }

}
