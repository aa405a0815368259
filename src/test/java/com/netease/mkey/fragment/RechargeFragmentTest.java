/*
 * Robolectric checks of the recharge tab and its point picker. The first check drives the account
 * lookup through a failing network to its error dialog, then presses confirm with no account
 * chosen. The second feeds a cancelled picker result into the tab and cycles the activity. The
 * third shows the point picker in a bare FragmentActivity and recreates that activity.
 */
package com.netease.mkey.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.mkey.R;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The recharge tab: chosen on the main screen it asks the server for the token's accounts
 * (there the job stops: the server's address is on loopback, where nothing answers) and tells the
 * user; without an account the recharge is not started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class RechargeFragmentTest {
    @Test
    public void theTabAsksForTheAccountsAndWithoutOneStartsNoRecharge() throws InterruptedException {
        // The static user info is cleared before the activity is built, so the screen starts with
        // none, whatever value was left in it before.
        DeviceInfo.userInfo = null;
        NtSecActivity activity = Robolectric.buildActivity(NtSecActivity.class).setup().get();
        Fragment tab = null;
        // The last RechargeFragment found is kept. If there is none, tab stays null and the click
        // further down throws a NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RechargeFragment) tab = f;
        }
        // Tabs 0 to 4 are tried in order until the current fragment is the recharge tab. The cap
        // of five ends the loop even when nothing matches.
        for (int i = 0; i < 5 && activity.getCurrentFragment() != tab; i++) {
            activity.selectTab(i);
        }
        // Advances the main looper's clock by a second, so work posted by the tab switch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        AlertDialog dialog = null;
        // The lookup finishes off the main thread, so real time is spent (50 ms sleeps) while the
        // main looper is drained. 200 rounds bound the wait to about 10 s. After that, dialog
        // stays null and the shadow call below fails.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(dialog).getMessage().toString());

        // With no account chosen, confirm only toasts.
        tab.getView().findViewById(R.id.confirm_recharge).performClick();
        assertEquals("请选择充值账号！", ShadowToast.getTextOfLatestToast());
        // null means no activity was started by the click.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingTheProductPickerWithBackKeepsTheTab() {
        DeviceInfo.userInfo = null;
        ActivityController<NtSecActivity> controller = Robolectric.buildActivity(NtSecActivity.class).setup();
        RechargeFragment tab = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof RechargeFragment) tab = (RechargeFragment) f;
        }
        // Back in the picker returns no intent; the result is handled when the tab resumes.
        tab.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // A full pause/resume cycle makes the tab act on the cancelled result. The activity must
        // not be finishing afterwards.
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void thePointPickerOpenWhenTheScreenTurnsIsClosedInsteadOfCrashing() {
        // A bare FragmentActivity hosts the picker, so no recharge tab is there to supply a
        // balance after recreation.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        DataStructure.BalanceQueryResult result = new DataStructure.BalanceQueryResult();
        result.exPointList = new ArrayList<>();
        // One default item gives the picker a non-empty list when it is first shown.
        result.exPointList.add(new DataStructure.BalanceQueryResult.ExclusiveItem());
        RechargeSwitchProPointFragment picker = new RechargeSwitchProPointFragment();
        picker.setBalanceResult(result);
        picker.show(controller.get().getSupportFragmentManager(), "switch_pro_point");
        // Lets the show transaction commit before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        // Recreated without the tab's balance, the picker has nothing to offer and goes.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // null once the recreated picker has dismissed itself.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("switch_pro_point"));
    }
}
