/*
 * Drives the confirm dialog that binds an already-owned recommended card in the add-card-only
 * flow, from SMS code to signed card. The confirm click first lets the must-set-password presenter
 * take over; when it does not, or when that presenter later calls addCardNextStep, addCardPay
 * posts sign.htm with the card JSON, quickPayId, SMS code and controller uuid. A successful sign
 * notifies the signed card and then hands a synthetic success response to the password presenter.
 * sendSms posts send_sign_authcode.htm for the current bank card, and failures are routed by
 * retcode to consent, auth-code, redirect or restart handling.
 */
package com.netease.epay.sdk.card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.ui.GuardianConsentFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OnlyAddCardSyncOwnedCardsConfirmPresenter extends SyncOwnedCardsConfirmPresenter {

    /**
     * Shares the password step with this dialog: once the base next step runs, the sign request is
     * issued from here too, and tracking data is tagged as the recommended-existing-card bind.
     */
    private AddCardMustSetPwdPresenter mustSetPwdPresenter = new AddCardMustSetPwdPresenter() {
        @Override
        protected void addCardNextStep() {
            super.addCardNextStep();
            addCardPay();
        }

        @Override
        public Map<String, String> getTrackData() {
            Map<String, String> map = new HashMap<>();
            map.put("bizType", CoreData.biz.getBindCardEpayBizType());
            map.put("bindType", "recommendExistBind");
            // bankId is added only while a bank card is selected, so the map has two or three
            // entries.
            SupportAddBank supportAddBank = getCurrentBankCard();
            if (supportAddBank != null) {
                map.put("bankId", supportAddBank.bankId);
            }
            return map;
        }
    };

    public OnlyAddCardSyncOwnedCardsConfirmPresenter(SyncOwnedCardsConfirmDialogFragment host) {
        super(host);
    }


    /**
     * Posts the sign request for the selected card; it does nothing if the dialog is detached,
     * since every later step needs its activity.
     */
    private void addCardPay() {
        if (host == null) return;

        if (host.getActivity() == null) return;

        FragmentActivity currentHost = host.getActivity();

        // The parameters are read at call time, so the SMS code typed so far is the one sent.
        JSONObject jsonObject = getSignCardParams(getQuickPayId());
        addAddCardInfo(jsonObject);
        addBindCardScene(jsonObject);

        HttpClient.startRequest("sign.htm", jsonObject, false, currentHost, new NetCallback<SignCardData>() {
            @Override
            public void success(FragmentActivity currentHost, SignCardData result) {

                // Runs first so the signed card is reported before any password step starts.
                onSignCardSuccess(result);

                // justTrySetPassword takes a response object, so the result is wrapped with
                // retcode "000000" and no description.
                NewBaseResponse response = new NewBaseResponse<>("000000", null);
                response.result = result;
                if (mustSetPwdPresenter != null) {
                    mustSetPwdPresenter.justTrySetPassword(currentHost, response);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning true means the failure is fully handled here; the checks run in order,
                // and the first match wins.
                if ("069190".equals(response.retcode)) {
                    // The consent screen's callback requests a fresh SMS code rather than retrying
                    // the sign.
                    GuardianConsentFragment.show(currentHost, response.retdesc, "recommendExistBind", () -> sendSms());
                    return true;
                } else if (AddCardLogic.isAuthCodeInvalid(response.retcode)) {
                    handleInvalidateAuthCode(currentHost, response);
                    return true;
                } else if (currentHost instanceof RedirectHandler && ((RedirectHandler) currentHost).isRedirectOccur(response.retcode)) {
                    ((RedirectHandler) currentHost).handleRedirect(response.retcode, response.retdesc);
                    return true;
                }

                // Every failure not caught above resets the SMS button cooldown according to
                // flagAuthCodeEffective and empties the code field.
                restSmsBtnColdTime(response.flagAuthCodeEffective);
                clearSmsInput();

                // For 017202 the flow restarts at the first add-card page, but only when the
                // activity can swap fragments; otherwise the base handling applies.
                if ("017202".equals(response.retcode)) {
                    if (currentHost instanceof FragmentLayoutActivity) {
                        ((FragmentLayoutActivity) currentHost).clearAndShowFragment(new OnlyAddCard1Fragment());
                        return true;
                    }
                }
                return super.parseFailureBySelf(response);
            }

            @Override
            public void onUnhandledFail(FragmentActivity currentHost, NewBaseResponse response) {

                // An invalid auth code that reaches this point gets a two-button message showing
                // retdesc.
                if (AddCardLogic.isAuthCodeInvalid(response.retcode)) {
                    TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                        @Override
                        public String getMsg() {
                            return response.retdesc;
                        }

                        @Override
                        public String getRight() {
                            return currentHost.getString(R.string.epaysdk_reacquire);
                        }

                        @Override
                        public void leftClick() {
                            // The left button restarts the card controller on this activity and
                            // closes it; with no controller registered the click does nothing.
                            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                            if (controller != null) {
                                controller.start(currentHost);
                                currentHost.finish();
                            }
                        }

                        @Override
                        public void rightClick() {
                        }
                    }).show(currentHost.getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                } else {
                    super.onUnhandledFail(currentHost, response);
                }
            }
        });
    }


    @Override
    protected JSONObject getSignCardParams(String quickPayId) {
        // A fresh card JSON is built on each call, so earlier requests leave no fields behind.
        JSONObject jsonObject = AddOrVerifyCardController.getJsonForCard().build();
        LogicUtil.jsonPut(jsonObject, "quickPayId", quickPayId);
        LogicUtil.jsonPut(jsonObject, "authCode", getInputSmsCode());
        addBindCardScene(jsonObject);
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // uuid is added only when a controller exists and its uuid is non-empty.
        if (controller != null && !TextUtils.isEmpty(controller.uuid)){
            LogicUtil.jsonPut(jsonObject,"uuid", controller.uuid);
        }
        return jsonObject;
    }

    @Override
    public void onConfirmClick() {
        // The base handling runs even when the dialog is detached; only the sign steps below are
        // skipped.
        super.onConfirmClick();
        if (host == null) return;
        if (host.getActivity() == null) return;
        FragmentActivity currentHost = host.getActivity();
        // A true result means the password presenter has taken over, and signing resumes through
        // addCardNextStep.
        if (mustSetPwdPresenter.preSignCard(currentHost)) return;
        addCardPay();
    }

    @Override
    public String getBtnText() {
        // Fixed label for the confirm button in this flow.
        return "同意协议并添卡";
    }

    @Override
    public boolean shouldShowOrderAmount() {
        // The dialog only adds a card, so no order amount is shown.
        return false;
    }

    @Override
    public void onReSignCardClick() {
        super.onReSignCardClick();

        if (host == null) return;
        if (host.getActivity() == null) return;

        SupportAddBank currentBankCard = getCurrentBankCard();
        if (currentBankCard == null) return;

        AddOrVerifyCardController controller = (AddOrVerifyCardController) (ControllerRouter.getController("card"));
        if (controller != null && host.getContext() instanceof AddCardActivity) {
            controller.recommendReSignCard = currentBankCard.getRecommendCard();
            controller.reEnterToReSign(host.getContext());
        }
    }

    @Override
    protected void onSignCardSuccess(SignCardData signCardData) {
        super.onSignCardSuccess(signCardData);
        // The base method always runs; the signed-card notice needs the card info and a live
        // activity.
        if (signCardData == null || signCardData.cardInfo == null || host == null || host.getActivity() == null)
            return;
        notifyCardSigned(signCardData, host.getActivity());
    }

    @Override
    public void sendSms() {
        // Requests an SMS code for the selected card; it stops quietly if there is no card or the
        // dialog is detached.
        super.sendSms();

        SupportAddBank currentBankCard = getCurrentBankCard();
        if (currentBankCard == null) return;
        if (host == null) return;

        if (host.getActivity() == null) return;

        FragmentActivity currentHost = host.getActivity();

        JSONObject jsonObject = AddOrVerifyCardController.getJsonForCard().build();

        addBindCardScene(jsonObject);

        // The card's bankId, phone, quickPayId and coreAccountId prefill the request, and
        // phoneType is always QuickPay.
        LogicUtil.jsonPut(jsonObject, "bankId", currentBankCard.bankId);
        LogicUtil.jsonPut(jsonObject, "mobilePhone", currentBankCard.mobilePhone);
        LogicUtil.jsonPut(jsonObject, "phoneType", "QuickPay");
        LogicUtil.jsonPut(jsonObject, "prefillQuickPayId", currentBankCard.quickPayId);
        LogicUtil.jsonPut(jsonObject, "prefillCoreAccountId", currentBankCard.coreAccountId);
        // Always sent as true in this flow.
        LogicUtil.jsonPut(jsonObject, "setedShortPwd", Boolean.TRUE);
        Map<String, String> advanceParams = new HashMap<>();
        // Only the tail is sent, after a fixed mask; tail "1234" becomes "**** **** **** 1234".
        advanceParams.put("cardNo", "**** **** **** " + currentBankCard.cardNoTail);
        advanceParams.put("mobilePhone", currentBankCard.mobilePhone);
        // certNo is added only when identity info has been loaded.
        if (identityInfo != null) advanceParams.put("certNo", identityInfo.maskedCertNo);
        LogicUtil.encryptSignParams(jsonObject, advanceParams);

        // The reply is handled by the inherited smsResponseListener.
        HttpClient.startRequest("send_sign_authcode.htm", jsonObject, false, currentHost, smsResponseListener);
    }
}
