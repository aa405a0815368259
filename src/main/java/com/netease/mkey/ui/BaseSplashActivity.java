/*
 * Subclasses supply the splash config and every destination; this class only wires them to the
 * dialog and decides when openStarter runs. Two fields are shared state: adClicked silences the
 * timeout path after a tap, and adDialog lets onSaveInstanceState and onDestroy see whether an ad
 * is still up. openStarter is reached from a restore with an ad showing, from a missing store,
 * from a dialog that never showed, from the close callback, or from a timeout without a tap.
 */
package com.netease.mkey.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.gamecenter.DataStructure.AppInfo;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.migrateV2.MigrateLauncher;
import com.netease.mkey.sync.GlRequestHelper;
import com.netease.mkey.widget.SplashAdDialog;

/**
 * The splash screen: shows the ad of getSplashConfig() in a SplashAdDialog, routes its actions to
 * the subclass, and opens the next screen once the ad is closed or timed out, or at once when
 * there is no ad to show.
 */
public abstract class BaseSplashActivity extends AppCompatActivity {
    /**
     * Set from the application in onCreate; when it is null, onCreate skips the ad entirely.
     */
    protected EkeyDb dataStore;

    /**
     * Set once the ad is tapped and never reset, so a timeout after a tap is ignored for the life
     * of this activity.
     */
    private boolean adClicked = false;
    /**
     * Kept only so that state saving and destruction can check, and shut, a dialog that is still
     * visible; it is null when onCreate returned before building one.
     */
    private SplashAdDialog adDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        dataStore = AppHolder.getApp().getDatabase();
        if (savedInstanceState != null) {
            // What this screen opened answers through onActivityResult. An ad still showing went
            // with the old activity (its dialog is not restored), so the starter opens now.
            if (savedInstanceState.getBoolean("ad_showing")) {
                openStarter();
            }
            return;
        }
        // An outside mkey:// link waits until the main screen takes it.
        Uri link = getIntent().getData();
        // When setPendingUri returns false, the link was not taken for migration, so it goes to
        // the sync request holder instead; a link that was taken is never offered there.
        if (link != null && !MigrateLauncher.setPendingUri(link)) {
            GlRequestHelper.setPendingRequest(link);
        }
        // No store before the user agreement is accepted, and so no ad.
        if (dataStore == null) {
            openStarter();
            return;
        }
        // The anonymous subclass forwards each ad action to the matching abstract hook, so the
        // dialog needs no knowledge of the concrete splash screen.
        SplashAdDialog dialog = new SplashAdDialog(this) {
            @Override
            protected DataStructure.SplashConfig loadSplashConfig() {
                return getSplashConfig();
            }

            @Override
            protected void openWebView(DataStructure.SplashAdConfig ad) {
                openAdWebPage(ad);
            }

            @Override
            protected void openGameDetail(AppInfo info) {
                openGameDetails(info);
            }

            @Override
            protected void openGameCenter(DataStructure.SplashAdConfig ad) {
                BaseSplashActivity.this.openGameCenter(ad);
            }

            @Override
            protected void onEcardClicked(DataStructure.SplashAdConfig ad) {
                openAdTab(ad);
            }
        };
        dialog.setActivity(this);
        dialog.setListener(new SplashAdDialog.SplashAdListener() {
            @Override
            public void onShown(DataStructure.SplashAdConfig ad) {
                onAdShown(ad);
            }

            @Override
            public void onClosed(DataStructure.SplashAdConfig ad) {
                // The user's own close is reported to the subclass first, and only then does the
                // next screen open.
                onAdUserDismissed(ad);
                openStarter();
            }

            @Override
            public void onAdClicked(DataStructure.SplashAdConfig ad) {
                // The flag is set before the subclass hook runs, so a timeout arriving during or
                // after onAdTapped already sees it.
                adClicked = true;
                onAdTapped(ad);
            }

            @Override
            public void onTimeout(DataStructure.SplashAdConfig ad) {
                // After a tap the ad's target screen is open: its result leads on.
                if (!adClicked) {
                    onAdAutoDismissed(ad);
                    openStarter();
                }
            }
        });
        // If show leaves the dialog hidden, no listener callback will ever call openStarter, so it
        // is called directly here.
        dialog.show();
        if (!dialog.isShowing()) {
            openStarter();
        }
        // Stored even when the dialog never showed; isShowing is then false, and
        // onSaveInstanceState and onDestroy leave it alone.
        adDialog = dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate: true makes the recreated activity open the starter at once,
        // because the ad is not restored.
        outState.putBoolean("ad_showing", adDialog != null && adDialog.isShowing());
    }

    @Override
    protected void onDestroy() {
        // The ad's own timer must not open the starter from the old activity as well.
        if (adDialog != null && adDialog.isShowing()) {
            // The listener is cleared before dismiss so that no callback from this dialog reaches
            // the destroyed activity.
            adDialog.setListener(null);
            adDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The dialog calls this through loadSplashConfig, so it runs only on the path where dataStore
     * is non-null.
     */
    protected abstract DataStructure.SplashConfig getSplashConfig();

    /**
     * The single exit to the next screen; every path through onCreate and the listener ends here,
     * except a timeout that follows a tap.
     */
    protected abstract void openStarter();

    protected abstract void openAdWebPage(DataStructure.SplashAdConfig config);

    protected abstract void openGameDetails(AppInfo game);

    protected abstract void openGameCenter(DataStructure.SplashAdConfig config);

    protected abstract void openAdTab(DataStructure.SplashAdConfig config);

    protected abstract void onAdShown(DataStructure.SplashAdConfig config);

    protected abstract void onAdTapped(DataStructure.SplashAdConfig config);

    /**
     * Called only for a timeout when the ad was never tapped; a close by the user goes to
     * onAdUserDismissed instead.
     */
    protected abstract void onAdAutoDismissed(DataStructure.SplashAdConfig config);

    protected abstract void onAdUserDismissed(DataStructure.SplashAdConfig config);
}
