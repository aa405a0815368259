/*
 * Keeps the state behind the confirm dialog for syncing same-identity bank cards. The constructor
 * reads the first-enter flag, the selected quickPayId, the card list JSON and the identity JSON
 * from the host fragment's arguments. Getters derive view content from that state: the selected
 * card is found by quickPayId, and the coupon text, SMS tip and agreement list come from it.
 * Whether an SMS is needed depends on the first risk validation item. The shared
 * smsResponseListener stores the returned AddCardInfo, which addAddCardInfo later copies into
 * request parameters, and it handles send failures through guardian consent or a retry.
 * notifyCardSigned sends a local broadcast with the signed card's quickPayId.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.AddCardInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.view.SendSmsButton;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.AddCardUtils;
import com.netease.epay.sdk.base_card.model.QuerySameIdentityBankCardsInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SyncOwnedCardsAuthIdentityInfo;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.ui.GuardianConsentFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc   : 同名账户银行卡同步确认流程
 */
public class SyncOwnedCardsConfirmPresenter implements SendSmsButton.ISendSmsListener {
    protected final SyncOwnedCardsConfirmDialogFragment host;
    protected SyncOwnedCardsAuthIdentityInfo identityInfo;
    protected QuerySameIdentityBankCardsInfo bankCardsInfo;
    protected String currentQuickPayId;
    /**
     * Null until an SMS send succeeds; until then addAddCardInfo adds nothing.
     */
    protected AddCardInfo addCardInfo;
    /**
     * Read only by shouldAutoSendSms, so an SMS is sent automatically only when the arguments
     * carry first_enter=true.
     */
    private boolean isFirstEnter;

    public SyncOwnedCardsConfirmPresenter(SyncOwnedCardsConfirmDialogFragment host) {
        this.host = host;
        // The host must be non-null here, because initDataFromArgs calls getArguments on it
        // without a check.
        initDataFromArgs();
    }

    private void initDataFromArgs() {
        Bundle args = host.getArguments();
        // With no arguments, all four fields keep their defaults, so card and identity lookups
        // return null and shouldSendSms returns false.
        if (args == null) {
            return;
        }
        isFirstEnter = args.getBoolean("first_enter", false);
        currentQuickPayId = args.getString("current_quick_pay_id");
        // The card list and identity arrive as JSON strings and are rebuilt here; missing keys are
        // passed as empty strings.
        bankCardsInfo = SdkGson.toObject(args.getString("banks_json", ""), QuerySameIdentityBankCardsInfo.class);
        identityInfo = SdkGson.toObject(args.getString("auth_info_json", ""), SyncOwnedCardsAuthIdentityInfo.class);
    }

    public String getBtnText() {
        return "同意协议并继续";
    }

    public boolean shouldShowOrderAmount() {
        return !AddCardUtils.cannotShowOrderAmount();
    }

    /**
     * Null when no card matches currentQuickPayId or the matching card has no proposed coupon.
     */
    public String getTitleCouponText() {
        SupportAddBank currentCard = getCurrentBankCard();
        if (currentCard == null) {
            return null;
        }
        if (currentCard.proposalCoupon == null) {
            return null;
        }
        return currentCard.proposalCoupon.amountDesc;
    }

    public boolean hasMultipleCards() {
        return bankCardsInfo != null && bankCardsInfo.bankCards != null && bankCardsInfo.bankCards.size() > 1;
    }

    public void onReSignCardClick() {
    }

    /**
     * Only the first risk item counts: ["QUICK_PAY_SMS","X"] gives true, while
     * ["X","QUICK_PAY_SMS"] gives false.
     */
    public boolean shouldSendSms() {
        if (bankCardsInfo == null) {
            return false;
        }
        List<String> riskValidateItems = bankCardsInfo.riskValidateItems;
        if (riskValidateItems != null && !riskValidateItems.isEmpty()) {
            return TextUtils.equals(riskValidateItems.get(0), "QUICK_PAY_SMS");
        }
        return false;
    }

