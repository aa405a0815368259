/*
 * Ekey version of the game details screen. It adds analytics, theme colors, a shared
 * LifecycleHelper and a progress dialog to GameDetailsActivity through its overridable hooks.
 * Choosing a gift reads the URS account from the app's EkeyDb and starts a ClaimGiftTask for it.
 * loadGiftInfo shows a progress dialog and keeps it in a field, and bindAppDetails later dismisses
 * and clears it. Lifecycle callbacks hand off to LifecycleHelper and Analytics, and the theme
 * colors are applied in onPostCreate.
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.netease.mkey.MkeyApp;
import com.netease.mkey.R;
import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.AnalyticsEvent2;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.MessageEvent;
import com.netease.mkey.core.ThemeColors;
import com.netease.mkey.ui.base.LifecycleHelper;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.ui.util.Session;
import com.netease.mkey.widget.MessageDialog;
import com.netease.ps.gamecenter.GameCenterGiftActivity;
import com.netease.ps.gamecenter.GameDetailsActivity;
import com.netease.ps.gamecenter.GameInfo;
import com.netease.ps.gamecenter.GiftInfo;
import com.netease.ps.widget.ProgressDialog;

import net.simonvt.messagebar.MessageBar;

public class GameCenterDetailsEkeyActivity extends GameDetailsActivity {

    /**
     * Created in onCreate; onPause, onPostResume and onActivityResult all use it, so it must exist
     * before they run.
     */
    protected LifecycleHelper lifecycleHelper;

    protected MessageDialog loadingOverlay;

    /**
     * Holds the dialog last shown by showProgressDialog, or null when none is stored;
     * bindAppDetails checks this to decide whether to dismiss anything.
     */
    private ProgressDialog progressDialog;

    protected MessageBar messageBar;

    /**
     * Returns the app-wide EkeyDb from MkeyApp; onGiftSelected reads the account the gift is
     * claimed for from it.
     */
    final EkeyDb bindDescription() {
        return MkeyApp.getEkeyDb();
    }

    /**
     * Takes the action bar color as a ColorDrawable, and sets the status bar color only on API 21
     * (Lollipop) and later, where Window.setStatusBarColor exists.
     */
    protected void applyColorScheme(ThemeColors colors) {
        g().b(new ColorDrawable(colors.actionBarColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(colors.statusBarColor);
        }
    }

    @Override
    protected void onAppInfoLoaded(GameInfo app) {
        // Logs the loaded game's id under Event_Download.
        Analytics.track(new AnalyticsEvent("Event_Download", app.id));
    }

    @Override
    protected void onGiftSelected(GiftInfo gift) {
        Analytics.track(new AnalyticsEvent2("Event_ClaimGift"));

        // The claim needs the stored URS account, so the task gets this activity, that account and
        // the chosen gift.
        EkeyDb db = bindDescription();
        String ursAccount = db.getUrsAccount();
        new ClaimGiftTask(this, ursAccount, gift).execute();
    }

    protected void showProgressDialog(String text, boolean cancelable) {
        // Replaces any stored reference, so a dialog from an earlier call that bindAppDetails has
        // not closed can no longer be reached through this field.
        progressDialog = ProgressDialog.newInstance(R.layout.progress_dialog, R.id.text, text, cancelable);
        // Shown under the tag progress_dialog.
        progressDialog.show(f(), "progress_dialog");
    }

    @Override
    protected void onAppInfoChanged(GameInfo app) {
        Analytics.track(new AnalyticsEvent("Event_PlayVideo", app.id));
    }

    protected void loadGiftInfo(String loadingText) {
        // Passes false for cancelable.
        showProgressDialog(loadingText, false);
    }

    @Override
    protected Class<? extends GameDetailsActivity> getActivityClass() {
        // Returns this subclass rather than the base type, so asking for the details screen class
        // yields the Ekey version.
        return GameCenterDetailsEkeyActivity.class;
    }

    @Override
    protected Class<? extends GameCenterGiftActivity> getGiftActivityClass() {
        // Gift screens opened from here use the Ekey gift activity.
        return GameCenterGiftEkeyActivity.class;
    }

    @Override
    protected String getGiftInfoUrl() {
        return "https://service.example/static/gift_getlistjson";
    }

    protected void bindAppDetails() {
        // Acts only when a dialog is stored. Dismissal is skipped while the activity is finishing,
        // but the field is cleared either way, so a repeated call does nothing.
        if (progressDialog != null) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // LifecycleHelper sees the result first; the base class handles it only when the helper
        // returns false.
        if (!lifecycleHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built right after super.onCreate and given the saved state, before the overlay, message
        // bar and action bar are set up.
        lifecycleHelper = new LifecycleHelper(this);
        lifecycleHelper.onCreate(savedInstanceState);

        loadingOverlay = new MessageDialog(this);

        messageBar = new MessageBar(this);

        ActionBar actionBar = g();
        actionBar.d(true);
        actionBar.b(false);
        actionBar.c(true);
    }

    @SuppressWarnings("unused")
    public void onEvent(MessageEvent event) {
        messageBar.a(event.message);
    }

    @Override
    protected void onPause() {
        // The helper's pause hook runs before the superclass pause, and its post-resume hook
        // likewise runs first.
        lifecycleHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate, using the theme colors held by this context's Session.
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
        // Each start is counted as one page view of the detail screen, logged after
        // Analytics.onActivityStart.
        Analytics.track(new AnalyticsEvent2("PV_GameCenterDetail"));

        b.a.a.c_2.a().a(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Paired with Analytics.onActivityStart in onStart.
        Analytics.onActivityStop(this);

        b.a.a.c_2.a().b(this);
    }

}
