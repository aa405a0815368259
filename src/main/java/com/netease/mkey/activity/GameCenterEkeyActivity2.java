/*
 * Adds the app's tracking events and list source to the game centre's list screen; loading and
 * showing the list stay in the base, which calls these hooks.
 */
package com.netease.mkey.activity;

import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.gamecenter.DataStructure;
import com.netease.mkey.gamecenter.GameCenterActivity2;
import com.netease.mkey.ui.util.Analytics;

/**
 * The app's game list: the game centre's list with the app's tracking events and the address its
 * list is updated from. Tapping a game opens the base's details class, the app's details screen.
 */
public class GameCenterEkeyActivity2 extends GameCenterActivity2 {

    @Override
    protected void onStart() {
        super.onStart();
        // A page view is counted on every start, including each return from another screen.
        Analytics.track(new AnalyticsEvent("PV_GameCenterList", null));
    }

    /**
     * Tracking only; opening the game is left to the base.
     */
    @Override
    protected void onAppClicked(DataStructure.AppInfo appInfo) {
        // A banner without a game behind it is tracked without an id
        Analytics.track(new AnalyticsEvent("Event_TapOnBanner_GameCenter", appInfo == null ? null : appInfo.id));
    }

    /**
     * Built on the same root prefix as the gift list address, so both follow the configured
     * server.
     */
    @Override
    protected String getUpdateJsonUrl() {
        // The host is the server root (a setting: this machine).
        return CoreStrings.getRootPrefix() + "static/game_center/data_mkey_android.json";
    }

}
