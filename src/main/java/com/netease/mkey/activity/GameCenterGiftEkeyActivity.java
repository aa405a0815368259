/*
 * Extends the game centre's gift page with tracking events and the claim request. A claim tap
 * tracks the event, then starts a GiftClaimTask with the selected account. The task reports back
 * to onClaimAnswer on the main thread, which either marks the gift claimed through claimGift or
 * applies the server's gift state and shows the message.
 */
package com.netease.mkey.activity;

import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.DataStructure.ResultBuilder;
import com.netease.mkey.gamecenter.DataStructure;
import com.netease.mkey.gamecenter.DataStructure.GameCenterGiftInfo.GiftItem;
import com.netease.mkey.gamecenter.GiftDetailActivity;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.ui.util.Analytics;

import app.toast2.ToastHelper;

/**
 * The app's gift page: the game centre's gift page with the app's tracking events and the claim
 * of the gift under the stored URS account.
 */
public class GameCenterGiftEkeyActivity extends GiftDetailActivity {

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.track(new AnalyticsEvent("Event_CheckGiftDetail", null));
    }

    @Override
    protected void onBeforeDownload(DataStructure.AppInfo app) {
        // Tracked with the app's id before the download starts.
        Analytics.track(new AnalyticsEvent("Event_Download", app.id));
    }

    @Override
    protected void onGiftClaimed(GiftItem gift) {
        Analytics.track(new AnalyticsEvent("Event_ClaimGift", null));

        String ursAccount = AppHolder.getApp().getDatabase().getSelectedAccount();
        // The claim is sent under the stored URS account; the event above is tracked whether or
        // not this task succeeds.
        new GiftClaimTask(this, ursAccount, gift).execute();
    }

    /**
     * The claim's answer: a claimed gift is marked received; a refusal shows the gift as the server
     * gave it (none: the page stays), and a refusal or failure its message.
     */
    void onClaimAnswer(ResultBuilder<GiftItem> result) {
        // Success carries the server's copy of the gift, or the tapped one when the answer had
        // none.
        if (result.hasValue) {
            claimGift(result.value);
            return;
        }
        // extra is passed to applyGift whether or not the answer held a gift.
        applyGift((GiftItem) result.extra);
        ToastHelper.show(this, result.message);
    }

}
