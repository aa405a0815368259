/*
 * Decides, before a card is signed, whether a short password must be created, and holds the chosen
 * password (dwspDecode) until the card is signed. preSignCard reads BaseData.hasShortPwd and the
 * password stored on the card controller. If a password is needed and none is stored, it routes to
 * the set-password step, whose success leads to addCardNextStep, which subclasses override to sign
 * the card. After signing, justTrySetPassword sends the held password to set_short_pay_pwd.htm,
 * and finishFlow hands a success event with the card's quickPayId to the card controller.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Makes sure a short payment password exists before a card is signed in the add-card flow, and
 * sets it once the card is signed.
 */
public class AddCardMustSetPwdPresenter {
    /**
     * Set again on every preSignCard call; true means no short password exists yet.
     */
    public boolean mustSetPassWord = false;
    /**
     * Holds the password chosen in the set-password step until justTrySetPassword sends it and
     * clears it. It is also stored on the card controller, where preSignCard looks for it first.
     */
    public String dwspDecode = null;

    /**
     * True when the caller must wait: the card is signed from addCardNextStep once a password is
     * there.
     */
    public boolean preSignCard(final FragmentActivity activity) {
        // Recomputed on each call from the shared flag, so a password that now exists turns the
        // wait off.
        mustSetPassWord = !BaseData.hasShortPwd;
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            dwspDecode = controller.getDwspDecode();
        }
        if (mustSetPassWord) {
            // A password already chosen earlier in the flow is reused and the card is signed at
            // once, without asking again. preSignCard still returns true, so the caller must not
            // sign as well.
            if (!TextUtils.isEmpty(dwspDecode)) {
                addCardNextStep();
            } else {
                // The route to the password step is posted 200 ms later on the calling thread's
                // looper. new Handler() needs a Looper on that thread, so this must run on the
                // main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        routeToSetPwd(activity);
                    }
                }, 200);
            }
        }
        return mustSetPassWord;
    }

    /**
     * Empty hook that subclasses override to sign the card; it runs both after a password is set
     * and when a stored one is reused.
     */
    protected void addCardNextStep() {
    }

    /**
     * What the set-password step is tracked with.
     */
    public Map<String, String> getTrackData() {
        return null;
    }

    private void routeToSetPwd(FragmentActivity activity) {
        // By getSetPwdJson's parameter order: isNeedActivity true, not a reset, no uuid, type 2.
        JSONObject setPwdJson = ControllerJsonBuilder.getSetPwdJson(true, false, null, 2);
        ControllerRouter.route("setPwd", activity, setPwdJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // A result that is not a success calls nothing further, so the card is not signed.
                if (result.isSuccess) {
                    afterSetPwd(result);
                }
            }
        });
    }

    protected void afterSetPwd(ControllerResult result) {
        // With no otherParams, or no "psw" key (getString then throws JSONException), dwspDecode
        // keeps its old value, yet the card is still signed below. If dwspDecode is empty,
        // justTrySetPassword then finishes without setting a password.
        if (result.otherParams != null) {
            try {
                dwspDecode = result.otherParams.getString("psw");
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                if (controller != null) {
                    controller.setDwspDecode(dwspDecode);
                }
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP0411");
            }
        }
        addCardNextStep();
    }

    /**
     * The card is signed: the password held is set, then the flow ends with the card.
     */
    public void justTrySetPassword(final FragmentActivity activity, final NewBaseResponse response) {
        // A null response, or a result that is not a SignCardData, gives null data, and the
        // finished event then carries a null quickPayId.
        final SignCardData data = response != null && response.result instanceof SignCardData ? (SignCardData) response.result : null;
        if (!TextUtils.isEmpty(dwspDecode)) {
            JSONObject json = new JsonBuilder().addBizType().build();
            LogicUtil.jsonPut(json, "shortPayPwd", dwspDecode);
            LogicUtil.jsonPut(json, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
            // The flow ends in goNextStep, which passes on whether SetPwdNetCallBack reports the
            // password as set.
            HttpClient.startRequest("set_short_pay_pwd.htm", json, false, activity, new SetPwdNetCallBack(activity) {
                @Override
                protected void goNextStep(boolean isSetPsw) {
                    finishFlow(activity, data, isSetPsw);
                }
            });
            // Cleared as soon as the request starts, not when it replies, so a second call does
            // not send the password again.
            dwspDecode = null;
        } else {
            // With no password to send, the result reports whether one already existed.
            finishFlow(activity, data, BaseData.hasShortPwd);
        }
    }

    private void finishFlow(FragmentActivity activity, SignCardData data, boolean isSetPsw) {
        CardActivityEvent cardEvent = new CardActivityEvent(data != null && data.cardInfo != null ? data.cardInfo.getBankQuickPayId() : null);
        cardEvent.isSetPsw = isSetPsw;
        BaseEvent event = new BaseEvent("000000", null, activity);
        event.obj = cardEvent;
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // If there is no card controller, the activity is finished and no result event is handed
        // on.
        if (controller != null) {
            controller.deal(event);
        } else if (activity != null) {
            activity.finish();
        }
    }
}
