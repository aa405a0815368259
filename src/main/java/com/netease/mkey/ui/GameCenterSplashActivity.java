/*
 * Splash screen for the game center that fills in BaseSplashActivity's hooks. It logs ad
 * impressions, taps and dismissals with the ad's target game id. It sends the ad's actions to a
 * web page, a game's details, the game center or a tab. Launches use request code 3 for the ad
 * page, 1 for game details and 2 for the game center. onActivityResult finishes once the game
 * center returns and otherwise opens it, while openAdTab finishes directly.
 */
package com.netease.mkey.ui;

import android.content.Intent;

import com.netease.mkey.activity.GameCenterDetailsEkeyActivity;
import com.netease.mkey.activity.GameCenterEkeyActivity2;
import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ShareMessage;
import com.netease.mkey.gamecenter.DataStructure.AppInfo;
import com.netease.mkey.gamecenter.GameCenterUtils;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.util.FlagStore;

public class GameCenterSplashActivity extends BaseSplashActivity {

    @Override
    protected void openAdWebPage(DataStructure.SplashAdConfig config) {
        // Copies the ad's page fields into a ShareMessage tagged with source startup_ad, which is
        // sent under extra key "1".
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.url = config.webViewUrl;
        shareMessage.iconUrl = config.iconUrl;
        shareMessage.description = config.desc;
        shareMessage.title = config.webViewTitle;
        shareMessage.sharable = config.isSharable();
        shareMessage.source = "startup_ad";
        Intent intent = new Intent(getApplicationContext(), SharableWebActivity.class);
        intent.putExtra("1", shareMessage);

        // Request code 3 is not 2, so returning from the page opens the game center through
        // onActivityResult.
        startActivityForResult(intent, 3);

    }

    @Override
    protected void openGameDetails(AppInfo app) {
        // createAppIntent may return null; then nothing starts and the splash remains.
        Intent intent = GameCenterUtils.createAppIntent(getApplicationContext(), GameCenterDetailsEkeyActivity.class, app);
        if (intent != null) {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onAdShown(DataStructure.SplashAdConfig config) {
        Analytics.track(new AnalyticsEvent("PV_AD_FullSize_GameCenter", config.actionTargetGameId));
    }

    @Override
    protected void openAdTab(DataStructure.SplashAdConfig config) {
        // Stores tab index 1 under ntsec_tab_index and finishes without launching anything, so
        // onActivityResult is not involved.
        FlagStore.put("ntsec_tab_index", Integer.valueOf(1));
        finish();
    }

    @Override
    protected void openGameCenter(DataStructure.SplashAdConfig config) {
        startActivityForResult(new Intent(getApplicationContext(), GameCenterEkeyActivity2.class), 2);
    }

    @Override
    protected void onAdAutoDismissed(DataStructure.SplashAdConfig config) {
        Analytics.track(new AnalyticsEvent("Event_AD_AutoDismiss_GameCenter", config.actionTargetGameId));
    }

    @Override
    protected void onAdUserDismissed(DataStructure.SplashAdConfig config) {
        Analytics.track(new AnalyticsEvent("Event_AD_UserDismiss_GameCenter", config.actionTargetGameId));
    }

    @Override
    protected DataStructure.SplashConfig getSplashConfig() {
        // Uses whatever splash config dataStore holds as pending.
        return dataStore.getPendingSplashConfig();
    }

    @Override
    protected void onAdTapped(DataStructure.SplashAdConfig config) {
        Analytics.track(new AnalyticsEvent("Event_AD_UserTapOn_GameCenter", config.actionTargetGameId));
    }

    @Override
    protected void openStarter() {
        // Uses request code 2, so when the game center returns, onActivityResult finishes the
        // splash instead of opening it again.
        startActivityForResult(new Intent(getApplicationContext(), GameCenterEkeyActivity2.class), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the game center closes the splash; any other screen leads on to the game center
        if (requestCode == 2) {
            finish();
        } else {
            openStarter();
        }
    }

}
