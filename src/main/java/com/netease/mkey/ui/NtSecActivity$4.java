package com.netease.mkey.ui;

import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.ui.util.SplashAdListener;

/**
 * Listener for the QR login splash ad that showQrcodeLoginAd shows. Each of the four callbacks
 * records its own analytics event, tagged with the ad config's actionTargetGameId. A tap also
 * brings back the saved tab.
 */
class NtSecActivity$4 implements SplashAdListener {
    final NtSecActivity activity;

    NtSecActivity$4(NtSecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdTapped(DataStructure.SplashAdConfig config) {
        // When a tab index is stored, this calls b() on the drawer layout and switches the pager
        // to that tab. Nothing happens when no index is stored.
        activity.restoreTabIndex();
        Analytics.track(new AnalyticsEvent("Event_AD_UserTapOn_QRLogin", config.actionTargetGameId));
    }

    @Override
    public void onAdImpression(DataStructure.SplashAdConfig config) {
        Analytics.track(new AnalyticsEvent("PV_AD_MediumSize_QRLogin", config.actionTargetGameId));
    }

    @Override
    public void onAdDismissedByUser(DataStructure.SplashAdConfig config) {
        Analytics.track(new AnalyticsEvent("Event_AD_UserDismiss_QRLogin", config.actionTargetGameId));
    }

    @Override
    public void onAdAutoDismissed(DataStructure.SplashAdConfig config) {
        Analytics.track(new AnalyticsEvent("Event_AD_AutoDismiss_QRLogin", config.actionTargetGameId));
    }
}
