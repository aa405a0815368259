/*
 * Checks the main screen's account tab against a credential store holding two bound accounts,
 * which the @Before method puts in the static DeviceInfo.userInfo and the @After method clears.
 * Each test opens the tab through safetyTab, which selects the page holding the SafetyFragment and
 * keeps that page's root view. The helpers tap and subtitle then click a row or read its subtitle,
 * and the intent a tap queues shows which screen would open with which extras. The tests cover the
 * default rows, a result coming back from account management, a row layout saved from the server,
 * and the case with no accounts at all.
 */
package com.netease.mkey.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.netease.mkey.R;
import com.netease.mkey.activity.BalanceEnquiryActivity;
import com.netease.mkey.ui.BindingManagementActivity;
import com.netease.mkey.activity.EcardProtectActivity;
import com.netease.mkey.ui.LockUrsActivity;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.ui.ChangePasswordActivity;
import com.netease.mkey.ui.SafetyExamineActivity;
import com.netease.mkey.util.ImageLoader;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.TabPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class SafetyFragmentTest {
    /**
     * The two entries differ in their third argument, and the second test shows that bob's value
     * hides the wallet, password-change and card-protection rows.
     */
    private final DataStructure.EncodedEntry alice = new DataStructure.EncodedEntry("alice@163.com", "alice", 1);
    private final DataStructure.EncodedEntry bob = new DataStructure.EncodedEntry("bob@163.com", "bob", 2);
    private ActivityController<NtSecActivity> controller;
    private View root;

    @Before
    public void twoAccountsAreBound() {
        // A fresh store is built for every test, since userInfo is static and would otherwise
        // carry one test's changes into the next.
        DeviceInfo.userInfo = new DataStructure.CredentialStore();
        DeviceInfo.userInfo.entries = new ArrayList<>(Arrays.asList(alice, bob));
        DeviceInfo.userInfo.token = "device-1";
    }

    @After
    public void forgetThem() {
        // Clears the static store so that tests expecting no accounts start from null.
        DeviceInfo.userInfo = null;
    }

    // The main screen's account tab, shown as the bottom row shows it.
    private void safetyTab() {
        controller = Robolectric.buildActivity(NtSecActivity.class).setup();
        // Searches the pager's pages by type rather than assuming the account tab's index; root
        // stays null if no page is a SafetyFragment, and every later lookup then throws.
        TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter();
        for (int i = 0; i < tabs.getCount(); i++) {
            if (tabs.getFragmentAt(i) instanceof SafetyFragment) {
                controller.get().selectTab(i);
                root = tabs.getFragmentAt(i).getView();
            }
        }
        // One second of looper time lets the tab finish what it posted when it was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Intent tap(int row) {
        root.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap reports only the
        // screen it opened, or null if it opened none.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private String subtitle(int row) {
        // Each row is a container with its own safety_text_subtitle view, so the lookup is scoped
        // to the row's id.
        return ((TextView) root.findViewById(row).findViewById(R.id.safety_text_subtitle)).getText().toString();
    }

    @Test
    public void theRowsOpenTheirScreensForTheSelectedAccount() {
        safetyTab();
        // With no account picked yet, the first bound entry, alice, is the selected account.
        assertEquals("alice", subtitle(R.id.switch_account_container));
        assertEquals("检测账号安全状态", subtitle(R.id.safety_examine_container));

        Intent lock = tap(R.id.lock_urs_container);
        assertEquals(LockUrsActivity.class.getName(), lock.getComponent().getClassName());
        // Extra "1" carries the selected entry itself for the lock screen, but a value that
        // AccountInfo.from converts for the password and examine screens, as the reads below show.
        assertEquals(alice.key, ((DataStructure.EncodedEntry) lock.getSerializableExtra("1")).key);

        Intent password = tap(R.id.change_password_container);
        assertEquals(ChangePasswordActivity.class.getName(), password.getComponent().getClassName());
        assertEquals(alice.key, AccountInfo.from(password.getSerializableExtra("1")).accountId);
        // Extra "2" holds a single element, the selected account's key, even though two accounts
        // are bound.
        assertEquals(Arrays.asList(alice.key), password.getStringArrayListExtra("2"));

        Intent examine = tap(R.id.safety_examine_container);
        assertEquals(SafetyExamineActivity.class.getName(), examine.getComponent().getClassName());
        assertEquals(alice.key, AccountInfo.from(examine.getSerializableExtra("1")).name);
        assertEquals(BalanceEnquiryActivity.class.getName(), tap(R.id.balance_enquiry_container).getComponent().getClassName());
        assertEquals(EcardProtectActivity.class.getName(), tap(R.id.ecard_protect_container).getComponent().getClassName());

        Intent manage = tap(R.id.switch_account_container);
        assertEquals(BindingManagementActivity.class.getName(), manage.getComponent().getClassName());
        // The switch row opens management with the action "repick" and the whole store, so both
        // entries go along.
        assertEquals("repick", manage.getAction());
        assertEquals(2, ((DataStructure.CredentialStore) manage.getSerializableExtra("1")).entries.size());
    }

    @Test
    public void anAccountPickedInManagementIsKeptAndItsKindDecidesTheRows() {
        safetyTab();
        assertEquals(View.VISIBLE, root.findViewById(R.id.wallet_container).getVisibility());
        // The intent is kept because receiveResult matches the result to the request that started
        // this screen.
        Intent manage = tap(R.id.switch_account_container);

        // The second account is of the kind that has no wallet, password change or card protection.
        Intent picked = new Intent().putExtra("1", DeviceInfo.userInfo).putExtra("2", bob);
        ShadowActivity screen = shadowOf((Activity) controller.get());
        screen.receiveResult(manage, Activity.RESULT_OK, picked);
        // The rows are checked only after a pause and resume, which is where the tab redraws for
        // the picked account.
        controller.pause().resume();
        assertEquals("bob", subtitle(R.id.switch_account_container));
        assertEquals(View.GONE, root.findViewById(R.id.wallet_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.change_password_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ecard_protect_container).getVisibility());
        // The lock row stays visible for either kind of account.
        assertEquals(View.VISIBLE, root.findViewById(R.id.lock_urs_container).getVisibility());
        // The choice is also written to the database in the entry's encoded form, so it outlasts
        // this screen.
        assertEquals(bob.getEncoded(), AppHolder.getApp().getDatabase().getSelectedAccount());
    }

    @Test
    public void theServersLayoutPicksTheRowsForTheAccountsKindInItsOrder() {
        // The rows' icons load as the app's start sets the loader up.
        ImageLoader.init(RuntimeEnvironment.getApplication());
        // The messenger saves the rows as the server lays them out.
        AppHolder.getApp().getDatabase().saveSecureSettings(CommonUtils.fromJsonString("{\"account\":["
                + "{\"name\":\"safety\",\"title\":\"t\",\"abstract\":\"check\",\"image_url\":\"\",\"related\":0},"
                + "{\"name\":\"wallet\",\"title\":\"t\",\"abstract\":\"pay\",\"image_url\":\"\",\"related\":2},"
                + "{\"name\":\"lockurs\",\"title\":\"t\",\"abstract\":\"lock\",\"image_url\":\"\",\"related\":1},"
                + "{\"name\":\"info\",\"title\":\"t\",\"abstract\":\"who\",\"image_url\":\"\",\"related\":0}]}", DataStructure.AccountFeatureList.class));
        safetyTab();
        ViewGroup rows = root.findViewById(R.id.top_container);
        // Of the four saved rows, three appear for alice: the two with related 0 and the one with
        // related 1. The wallet row, with related 2, is left out, and the remaining rows keep the
        // saved order.
        assertEquals(3, rows.getChildCount());
        assertEquals(R.id.safety_examine_container, rows.getChildAt(0).getId());
        assertEquals(R.id.lock_urs_container, rows.getChildAt(1).getId());
        // The saved info row is drawn as the switch-account container.
        assertEquals(R.id.switch_account_container, rows.getChildAt(2).getId());
        // The lock row's subtitle comes from the saved abstract, while the switch row's subtitle
        // below is the account name, not its saved abstract.
        assertEquals("lock", subtitle(R.id.lock_urs_container));
        assertEquals("alice", subtitle(R.id.switch_account_container));
    }

    @Test
    public void withNoAccountListTheSwitchRowReloadsItAndShowsTheNetworkError() throws InterruptedException {
        // With no store, the tab has no list to show and requests one.
        DeviceInfo.userInfo = null;
        safetyTab();
        // The tab asked for the list when it was shown; nothing answers on this machine.
        String message = null;
        // 400 rounds of 25 ms give the failed request up to ten seconds to produce its dialog;
        // message stays null until a dialog exists.
        for (int i = 0; i < 400 && message == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            message = dialog == null ? null : shadowOf(dialog).getMessage().toString();
        }
        assertEquals("无法访问服务器，请检查网络设置！", message);
        // Without an account the lock row is hidden, and nothing is started.
        assertEquals(View.GONE, root.findViewById(R.id.lock_urs_container).getVisibility());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
