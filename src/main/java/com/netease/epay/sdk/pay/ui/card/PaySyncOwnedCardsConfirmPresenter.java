/*
 * Runs the confirm dialog that binds a card the user already owns and then pays the current order
 * with it. sendSms asks the server for an SMS code using the card's prefilled ids. onConfirmClick
 * posts sign.htm. On success, onSignCardSuccess stores signCardData and hands control to
 * mustSetPwdPresenter, whose callbacks all lead into addCardPay. addCardPay then either signs and
 * pays in one request (sign_pay.htm) or passes the bound card's quick pay id to the pay controller
 * and opens PayingActivity. signAndPay, copied from the current card in addCardPay, later changes
 * how sign.htm failures are handled; couponRechecked limits the coupon query to one per presenter.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base_card.biz.AddCardLogic;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;
import com.netease.epay.sdk.base_pay.PayCrossModuleData;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.biz.EpayQuotaDealer;
import com.netease.epay.sdk.pay.biz.SendRiskPrePay;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.ui.GuardianConsentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 快速支付首次绑卡同步用户已拥有的卡列表的确认支付Presenter
 */
public class PaySyncOwnedCardsConfirmPresenter extends SyncOwnedCardsConfirmPresenter {

    /**
     * Sign response kept by onSignCardSuccess only when its cardInfo is non-null, so signPay can
     * read cardInfo and verifyToken without checks; addCardPay returns early while it is still
     * null.
     */
    private SignCardData signCardData;

    /**
     * Becomes true once the coupon query's response body has been read; after that
     * shouldRecheckCoupon always answers false.
     */
    protected boolean couponRechecked = false;

    private final AddCardMustSetPwdPresenter mustSetPwdPresenter;

    /**
     * Copied from the current card each time addCardPay runs; while true, an invalid SMS code on
     * sign.htm falls through to default failure handling instead of handleInvalidateAuthCode.
     */
    private boolean signAndPay;

