/*
 * Extends the game centre's details screen with the app's tracking hooks and gift claiming. Each
 * lifecycle or UI callback from the base sends one tracking event. A gift tap starts a
 * GiftClaimTask, whose result comes back on the main thread to onClaimAnswer, which updates the
 * gift row or shows the server's message. The two class hooks point the base at this class for
 * further game details and at the app's gift page.
 */
package com.netease.mkey.activity;

import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.core.DataStructure.ResultBuilder;
import com.netease.mkey.gamecenter.DataStructure;
import com.netease.mkey.gamecenter.DataStructure.GameCenterGiftInfo.GiftItem;
import com.netease.mkey.gamecenter.GameDetailActivity;
import com.netease.mkey.gamecenter.GiftDetailActivity;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.ui.util.Analytics;

import app.toast2.ToastHelper;

/**
 * The app's game details screen: the game centre's details with the app's tracking events, its
 * gift list address, its gift page and the claim of a gift from its row.
 */
public class GameCenterDetailsEkeyActivity extends GameDetailActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Tracked on every start, including returns from other screens.
        Analytics.track(new AnalyticsEvent("PV_GameCenterDetail", null));
    }

    @Override
    protected void onInstallStart(DataStructure.AppInfo appInfo) {
        // Tracked with the game's id when an install begins.
        Analytics.track(new AnalyticsEvent("Event_Download", appInfo.id));
    }

    @Override
    protected void onVideoStarted(DataStructure.AppInfo appInfo) {
        Analytics.track(new AnalyticsEvent("Event_PlayVideo", appInfo.id));
    }

    @Override
    protected void onGiftClicked(GiftItem gift) {
        // The claim event is tracked before the account is read, so it is counted even when no
        // claim request follows.
        Analytics.track(new AnalyticsEvent("Event_ClaimGift", null));

        // The claim is sent under the stored URS account, which may be null if none is stored; the
        // task receives it as is.
        String ursAccount = AppHolder.getApp().getDatabase().getSelectedAccount();
        new GiftClaimTask(this, ursAccount, gift).execute();
    }

    /**
     * The claim's answer: a claimed gift is marked received; a refusal shows the gift as the server
     * gave it, and its message.
     */
    void onClaimAnswer(ResultBuilder<GiftItem> result) {
        // A success carries the gift to mark: the server's current copy, or the tapped gift when
        // the answer held none.
        if (result.hasValue) {
            onGiftReceived(result.value);
            return;
        }
        // A refusal may carry no gift, when the answer had none or the request failed; the row
        // then stays as it was.
        if (result.extra != null) {
            updateGiftItem((GiftItem) result.extra);
        }
        // Reached for every refusal and failure, so the user always sees a message when no gift
        // was claimed.
        ToastHelper.show(this, result.message);
    }

    @Override
    protected Class<? extends GameDetailActivity> getSelfClass() {
        // Makes the base open further game details in this subclass rather than in itself.
        return GameCenterDetailsEkeyActivity.class;
    }

    @Override
    protected Class<? extends GiftDetailActivity> getGiftDetailClass() {
        return GameCenterGiftEkeyActivity.class;
    }

    @Override
    protected String getGiftInfoUrl() {
        // The host is the server root (a setting: this machine).
        return CoreStrings.getRootPrefix() + "static/gift_getlistjson";
    }

}
