/*
 * Ekey version of the game center list screen. It hooks GameCenterActivity to add analytics, theme
 * colors and a LifecycleHelper. Choosing a game leads to GameCenterDetailsEkeyActivity, and the
 * URL overrides supply the update JSON and gift list endpoints. Lifecycle callbacks call
 * LifecycleHelper before or after the superclass as each override shows, and the theme is applied
 * in onPostCreate.
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.AnalyticsEvent2;
import com.netease.mkey.core.ThemeColors;
import com.netease.mkey.ui.base.LifecycleHelper;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.ui.util.Session;
import com.netease.ps.gamecenter.GameCenterActivity;
import com.netease.ps.gamecenter.GameDetailsActivity;
import com.netease.ps.gamecenter.GameInfo;

public class GameCenterEkeyActivity extends GameCenterActivity {

    /**
     * Same coloring as the detail screen: the action bar color is passed as a ColorDrawable, and
     * the status bar color is set only from API 21 on.
     */
    protected void applyColorScheme(ThemeColors colors) {
        g().b(new ColorDrawable(colors.actionBarColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(colors.statusBarColor);
        }
    }

    /**
     * Set in onCreate and used by onPause, onPostResume and onActivityResult, so those rely on
     * onCreate having run.
     */
    protected LifecycleHelper lifecycleHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the helper consumes (returns true) never reaches the base class.
        if (!lifecycleHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created right after super.onCreate with the saved state, before the action bar is
        // configured.
        lifecycleHelper = new LifecycleHelper(this);
        lifecycleHelper.onCreate(savedInstanceState);

        ActionBar actionBar = g();
        actionBar.d(true);
        actionBar.b(false);
        actionBar.c(true);

    }

    @Override
    protected void onPause() {
        // Helper hooks run before the superclass pause and post-resume.
        lifecycleHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applied after super.onPostCreate, using the colors from this context's Session.
        applyColorScheme(Session.get(this).getThemeColors());
    }

    @Override
    protected void onPostResume() {
        lifecycleHelper.onPostResume();
        super.onPostResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onActivityStart(this);
        // Each start is logged as one page view of the list.
        Analytics.track(new AnalyticsEvent2("PV_GameCenterList"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onActivityStop(this);
    }

    @Override
    protected void onDownloadStarted(GameInfo app) {
        // Logs the game's id with the download event.
        Analytics.track(new AnalyticsEvent("Event_Download", app.id));
    }

    @Override
    protected void onAppSelected(GameInfo app) {
        // A banner without a game behind it is tracked without an id
        if (app == null) {
            Analytics.track(new AnalyticsEvent2("Event_TapOnBanner_GameCenter"));
        } else {
            Analytics.track(new AnalyticsEvent("Event_TapOnBanner_GameCenter", app.id));
        }
    }

    @Override
    protected Class<? extends GameDetailsActivity> getDetailsActivityClass() {
        // Details opened from the list use the Ekey details screen, which in turn sends gift
        // screens to GameCenterGiftEkeyActivity.
        return GameCenterDetailsEkeyActivity.class;
    }

    @Override
    protected String getUpdateJsonUrl() {
        return "https://service.example/static/game_center/data_mkey_android.json";
    }

    @Override
    protected String getGiftListUrl() {
        return "https://service.example/static/gift_getlist";
    }

}
