/*
 * Reads walletType once from the JSON, 0 when the JSON or the key is missing, and derives channel
 * from it: type 1 gives channel 1, anything else gives 0. For type 2, start opens the bank-card
 * home. For any other type it opens the entrance page with the channel as an extra. deal ends the
 * controller with whatever event it receives and finishes no activity itself.
 */
package com.netease.epay.sdk.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.wallet.ui.WalletBankCardHomeActivity;
import com.netease.epay.sdk.wallet.ui.WalletEntranceActivity;

import org.json.JSONObject;

/**
 * The wallet: by its walletType (ControllerJsonBuilder.getWalletJson) the account page (none), the
 * merchant CBG wallet (1) or the bank cards (2). The account pages are asked for by channel; the page
 * that closes the wallet hands its result back.
 */
public class WalletController extends BaseController {
    public static final String KEY_CHANNEL = "channel";
    /**
     * 0: the wallet's own account (main.htm), 1: the merchant CBG wallet, 3: the market balance.
     */
    public int channel;
    private final int walletType;

    @Keep
    public WalletController(JSONObject json, ControllerCallback callback) {
        super(json, callback);
        walletType = json != null ? json.optInt("walletType") : 0;
        // WalletData reads channel through the router to choose the CBG account. For example,
        // walletType 2 gives channel 0.
        channel = walletType == 1 ? 1 : 0;
    }

    @Keep
    @Override
    public void start(Context context) {
        if (walletType == 2) {
            WalletBankCardHomeActivity.launch(context, true);
            return;
        }
        Intent intent = new Intent(context, WalletEntranceActivity.class);
        intent.putExtra(KEY_CHANNEL, channel);
        // A non-activity context has no task to start into, so a new task is requested.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        exit(event);
    }
}
