/*
 * Tests the More tab of the main screen. Its rows must start their screens, and the serial row's
 * screen must show the token's serial and current password. The change-mobile badge must stay
 * hidden for good once its row is opened. The appeal row must appear only when the store has an
 * appeal config, and the sync row only when it has a product id. moreTab builds a new main screen
 * and finds the tab among its fragments. It keeps the activity and the fragment in fields that
 * open() and the assertions use.
 */
package com.netease.mkey.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mkey.R;
import com.netease.mkey.activity.AboutListActivity;
import com.netease.mkey.activity.AccountAppealWebActivity;
import com.netease.mkey.ui.ChangeMobileNumPreActivity;
import com.netease.mkey.activity.EkeyAndOtpHelpActivity;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.ui.SkinManagerActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.ui.CalibrateActivity;
import com.netease.mkey.ui.LockPatternActivity;
import com.netease.mkey.util.PreferenceStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class MoreFragmentTest {
    private NtSecActivity activity;
    private MoreFragment more;

    private View moreTab() {
        // Each call builds a new activity and replaces both fields, so a test that calls it twice
        // reads the second screen.
        activity = Robolectric.buildActivity(NtSecActivity.class).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MoreFragment) {
                more = (MoreFragment) fragment;
                return fragment.getView();
            }
        }
        throw new AssertionError("no More tab");
    }

    /**
     * Clicks the row, runs the work it posted, and returns the class of the next started activity.
     * Robolectric's getNextStartedActivity removes that intent, so each call sees only its own
     * start.
     */
    private String open(View tab, int row) {
        tab.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theMoreTabRowsOpenTheirScreens() {
        View tab = moreTab();
        assertEquals(AboutListActivity.class.getName(), open(tab, R.id.nav_about));
        assertEquals(CalibrateActivity.class.getName(), open(tab, R.id.nav_calibrate));
        assertEquals(LockPatternActivity.class.getName(), open(tab, R.id.nav_launch_pass));
        assertEquals(SkinManagerActivity.class.getName(), open(tab, R.id.nav_skin));
        assertEquals(EkeyAndOtpHelpActivity.class.getName(), open(tab, R.id.nav_ekey_sn));
    }

    @Test
    public void theSerialRowShowsTheTokenSerialAndItsPassword() {
        View tab = moreTab();
        ScreensTestApp.Store db = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        // The token goes into the store after the tab is built; the serial screen reads it when it
        // opens.
        db.secret = "12345678";
        db.salt = "3132333435363738393031323334353637383930";
        // The server's time is one second into a 30-second step.
        db.offset = System.currentTimeMillis() / 1000 % 30 - 1;
        tab.findViewById(R.id.nav_ekey_sn).performClick();
        // The screen is built from the intent the tab started, so it gets the same extras.
        EkeyAndOtpHelpActivity page = Robolectric.buildActivity(EkeyAndOtpHelpActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // 200 ms of looper time lets the screen fill in the serial and the password.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("查看序列号", page.getTitle().toString());
        assertEquals("12345678", ((TextView) page.findViewById(R.id.ekey_sn)).getText().toString());
        // computeOtp with the same offset, serial and salt gives the expected password. The offset
        // puts the server one second into a step, so both values fall in the same step.
        assertEquals(OtpLib.computeOtp(db.offset, db.secret, db.salt),
                ((TextView) page.findViewById(R.id.ekey_otp)).getText().toString());
    }

    @Test
    public void theChangeMobileHintShowsUntilItsRowIsOpened() {
        // The flag is set before the tab is built and made active.
        new PreferenceStore(AppHolder.getAppContext()).putBoolean2("show_change_mobile_hint", true);
        View tab = moreTab();
        // The badge is the second child of the parent of nav_change_mobile_badge, not that view
        // itself.
        View badge = ((ViewGroup) tab.findViewById(R.id.nav_change_mobile_badge).getParent()).getChildAt(1);
        // setActive(true) refreshes the badge. The later call shows that the badge stays hidden
        // even when refreshed again.
        more.setActive(true);
        assertEquals(View.VISIBLE, badge.getVisibility());

        assertEquals(ChangeMobileNumPreActivity.class.getName(), open(tab, R.id.nav_change_mobile));
        assertEquals(View.GONE, badge.getVisibility());
        more.setActive(true);
        assertEquals(View.GONE, badge.getVisibility());
        // Opening the row also cleared the stored flag, so the hint stays hidden in later sessions
        // too.
        assertFalse(new PreferenceStore(AppHolder.getAppContext()).getBoolean("show_change_mobile_hint"));
    }

    @Test
    public void theAppealRowShowsOnlyWithAStoredAppealAndTheSyncRowOnlyWithAProduct() {
        View tab = moreTab();
        // Idling lets the tab's startup work finish before the rows' visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tab.findViewById(R.id.nav_appeal).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.nav_ds_mkey_sync).getVisibility());

        EkeyDb db = AppHolder.getApp().getDatabase();
        DataStructure.Configuration.AccountAppealConfig appeal = new DataStructure.Configuration.AccountAppealConfig();
        appeal.title = "账号申诉";
        appeal.url = "https://appeal.example/";
        db.saveAccountAppealConfig(appeal);
        db.setCurrentProductId("g1");
        // A new tab is built so that it reads the appeal config and product id saved above.
        tab = moreTab();
        // The appeal row takes a tap a second after the last one (the clock starts near zero).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.nav_ds_mkey_sync).getVisibility());
        // Syncing to the companion app asks for it to be installed first.
        tab.findViewById(R.id.nav_ds_mkey_sync).performClick();
        // Without the companion package installed, the tap ends at this toast.
        assertEquals(activity.getString(R.string.not_install_godlike_app_to_sync), ShadowToast.getTextOfLatestToast());
        // With the companion app installed the sync asks first; a token not activated is not synced.
        PackageInfo gl = new PackageInfo();
        gl.packageName = "com.netease.gl";
        // A package with that name in Robolectric's package manager is enough for the app to find
        // the companion app.
        shadowOf(activity.getPackageManager()).installPackage(gl);
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.nav_ds_mkey_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is a platform DialogFragment, so its pending transaction runs on the
        // platform fragment manager before the lookup by tag.
        activity.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment ask = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("SyncToGLDialog");
        assertEquals(activity.getString(R.string.sure_to_sync_to_gl), ((TextView) ask.getView().findViewById(R.id.tv_title)).getText().toString());
        assertFalse(ask.isCancelable());
        // The right button confirms the sync.
        ask.getView().findViewById(R.id.layout_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.mkey_invalid_tips), ShadowToast.getTextOfLatestToast());
        // The row title comes from the appeal config saved above.
        assertEquals("账号申诉", ((TextView) tab.findViewById(R.id.nav_appeal_title)).getText().toString());
        assertEquals(AccountAppealWebActivity.class.getName(), open(tab, R.id.nav_appeal));
    }
}
