/*
 * Sends the typed code, with the quickPayId and attach held by the base class, to sign.htm. On
 * success it builds a success event carrying the card's quickPayId and the phone, and gives it to
 * the card controller. On an unhandled failure it clears the code box so the user can type again.
 * Unlike adding a card, no password step comes before signing here.
 */
package com.netease.epay.sdk.card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The SMS step of finding the password through a card: the code checks the card ("sign.htm"),
 * and the flow hands on to setting the new password.
 */
public class ForgetPwdHasCards3SmsPresenter extends AddCard3SmsBasePresenter {

    public ForgetPwdHasCards3SmsPresenter(OnlyAddCard3Fragment host) {
        super(host);
    }

    @Override
    public void clickDone(String code) {
        host.trackData("codeInput", "finishButton", "click");
        JSONObject data = AddOrVerifyCardController.getJsonForCard().build();
        LogicUtil.jsonPut(data, "authCode", code);
        LogicUtil.jsonPut(data, "quickPayId", quickPayId);
        LogicUtil.jsonPut(data, "attach", attach);
        HttpClient.startRequest("sign.htm", data, false, activity, new NetCallback<SignCardData>() {
            @Override
            public void success(FragmentActivity fragmentActivity, SignCardData result) {
                BaseEvent event = new BaseEvent("000000", null, fragmentActivity);
                // Falls back to the quickPayId from the SMS step when the reply has no card, so
                // the event still names the card the code was sent for.
                CardActivityEvent cardEvent = new CardActivityEvent(result != null && result.cardInfo != null ? result.cardInfo.getBankQuickPayId() : quickPayId);
                // The phone from the earlier step travels with the event, since the sign reply is
                // not read for one.
                cardEvent.mobilePhone = phone;
                event.obj = cardEvent;
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                // Without a card controller, the result is dropped and the page stays open.
                if (controller != null) {
                    controller.deal(event);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse response) {
                // The base handling runs first; only then is the typed code cleared.
                super.onUnhandledFail(fragmentActivity, response);
                host.clearInput();
            }
        });
    }
}