    public boolean shouldAutoSendSms() {
        return isFirstEnter && shouldSendSms();
    }

    public String getSmsTipText() {
        SupportAddBank curBank = getCurrentBankCard();
        if (curBank != null) {
            return "验证码将发送至：" + curBank.mobilePhone;
        }
        return null;
    }

    public String getCurrentQuickPayId() {
        return currentQuickPayId;
    }

    /**
     * Linear search by quickPayId; returns null when currentQuickPayId is null or no card matches,
     * and with duplicate ids the first card wins.
     */
    public SupportAddBank getCurrentBankCard() {
        if (bankCardsInfo == null || bankCardsInfo.bankCards == null || bankCardsInfo.bankCards.isEmpty()) {
            return null;
        }
        for (SupportAddBank card : bankCardsInfo.bankCards) {
            if (card.quickPayId != null && card.quickPayId.equals(currentQuickPayId)) {
                return card;
            }
        }
        return null;
    }

    /**
     * Agreements are collected in a fixed order: the identity-query agreement, then the card-query
     * list, then the current card's list, with no de-duplication.
     */
    public ArrayList<SignAgreementInfo> getAgreementInfoList() {
        ArrayList<SignAgreementInfo> signAgreementInfoList = new ArrayList<>();
        // 身份信息中的协议
        if (BaseData.queryIdentityInfo != null) {
            if (BaseData.queryIdentityInfo.agreementInfo != null) {
                signAgreementInfoList.add(BaseData.queryIdentityInfo.agreementInfo);
            }
        }
        // 同名卡查询结果中的协议
        if (bankCardsInfo != null && bankCardsInfo.showAgreementInfos != null) {
            signAgreementInfoList.addAll(bankCardsInfo.showAgreementInfos);
        }
        // 当前卡的协议
        SupportAddBank currentBankCard = getCurrentBankCard();
        if (currentBankCard != null) {
            if (currentBankCard.showAgreementInfo != null && !currentBankCard.showAgreementInfo.isEmpty()) {
                signAgreementInfoList.addAll(currentBankCard.showAgreementInfo);
            }
        }
        return signAgreementInfoList;
    }

    public void onConfirmClick() {

    }

    @Override
    public void sendSms() {

    }

    /**
     * Copies the four ids from the last successful SMS send so that a later request refers to the
     * same charge.
     */
    protected void addAddCardInfo(JSONObject param) {
        if (addCardInfo != null) {
            LogicUtil.jsonPut(param, "chargeId", addCardInfo.chargeId);
            LogicUtil.jsonPut(param, "quickPayId", addCardInfo.quickPayId);
            LogicUtil.jsonPut(param, "attach", addCardInfo.attach);
            LogicUtil.jsonPut(param, "paySchemaId", addCardInfo.paySchemaId);
        }
    }

    protected void addBindCardScene(JSONObject params) {
        LogicUtil.jsonPut(params, "bindCardScene", "SAME_IDENTITY");
    }

    /**
     * The flag is passed straight to the host; the SMS failure handler passes FALSE.
     */
    public void restSmsBtnColdTime(Boolean isSend) {
        if (host != null) {
            host.resetSmsBtnColdTime(isSend);
        }
    }

