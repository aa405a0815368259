/*
 * Ekey version of the gift screen. It hooks GameCenterGiftActivity to add analytics, theme colors,
 * a LifecycleHelper, a loading overlay and a message bar. Clicking a gift reads the URS account
 * from EkeyDb and runs a GiftClaimTask, while clicking download only logs the game id.
 * showProgress shows a progress dialog with cancelable set to false and keeps it in a field, and
 * populateViews later dismisses and clears it. The structure mirrors
 * GameCenterDetailsEkeyActivity, though the method names differ.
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
import com.netease.ps.gamecenter.GameInfo;
import com.netease.ps.gamecenter.GiftInfo;
import com.netease.ps.widget.ProgressDialog;

import net.simonvt.messagebar.MessageBar;

public class GameCenterGiftEkeyActivity extends GameCenterGiftActivity {

    protected LifecycleHelper lifecycleHelper;

    protected MessageBar messageBar;

    protected MessageDialog loadingOverlay;

    /**
     * Last dialog from showProgressDialog, or null once populateViews has cleared it.
     */
    private ProgressDialog progressDialog;

    /**
     * Returns MkeyApp's EkeyDb; onGiftClick reads the account to claim for from it.
     */
    final EkeyDb updateDownloadButton() {
        return MkeyApp.getEkeyDb();
    }

    /**
     * The action bar color is passed as a ColorDrawable; the status bar is colored only on API 21
     * and later, where the Window method exists.
     */
    protected void applyColorScheme(ThemeColors colors) {
        g().b(new ColorDrawable(colors.actionBarColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(colors.statusBarColor);
        }
    }

    @Override
    protected void onDownloadClick(GameInfo app) {
        // This override only logs the event with the game id.
        Analytics.track(new AnalyticsEvent("Event_Download", app.id));
    }

    @Override
    protected void onGiftClick(GiftInfo gift) {
        Analytics.track(new AnalyticsEvent2("Event_ClaimGift"));

        // The claim runs for the URS account stored in EkeyDb, handed to GiftClaimTask together
        // with this activity and the gift.
        EkeyDb db = updateDownloadButton();
        String ursAccount = db.getUrsAccount();
        new GiftClaimTask(this, ursAccount, gift).execute();
    }

    protected void showProgressDialog(String text, boolean cancelable) {
        // Replaces the stored reference, so an earlier dialog that populateViews has not closed is
        // no longer reachable through this field.
        progressDialog = ProgressDialog.newInstance(R.layout.progress_dialog, R.id.text, text, cancelable);
        progressDialog.show(f(), "progress_dialog");
    }

    protected void showProgress(String loadingText) {
        // Passes false for cancelable.
        showProgressDialog(loadingText, false);
    }

    protected void populateViews() {
        // Does nothing when no dialog is stored. It skips dismiss while the activity is finishing
        // but always clears the field, so repeated calls do nothing.
        if (progressDialog != null) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the result first; the base class handles it only when the helper returns
        // false.
        if (!lifecycleHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created right after super.onCreate with the saved state, before the overlay, message bar
        // and action bar.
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
        // The helper's hook runs before the superclass pause; onPostResume follows the same order.
        lifecycleHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applied after super.onPostCreate with the colors from this context's Session.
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
        // Each start is logged as Event_CheckGiftDetail, after Analytics.onActivityStart.
        Analytics.track(new AnalyticsEvent2("Event_CheckGiftDetail"));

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