    /**
     * Result listener for sign_pay.htm. A retcode in ErrorConstant.changeBankList shows a plain
     * message with no further action; any other unhandled failure goes to the default handler.
     */
    private final PayCallback<PayingResponse> cardPayListener = new PayCallback<PayingResponse>() {

        @Override
        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse fail) {
            if (ErrorConstant.changeBankList.contains(fail.retcode)) {
                // 该卡银行维护，请换卡支付
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(fail.retcode, fail.retdesc,
                        null), activity);
            } else {
                super.onUnhandledFail(activity, fail);
            }
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse fail) {
            // Without a live host activity nothing is handled here. Otherwise retcode 069190 shows
            // the guardian consent dialog, whose confirm re-sends the SMS code. A redirect code is
            // passed to an activity that implements RedirectHandler, and anything else is left to
            // EpayQuotaDealer, whose boolean decides whether default handling is skipped.
            if (host != null && host.getActivity() != null) {
                FragmentActivity actv = host.getActivity();
                if ("069190".equals(fail.retcode)) {
                    GuardianConsentFragment.show(actv, fail.retdesc, "recommendExistBind",
                            () -> resendSmsAfterGuardianConsent());
                    return true;
                } else if (actv instanceof RedirectHandler && ((RedirectHandler) actv).isRedirectOccur(fail.retcode)) {
                    ((RedirectHandler) actv).handleRedirect(fail.retcode, fail.retdesc);
                    return true;
                } else {
                    return new EpayQuotaDealer().deal(fail, actv);
                }
            }
            return false;
        }

        private void resendSmsAfterGuardianConsent() {
            PaySyncOwnedCardsConfirmPresenter.this.sendSms();
        }
    };

    public PaySyncOwnedCardsConfirmPresenter(SyncOwnedCardsConfirmDialogFragment host) {
        super(host);

        // isNeedSetPwd is fixed to false. addCardNextStep and a successful afterSetPwd both
        // continue into addCardPay. A failed afterSetPwd still records the signed card's quick pay
        // id, if known, on the pay controller, closes the screens stacked above CardPayActivity
        // and opens PayingActivity, so payment can continue with the new card.
        mustSetPwdPresenter = new AddCardMustSetPwdPresenter() {

            @Override
            protected boolean isNeedSetPwd() {
                return false;
            }

            @Override
            protected void afterSetPwd(ControllerResult result) {
                if (result.isSuccess) {
                    addCardPay();
                } else {
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null && PaySyncOwnedCardsConfirmPresenter.this.signCardData != null
                            && PaySyncOwnedCardsConfirmPresenter.this.signCardData.cardInfo != null) {
                        controller.quickPayId = PaySyncOwnedCardsConfirmPresenter.this.signCardData.cardInfo.getBankQuickPayId();
                    }
                    if (FrameworkActivityManager.getInstance().isExistTargetClass(CardPayActivity.class)) {
                        FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(CardPayActivity.class);
                    }
                    if (host != null && host.getActivity() != null) {
                        PayingActivity.startActivity(host.getActivity());
                    }
                }
            }

            @Override
            protected void addCardNextStep() {
                super.addCardNextStep();
                addCardPay();
            }
        };
    }

    /**
     * The quick pay id is handed over and PayingActivity started only when the pay controller
     * exists and the card's useable flag is exactly "USEABLE". The given activity is finished in
     * every case, so an unusable card just closes this screen.
     */
    private void goPayHome(FragmentActivity activity, SignCardData data) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && data != null && data.cardInfo != null && "USEABLE".equals(data.cardInfo.useable)) {
            controller.quickPayId = data.cardInfo.getBankQuickPayId();
            PayingActivity.startActivity(activity);
        }

        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Copies the proposed coupon's id into the field matching its type, e.g. VOUCHER with id v1
     * adds voucherId=v1. For HONGBAO, couponIdList wins over hongBaoList; ids [a, b] become
     * hongbaoIds="a,b". Any other type, or no coupon, adds nothing.
     */
    private void addPromotionInfo(JSONObject json, SupportAddBank supportAddBank) {
        if (supportAddBank == null) {
            return;
        }
        SupportCouponInfo proposalCoupon = supportAddBank.proposalCoupon;
        if (proposalCoupon != null) {
            if ("REALTIME".equals(proposalCoupon.couponType)) {
                LogicUtil.jsonPut(json, "promotionId", proposalCoupon.id);
            } else if ("VOUCHER".equals(proposalCoupon.couponType)) {
                LogicUtil.jsonPut(json, "voucherId", proposalCoupon.id);
            } else if ("HONGBAO".equals(proposalCoupon.couponType)) {
                if (proposalCoupon.couponIdList != null) {
                    LogicUtil.jsonPut(json, "hongbaoIds", TextUtils.join(",", proposalCoupon.couponIdList));
                } else if (proposalCoupon.hongBaoList != null) {
                    List<String> hongBaoIds = new ArrayList<>(proposalCoupon.hongBaoList.size());
                    for (SupportCouponInfo.HongBaoInfo hongBaoInfo : proposalCoupon.hongBaoList) {
                        hongBaoIds.add(hongBaoInfo.hongBaoId);
                    }
                    LogicUtil.jsonPut(json, "hongbaoIds", TextUtils.join(",", hongBaoIds));
                }
            }
        }
    }

    @Override
    public String getBtnText() {
        // Fixed label for the confirm button of this pay flow.
        return "\u540c\u610f\u534f\u8bae\u5e76\u7acb\u5373\u4ed8\u6b3e";
    }

    /**
     * After the superclass step, the request is built only if there is a current card and a live
     * activity; otherwise it silently does nothing. The card number never leaves in full: only a
     * masked form with its tail, plus phone and masked cert number, is put into the sign params
     * that encryptSignParams attaches. The card's own quickPayId and coreAccountId are sent as
     * prefill values.
     */
    @Override
    public void sendSms() {
        super.sendSms();

        SupportAddBank currentCard = getCurrentBankCard();
        if (currentCard == null) {
            return;
        }
        if (host == null || host.getActivity() == null) {
            return;
        }

        JSONObject jsonParams = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonParams, "bankId", currentCard.bankId);
        LogicUtil.jsonPut(jsonParams, "phoneType", "QuickPay");

        LogicUtil.jsonPut(jsonParams, "prefillQuickPayId", currentCard.quickPayId);
        LogicUtil.jsonPut(jsonParams, "prefillCoreAccountId", currentCard.coreAccountId);

        LogicUtil.jsonPut(jsonParams, "setedShortPwd", true);
        LogicUtil.jsonPut(jsonParams, "bizType", "order");
        LogicUtil.jsonPut(jsonParams, "payAdditionalInfo", BaseData.payAdditionalInfo);
        LogicUtil.jsonPut(jsonParams, "cardBindType", "recommendExistBind");
        addPromotionInfo(jsonParams, currentCard);
        addBindCardScene(jsonParams);

        Map<String, String> signParams = new HashMap<>();
        signParams.put("cardNo", "**** **** **** " + currentCard.cardNoTail);
        signParams.put("mobilePhone", currentCard.mobilePhone);
        if (identityInfo != null) {
            signParams.put("certNo", identityInfo.maskedCertNo);
        }
        LogicUtil.encryptSignParams(jsonParams, signParams);
        HttpClient.startRequest("send_sign_pay_authcode.htm", jsonParams, false, host.getActivity(), smsResponseListener);
    }

    @Override
    public boolean shouldRecheckCoupon() {
        // Asks again only when no coupon text is shown yet and no query has already returned, so
        // the dialog never loops on a coupon-less card.
        if (couponRechecked) {
            return false;
        }
        return TextUtils.isEmpty(getTitleCouponText());
    }

    @Override
    public void recheckCoupon(Runnable cb) {
        if (host == null) {
            return;
        }
        FragmentActivity actv = host.getActivity();
        if (actv == null) {
            return;
        }

        // Returns without running cb when host, activity or current card is missing, so a caller
        // waiting on cb gets no callback then.
        SupportAddBank currentBankCard = getCurrentBankCard();
        if (currentBankCard == null) {
            return;
        }

        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "bankId", currentBankCard.bankId);
        String mask = "**** **** **** " + currentBankCard.cardNoTail;
        // The masked number is AES-encoded with the top bus key; if the output equals the input,
        // it is treated as unencrypted and sent with encrypted=false.
        String enc = DigestUtil.aesEncode(mask, ControllerRouter.getTopBus());
        boolean isEnc = !TextUtils.equals(enc, mask);
        LogicUtil.jsonPut(json, "cardNo", isEnc ? enc : mask);
        LogicUtil.jsonPut(json, "encrypted", isEnc);
        addBindCardScene(json);
        HttpClient.startRequest("get_deduction_by_bank.htm", json, false, actv, new NetCallback<GetDeductionByBankMsg>() {
            @Override
            public GetDeductionByBankMsg onBodyJson(String statusString) {
                // Set in the body-parsing hook rather than in success, so shouldRecheckCoupon
                // stops asking once a body has been read.
                couponRechecked = true;
                return super.onBodyJson(statusString);
            }

            @Override
            public void success(FragmentActivity activity1, GetDeductionByBankMsg response) {
                DiscountLogic discountLogic = new DiscountLogic();
                // DiscountLogic is fed a throwaway TextView only to turn the response into a
                // SupportCouponInfo. That object replaces the card's proposalCoupon, which
                // addPromotionInfo later sends with the SMS and sign-pay requests.
                discountLogic.init(new TextView(actv), response);
                currentBankCard.proposalCoupon = discountLogic.toSupportCouponInfo();
                if (cb != null && host != null) {
                    cb.run();
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse fail) {
                // On failure cb still runs and true suppresses default error handling, so the
                // dialog proceeds without a coupon.
                if (cb != null) {
                    cb.run();
                }
                return true;
            }
        }, true);
    }

    /**
     * Builds the sign.htm body from the entered SMS code. Each call with a live activity also
     * uploads a pay_bind risk event, so calling it twice sends two events.
     */
    @Override
    protected JSONObject getSignCardParams(String quickPayId) {
        JSONObject jsonParams = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonParams, "bizType", "order");
        LogicUtil.jsonPut(jsonParams, "authCode", getInputSmsCode());
        LogicUtil.jsonPut(jsonParams, "quickPayId", quickPayId);
        LogicUtil.jsonPut(jsonParams, "payAdditionalInfo", BaseData.payAdditionalInfo);
        LogicUtil.jsonPut(jsonParams, "signPay", true);

        // 免密相关信息
        PayController.addPasswordFreePayInfo(jsonParams);
        addAddCardInfo(jsonParams);
        addBindCardScene(jsonParams);
        LogicUtil.jsonPut(jsonParams, "invokeByH5", BaseData.invokeByH5);
        if (host != null && host.getActivity() != null) {
            FragmentActivity activity = host.getActivity();
            LogicUtil.jsonPut(jsonParams, "localFingerPrintUsable",
                    LogicUtil.isSupportFingerPrint(activity));
            // 首次绑卡支付场景，发送一次埋点
            new SendRiskPrePay().upload(activity, "pay_bind");
        }
        return jsonParams;
    }

    @Override
    public void onConfirmClick() {
        // currentQuickPayId comes from the superclass and identifies the card being bound.
        super.onConfirmClick();
        signCard(currentQuickPayId);
    }

    /**
     * Leaves the dialog for a fresh card-entry page, but only when hosted in CardPayActivity. The
     * recommended card becomes PayData.nowPayChooser, and reEnter=true lets
     * ReSignCardFirstPresenter.getCertNo fall back to the queried identity's masked cert number.
     */
    @Override
    public void onReSignCardClick() {
        super.onReSignCardClick();
        if (host == null) {
            return;
        }
        SupportAddBank currentBankCard = getCurrentBankCard();
        if (currentBankCard == null) {
            return;
        }

        FragmentActivity activity = host.getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof CardPayActivity) {
            // 切卡至重新选择支付页
            PayData.nowPayChooser = currentBankCard.getRecommendCard();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 8);
            // 是否重新对卡校验
            bundle.putBoolean("reEnter", true);
            JumpUtil.go2Activity(activity, CardPayActivity.class, bundle);
        }
    }

    protected void signCard(String quickPayId) {
        if (host == null) {
            return;
        }
        if (host.getActivity() == null) {
            return;
        }
        final FragmentActivity actv = host.getActivity();
        HttpClient.startRequest("sign.htm", getSignCardParams(quickPayId), false, actv,
                new NetCallback<SignCardData>() {
                    private void resendSms() {
                        PaySyncOwnedCardsConfirmPresenter.this.sendSms();
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse fail) {
                        // signAndPay reflects the last addCardPay run, so before any sign succeeds
                        // it is false and an invalid code takes the special path.
                        if (AddCardLogic.isAuthCodeInvalid(fail.retcode) && !signAndPay) {
                            DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", fail.retcode, fail.retdesc);
                            handleInvalidateAuthCode(activity, fail);
                        } else {
                            super.onUnhandledFail(activity, fail);
                        }
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse fail) {
                        // 069190 opens guardian consent and, once consent is given, re-sends the
                        // SMS code; redirect codes go to a RedirectHandler activity; everything
                        // else uses the default parsing.
                        if ("069190".equals(fail.retcode)) {
                            GuardianConsentFragment.show(actv, fail.retdesc, "recommendExistBind",
                                    () -> resendSms());
                            return true;
                        } else if (actv instanceof RedirectHandler && ((RedirectHandler) actv).isRedirectOccur(fail.retcode)) {
                            ((RedirectHandler) actv).handleRedirect(fail.retcode, fail.retdesc);
                            return true;
                        }
                        return super.parseFailureBySelf(fail);
                    }


                    @Override
                    public void success(FragmentActivity activity, SignCardData response) {
                        onSignCardSuccess(response);
                    }
                });
    }

    /**
     * Signs and pays in one request. The SMS code typed by the user is used when present;
     * otherwise the verifyToken from the sign response stands in as authCode. The coupon and
     * bankId come from the current card, and the result goes to cardPayListener. It also uploads a
     * pay_bind risk event.
     */
    private void signPay(FragmentActivity activity, SupportAddBank addBank) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "bizType", "order");
        if (!TextUtils.isEmpty(getInputSmsCode())) {
            LogicUtil.jsonPut(params, "authCode", getInputSmsCode());
        } else {
            LogicUtil.jsonPut(params, "authCode", signCardData.verifyToken);
        }
        LogicUtil.jsonPut(params, "quickPayId", signCardData.cardInfo.getBankQuickPayId());
        LogicUtil.jsonPut(params, "payAdditionalInfo", BaseData.payAdditionalInfo);
        addAddCardInfo(params);
        addBindCardScene(params);
        addPromotionInfo(params, addBank);
        LogicUtil.jsonPut(params, "bankId", addBank.bankId);
        PayController.addPasswordFreePayInfo(params);
        LogicUtil.jsonPut(params, "invokeByH5", BaseData.invokeByH5);
        LogicUtil.jsonPut(params, "localFingerPrintUsable",
                LogicUtil.isSupportFingerPrint(activity));
        // 首次绑卡支付场景，发送一次埋点
        new SendRiskPrePay().upload(activity, "pay_bind");
        LogicUtil.jsonPut(params, "mergeBasicCheck", PayData.newQuickPayMergeVerify);
        HttpClient.startRequest("sign_pay.htm", params, false, activity, cardPayListener);
    }

    @Override
    protected void onSignCardSuccess(SignCardData response) {
        // Returns early on a null response or cardInfo, so signCardData is never set without
        // cardInfo.
        super.onSignCardSuccess(response);
        if (response == null || response.cardInfo == null) {
            return;
        }
        if (host != null && host.getActivity() != null) {
            // These cross-module flags let other pay screens know a card was just added and
            // verified.
            PayCrossModuleData.isOnlyAddCardSucc = true;
            // 支付方式校验成功
            PayCrossModuleData.isPayMethodVerifySuccess = true;
            FragmentActivity activity = host.getActivity();
            // 通知绑卡成功
            notifyCardSigned(response, activity);
            // Stored before mustSetPwdPresenter runs, because its callbacks reach addCardPay,
            // which needs this value.
            this.signCardData = response;
            // 查看是否进入签约并支付逻辑
            if (mustSetPwdPresenter.preSignPayCard(activity)) {
                return;
            }
            mustSetPwdPresenter.addCardNextStep();
        }
    }

    /**
     * Needs a live activity, a stored sign response and a current card, and does nothing if any is
     * missing. The card's signAndPay flag picks the branch: true sends sign_pay.htm from here,
     * false hands over to the pay home screen.
     */
    private void addCardPay() {
        if (host == null || host.getActivity() == null) {
            return;
        }
        if (signCardData == null) {
            return;
        }
        SupportAddBank currentBankCard = getCurrentBankCard();
        if (currentBankCard == null) {
            return;
        }
        FragmentActivity activity = host.getActivity();
        signAndPay = currentBankCard.signAndPay;
        if (signAndPay) {
            // 同意协议并立即付款
            signPay(activity, currentBankCard);
        } else {
            // 付款
            goPayHome(activity, signCardData);
        }
    }

}