    /**
     * Shows the server's retdesc with two actions: the left one tracks "close" and finishes the
     * whole activity, and the right one resends the SMS through the host, clears the typed code
     * and tracks "reFetchAuthCode".
     */
    protected void handleInvalidateAuthCode(FragmentActivity activity, NewBaseResponse failure) {
        TwoButtonMessageFragment f = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

            @Override
            public String getMsg() {
                return failure.retdesc;
            }

            @Override
            public String getRight() {
                return activity.getString(R.string.epaysdk_reacquire);
            }

            @Override
            public void leftClick() {
                DATrackUtil.trackSuggestActionOccur("close", failure.retcode, failure.retdesc);
                activity.finish();
            }

            @Override
            public void rightClick() {
                if (host != null) {
                    host.performSendSmsAction();
                }
                clearSmsInput();
                DATrackUtil.trackSuggestActionOccur("reFetchAuthCode", failure.retcode, failure.retdesc);
            }
        });
        f.show(activity.getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
    }

    public String getInputSmsCode() {
        if (host != null) {
            return host.getInputSmsCode();
        }
        return null;
    }

    public void clearSmsInput() {
        if (host != null) {
            host.clearSmsInput();
        }
    }

    /**
     * Replaces the pre-send tip, e.g. "验证码将发送至：" plus the phone number, with the sent message for
     * the selected card; without a selected card nothing changes.
     */
    public void setSmsSendSuccessTxt() {
        SupportAddBank curBank = getCurrentBankCard();
        if (host != null && curBank != null) {
            host.updateSmsTipTxt("验证码已发送至：" + curBank.mobilePhone);
        }
    }

    /**
     * One listener instance held in a field and shared by every SMS request this presenter starts.
     */
    protected NetCallback<AddCardInfoPay> smsResponseListener = new NetCallback<AddCardInfoPay>() {

        // Both helpers re-trigger the host's send action, which starts a fresh SMS request.
        private void sendSmsAgain() {
            if (host != null) {
                host.performSendSmsAction();
            }
        }

        private void sendSmsRetry() {
            if (host != null) {
                host.performSendSmsAction();
            }
        }

        @Override
        public void success(FragmentActivity activity, AddCardInfoPay model) {
            // Stored so that later requests built with addAddCardInfo carry this charge's ids.
            addCardInfo = model;
            setSmsSendSuccessTxt();
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse failure) {
            // Without a host or activity, false hands the failure to default handling.
            if (host == null) {
                return false;
            }
            if (host.getActivity() == null) {
                return false;
            }
            FragmentActivity activity = host.getActivity();
            // The send button's cold time is reset first, for every failure that reaches this
            // point, before any branch is chosen.
            restSmsBtnColdTime(Boolean.FALSE);
            if ("069190".equals(failure.retcode)) {
                // Retcode 069190 asks for guardian consent, and accepting it resends the SMS.
                GuardianConsentFragment.show(activity, failure.retdesc, "recommendExistBind", () -> sendSmsAgain());
                return true;
            }
            // Other failures are offered to OnlyAddCardUtils with a retry callback; any it handles
            // are consumed here.
            if (OnlyAddCardUtils.handlerSendSmsFailure(activity, failure, () -> sendSmsRetry())) {
                return true;
            }
            return super.parseFailureBySelf(failure);
        }
    };

    /**
     * Returns false in this class, and recheckCoupon has an empty body.
     */
    public boolean shouldRecheckCoupon() {
        return false;
    }

    public void recheckCoupon(Runnable runnable) {

    }

    public void trackData(Map<String, String> map) {
    }

    /**
     * The argument is ignored and an empty object is returned.
     */
    protected JSONObject getSignCardParams(String empty) {
        return new JSONObject();
    }

    protected String getQuickPayId() {
        return currentQuickPayId;
    }

    protected void onSignCardSuccess(SignCardData data) {

    }

    /**
     * With a null activity no broadcast is sent; otherwise signData and its cardInfo must be
     * non-null, since the quickPayId is read from them.
     */
    protected void notifyCardSigned(SignCardData signData, FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
        intent.putExtra("quickPayId", signData.cardInfo.getBankQuickPayId());
        // The broadcast goes through LocalBroadcastManager, so only receivers registered in this
        // app process get it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public QuerySameIdentityBankCardsInfo getBankCardsInfo() {
        return bankCardsInfo;
    }

    public SyncOwnedCardsAuthIdentityInfo getIdentityInfo() {
        return identityInfo;
    }
}
