/*
 * Supplies the app-specific actions of the splash screen: where each ad target leads, which
 * analytics events mark the ad being shown, tapped or dismissed, and where the splash config comes
 * from. Every screen is started for a result with its own request code: 0 for StarterActivity, 1
 * for game details, 2 for the game center, 3 for the ad web page. onActivityResult closes the
 * splash when StarterActivity returns and otherwise opens StarterActivity, so a returning ad
 * target is followed by the starter before the splash finishes.
 */
package com.netease.mkey.ui;

import android.content.Intent;

import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.activity.GameCenterDetailsEkeyActivity;
import com.netease.mkey.activity.GameCenterEkeyActivity2;
import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ShareMessage;
import com.netease.mkey.gamecenter.DataStructure.AppInfo;
import com.netease.mkey.gamecenter.GameCenterUtils;
import com.netease.mkey.ui.util.Analytics;

public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void openAdWebPage(DataStructure.SplashAdConfig config) {
        // Copies the ad's page fields into a ShareMessage tagged with source startup_ad and passes
        // it under the extra key "1".
        ShareMessage message = new ShareMessage();
        message.url = config.webViewUrl;
        message.iconUrl = config.iconUrl;
        message.description = config.desc;
        message.title = config.webViewTitle;
        message.sharable = config.isSharable();
        message.source = "startup_ad";
        Intent intent = new Intent(getApplicationContext(), SharableWebActivity.class);
        intent.putExtra("1", message);
        startActivityForResult(intent, 3);

    }

    @Override
    protected void openGameDetails(AppInfo game) {
        Intent intent = GameCenterUtils.createAppIntent(getApplicationContext(), GameCenterDetailsEkeyActivity.class, game);
        // A null intent opens nothing, so no result comes back from this path.
        if (intent != null) {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onAdShown(DataStructure.SplashAdConfig info) {
        // Each ad tracking hook here sends a fixed event name together with the ad's
        // actionTargetGameId.
        Analytics.track(new AnalyticsEvent("PV_AD_FullSize_StartUp", info.actionTargetGameId));
    }

    @Override
    protected void openAdTab(DataStructure.SplashAdConfig info) {
        // Stored before launching so the value is already in place when StarterActivity starts.
        FlagStore.put("ntsec_tab_index", 1);
        startActivityForResult(new Intent(this, StarterActivity.class), 0);
    }

    @Override
    protected void openGameCenter(DataStructure.SplashAdConfig info) {
        startActivityForResult(new Intent(getApplicationContext(), GameCenterEkeyActivity2.class), 2);
    }

    @Override
    protected void onAdAutoDismissed(DataStructure.SplashAdConfig info) {
        Analytics.track(new AnalyticsEvent("Event_AD_AutoDismiss_StartUp", info.actionTargetGameId));
    }

    @Override
    protected void onAdUserDismissed(DataStructure.SplashAdConfig info) {
        Analytics.track(new AnalyticsEvent("Event_AD_UserDismiss_StartUp", info.actionTargetGameId));
    }

    @Override
    protected DataStructure.SplashConfig getSplashConfig() {
        return dataStore.getSplashConfig();
    }

    @Override
    protected void onAdTapped(DataStructure.SplashAdConfig info) {
        Analytics.track(new AnalyticsEvent("Event_AD_UserTapOn_StartUp", info.actionTargetGameId));
    }

    @Override
    protected void openStarter() {
        startActivityForResult(new Intent(this, StarterActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        // Only the request code is checked; the result code and data are ignored. Example: coming
        // back from the ad web page (3) opens StarterActivity (0), and its return then finishes
        // the splash.
        if(i == 0) {
            finish();
        } else {
            openStarter();
        }
    }
}
