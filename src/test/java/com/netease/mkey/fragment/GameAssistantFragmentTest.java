/*
 * Tests the game tab (index 3 of the main screen). With no accounts it must show the server error.
 * With one account, a selected game and a tool list it must list the tools, and each tap must open
 * that tool's screen or start its request. Accounts go into the static DeviceInfo.userInfo. The
 * tool list goes into the fragment's static featureCache by reflection, so the tab can list tools
 * without any server answer. forgetAccounts clears userInfo after each test.
 */
package com.netease.mkey.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mkey.R;
import com.netease.mkey.activity.GameLockActivity;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.ui.GameAssistantAlarmActivity;
import com.netease.mkey.ui.WallpaperListActivity;
import com.netease.mkey.widget.TimedLruCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class GameAssistantFragmentTest {
    @After
    public void forgetAccounts() {
        // userInfo is static, so without this reset one test's accounts could reach the next test.
        DeviceInfo.userInfo = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static GameAssistantFragment gameTab(NtSecActivity activity) {
        // Finds the game tab by its type instead of by position, so the lookup does not depend on
        // the order in which fragments were added.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GameAssistantFragment) {
                return (GameAssistantFragment) f;
            }
        }
        throw new AssertionError("no game tab");
    }

    @Test
    public void withNoAccountsTheTabAsksTheServerAndShowsItsError() throws InterruptedException {
        NtSecActivity activity = Robolectric.buildActivity(NtSecActivity.class).setup().get();
        // With no accounts the tab asks the server, which does not answer here, so the dialog
        // comes only after the failed call returns.
        activity.selectTab(3);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(dialog).getMessage().toString());
        TextView urs = gameTab(activity).getView().findViewById(R.id.urs);
        // The account label falls back to its no-account text.
        assertEquals("无账号信息，点击刷新", urs.getText().toString());
    }

    // The tools the server listed for this account and game a moment ago, on the game tab.
    @SuppressWarnings("unchecked")
    private static GridView toolsOfAliceInXyq(NtSecActivity[] opened, String... ids) throws Exception {
        // One account entry with category 1, plus one secret record whose account field is the
        // game id xyq.
        DataStructure.CredentialStore store = new DataStructure.CredentialStore();
        store.entries = new ArrayList<>();
        store.entries.add(new DataStructure.EncodedEntry("alice@163.com", "alice", 1));
        store.secrets = new ArrayList<>();
        DataStructure.SecretRecord game = new DataStructure.SecretRecord();
        game.account = "xyq";
        game.secret = "s1";
        store.secrets.add(game);
        DeviceInfo.userInfo = store;
        // The product id chooses the game. Together with the account key it forms the cache key.
        AppHolder.getApp().getDatabase().setCurrentProductId("xyq");
        ArrayList<DataStructure.UserAccount> tools = new ArrayList<>();
        for (String id : ids) {
            // Each tool uses its id for its text fields, and its icon URL is on loopback.
            tools.add(new DataStructure.UserAccount(id, id, "http://127.0.0.1/" + id + ".png", id, false, 2));
        }
        // featureCache is a private static field, so get(null) needs no instance. The key is the
        // account key, a space, then the product id.
        Field cache = GameAssistantFragment.class.getDeclaredField("featureCache");
        cache.setAccessible(true);
        ((TimedLruCache<ArrayList<DataStructure.UserAccount>>) cache.get(null)).putWithTtl("alice@163.com xyq", tools, 60000L);

        // The activity goes back through the one-element array because the method returns the
        // grid.
        NtSecActivity activity = opened[0] = Robolectric.buildActivity(NtSecActivity.class).setup().get();
        activity.selectTab(3);
        GridView grid = gameTab(activity).getView().findViewById(R.id.features);
        // The wait ends only when the adapter holds exactly ids.length tools, so an empty or
        // earlier list does not end it.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == ids.length);
        return grid;
    }

    @Test
    public void theGameLockWallpaperAndAlarmToolsOpenTheirScreensForTheAccountAndGame() throws Exception {
        NtSecActivity[] opened = new NtSecActivity[1];
        GridView grid = toolsOfAliceInXyq(opened, "wallpaper", "gamelock", "clock");
        NtSecActivity activity = opened[0];

        // performItemClick needs an item view, so the adapter builds the one for that position.
        // The asserts rely on the tools appearing in the order of ids.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent wallpapers = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperListActivity.class.getName(), wallpapers.getComponent().getClassName());
        assertEquals("xyq", wallpapers.getStringExtra("product_id"));

        // Taps closer than a second apart count once.
        Thread.sleep(1001);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameLockActivity.class.getName(), lock.getComponent().getClassName());
        // The lock screen gets the whole EncodedEntry under extra "0" and the game id under extra
        // "1".
        assertEquals("alice@163.com", ((DataStructure.EncodedEntry) lock.getSerializableExtra("0")).key);
        assertEquals("xyq", lock.getStringExtra("1"));

        Thread.sleep(1001);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent alarms = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameAssistantAlarmActivity.class.getName(), alarms.getComponent().getClassName());
        // The alarm screen gets the game's SecretRecord under extra "1" instead of a plain id.
        assertEquals("xyq", ((DataStructure.SecretRecord) alarms.getSerializableExtra("1")).account);
    }

    @Test
    public void kickingARoleNeedsTheTokenThenAsksAndSendsTheRequest() throws Exception {
        GridView grid = toolsOfAliceInXyq(new NtSecActivity[1], "kick");
        ScreensTestApp.Store db = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();

        // With no salt stored, the kick tool stops at the invalid-token message and never asks for
        // confirmation.
        db.salt = null;
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("您的将军令已失效，不能使用角色下线的功能",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With a salt, the same tap reaches the confirmation. The sleep puts this tap outside the
        // one-second window for repeated taps.
        db.salt = "3132333435363738393031323334353637383930";
        Thread.sleep(1001);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question names the account's display name and the game id.
        assertEquals("是否要将通行证 alice 下的《xyq》角色下线？", shadowOf(ask).getMessage().toString());
        // The answer counts once the device has been up a second (its debounce reads that clock).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The positive button sends the request to take the role offline.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Alice's account (category 1) goes straight to the server, on loopback, where nothing answers.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertEquals("无法访问服务器，请检查网络设置！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theToolsFollowTheAccountChosenElsewhere() throws Exception {
        NtSecActivity[] opened = new NtSecActivity[1];
        // The second account's cached list has one tool and the first account's has three, so the
        // count shows which account the tab is showing.
        toolsOfAliceInXyq(opened, "wallpaper", "gamelock", "clock");
        NtSecActivity activity = opened[0];
        DataStructure.EncodedEntry bob = new DataStructure.EncodedEntry("bob@163.com", "bob", 1);
        // The second account is added to the same static store the tab reads.
        DeviceInfo.userInfo.entries.add(bob);
        ArrayList<DataStructure.UserAccount> tools = new ArrayList<>();
        tools.add(new DataStructure.UserAccount("kick", "kick", "http://127.0.0.1/kick.png", "kick", false, 2));
        Field cache = GameAssistantFragment.class.getDeclaredField("featureCache");
        cache.setAccessible(true);
        ((TimedLruCache<ArrayList<DataStructure.UserAccount>>) cache.get(null)).putWithTtl("bob@163.com xyq", tools, 60000L);

        // Bob is chosen on another tab; coming back, the game tab lists Bob's tools.
        AppHolder.getApp().getDatabase().saveSelectedAccount(bob.getEncoded());
        // Going to tab 0 and back makes the game tab read the selected account again.
        activity.selectTab(0);
        activity.selectTab(3);
        GridView grid = gameTab(activity).getView().findViewById(R.id.features);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // This repeats the wait condition because waitFor returns quietly on timeout.
        assertEquals(1, grid.getAdapter().getCount());
    }
}
