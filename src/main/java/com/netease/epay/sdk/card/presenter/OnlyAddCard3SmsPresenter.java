/*
 * Keeps the typed code so that signing can run later, after a password step. clickDone signs at
 * once unless the flow requires a password and the embedded AddCardMustSetPwdPresenter says to
 * wait; in that case its addCardNextStep calls signCard. A successful sign broadcasts the new
 * card's quickPayId within the app, then lets the password presenter set the password and end the
 * flow.
 */
package com.netease.epay.sdk.card.presenter;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SignCardData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;

import org.json.JSONObject;

/**
 * The SMS step of adding a card: the code signs the card ("sign.htm"); a password is set first
 * when the flow asks for one, then the flow ends with the new card.
 */
public class OnlyAddCard3SmsPresenter extends AddCard3SmsBasePresenter {
    /**
     * Kept in a field because signCard may run from the password presenter's callback, after
     * clickDone has returned.
     */
    private String authCode;

    /**
     * Its hook is the only path from a finished password step back to signing.
     */
    private final AddCardMustSetPwdPresenter mustSetPwdPresenter = new AddCardMustSetPwdPresenter() {
        @Override
        protected void addCardNextStep() {
            super.addCardNextStep();
            signCard();
        }
    };

    public OnlyAddCard3SmsPresenter(OnlyAddCard3Fragment host) {
        super(host);
    }

    @Override
    public void clickDone(String code) {
        host.trackData("codeInput", "finishButton", "click");
        authCode = code;
        // If mustSetPwd is false, the card is signed now. If it is true and a short password
        // exists, preSignCard returns false and the card is also signed now. Otherwise preSignCard
        // returns true and signing waits.
        if (!mustSetPwd || !mustSetPwdPresenter.preSignCard(activity)) {
            signCard();
        }
    }

    private void signCard() {
        JSONObject data = AddOrVerifyCardController.getJsonForCard().build();
        LogicUtil.jsonPut(data, "authCode", authCode);
        LogicUtil.jsonPut(data, "quickPayId", quickPayId);
        LogicUtil.jsonPut(data, "attach", attach);
        HttpClient.startRequest("sign.htm", data, false, activity, new NetCallback<SignCardData>() {
            @Override
            public void success(FragmentActivity fragmentActivity, SignCardData result) {
                if (result != null && result.cardInfo != null) {
                    // Sent only when the reply has a card, through LocalBroadcastManager, so only
                    // receivers inside this app get it.
                    Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
                    intent.putExtra("quickPayId", result.cardInfo.getBankQuickPayId());
                    LocalBroadcastManager.getInstance(fragmentActivity).sendBroadcast(intent);
                }
                // Rewrapped because justTrySetPassword reads the card from a NewBaseResponse's
                // result.
                NewBaseResponse<SignCardData> response = new NewBaseResponse<>("000000", null);
                response.result = result;
                mustSetPwdPresenter.justTrySetPassword(fragmentActivity, response);
            }

            @Override
            public void onUnhandledFail(FragmentActivity fragmentActivity, NewBaseResponse response) {
                super.onUnhandledFail(fragmentActivity, response);
                host.clearInput();
            }
        });
    }
}
