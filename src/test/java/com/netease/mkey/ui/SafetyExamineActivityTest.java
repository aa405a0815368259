/*
 * Drives the account safety-check screen under Robolectric for one account taken from a shared
 * credential store. Each test seeds the static DeviceInfo.userInfo with three entries and opens
 * the screen for the first one. It then either lets the screen's own check run against no
 * reachable server, or feeds a ready reply straight into the screen's request task. The assertions
 * read back the error dialog, the wheel and hint texts, the mark saved in the app database, the
 * problem list and the screen started from a tapped row. Setup and teardown own the static store,
 * so every test starts with the same three entries and leaves none behind.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.init.AppHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class SafetyExamineActivityTest {
    // Two names of one account (the same shown value) and another account.
    private final DataStructure.EncodedEntry alice = new DataStructure.EncodedEntry("alice@163.com", "alice", 1);
    /**
     * Same shown value "alice" and tag 1 as alice, but a different key; the password test expects
     * both keys to be handed on together.
     */
    private final DataStructure.EncodedEntry aliceMobile = new DataStructure.EncodedEntry("13800138000@163.com", "alice", 1);
    private final DataStructure.EncodedEntry bob = new DataStructure.EncodedEntry("bob@163.com", "bob", 2);
    private SafetyExamineActivity screen;

    @Before
    public void open() {
        // Runs AsyncTask work inline on the calling thread, so the check the screen starts while
        // opening has already ended before setup() returns; otherwise the first test would find no
        // dialog yet.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new store per test; the screen looks accounts up in this static, which forget() clears
        // again.
        DeviceInfo.userInfo = new DataStructure.CredentialStore();
        DeviceInfo.userInfo.entries = new ArrayList<>(Arrays.asList(alice, aliceMobile, bob));
        // As the Safety tab's row opens it for the selected account.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafetyExamineActivity.class)
                .putExtra("1", new AccountInfo(alice));
        // setup() takes the activity through create, start and resume, and the idle() that follows
        // runs whatever it posted to the main looper, such as its result dialog.
        screen = Robolectric.buildActivity(SafetyExamineActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forget() {
        DeviceInfo.userInfo = null;
    }

    /**
     * Reads the message of the most recent alert dialog, so a dialog must have been shown since
     * the last reset.
     */
    private String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Builds one reply item from the given fields; the tests use flag to mark a problem and
     * handler to choose what a tap on its row does.
     */
    private static DataStructure.SafetyCheckResult.Item item(int flag, int handler, String description) {
        DataStructure.SafetyCheckResult.Item item = new DataStructure.SafetyCheckResult.Item();
        item.flag = flag;
        item.handler = handler;
        item.description = description;
        return item;
    }

    // The check's reply as the server would give it, through the screen's own request task.
    private void reply(int mark, DataStructure.SafetyCheckResult.Item... items) {
        DataStructure.SafetyCheckResult result = new DataStructure.SafetyCheckResult();
        result.totalMark = mark;
        result.itemList = new ArrayList<>(Arrays.asList(items));
        // Calls onPostExecute directly on the main thread, skipping any network work, so the
        // screen's result handling runs on this ready result for alice's key.
        new SafetyExamineActivity.SafetyCheckTask(screen, alice.key)
                .onPostExecute(new DataStructure.ResultBuilder<DataStructure.SafetyCheckResult>().setValue(result));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theCheckRunsToItsServerAndATapOnTheWheelRunsItAgain() {
        // With no server to reach, the check ends in the network-error dialog and clears the
        // loading flag, which a new check needs before it will start.
        assertEquals("无法访问服务器，请检查网络设置！", dialog());
        assertFalse(screen.isLoading);

        // Clears the recorded dialogs, so the next assertion can only pass on a dialog raised by
        // the second run.
        ShadowAlertDialog.reset();
        // A tap on the wheel starts the check again, and the inline executor runs it to its end at
        // once.
        screen.findViewById(R.id.progress_wheel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法访问服务器，请检查网络设置！", dialog());
    }

    @Test
    public void theFlaggedItemsAreListedTheMarkKeptAndTheirRowsLeadOn() {
        // Flags 1, 0 and 2 give a count of 2, so only items with a nonzero flag are listed; the
        // first has handler 1, the other listed one handler 0.
        reply(60, item(1, 1, "密码过于简单"), item(0, 0, "已绑定将军令"), item(2, 0, "未设置密保"));
        assertEquals("60", text(R.id.progress_wheel));
        assertEquals("帐号存在  2  项安全问题", text(R.id.result_hint));
        // Besides being shown, the mark is stored in the app's database under the account key.
        assertEquals(Integer.valueOf(60), AppHolder.getApp().getDatabase().getSafetyMark(alice.key));

        ListView list = screen.findViewById(R.id.problem_list);
        assertEquals(2, list.getAdapter().getCount());
        // The password row opens the change for every name of the same account.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(alice.key, ((AccountInfo) next.getSerializableExtra("1")).accountId);
        // Extra "2" carries both of alice's keys in store order; bob has a different shown value
        // and is left out.
        assertEquals(Arrays.asList(alice.key, aliceMobile.key), next.getStringArrayListExtra("2"));

        // The second listed row (flag 2, handler 0) opens nothing and only shows a toast.
        list.performItemClick(null, 1, 1);
        assertEquals("请尽快到 account-center.example 完善相关资料", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSummaryFollowsTheMark() {
        // A mark of 85 with one flagged item gives the "steps away" wording with that count, 1, in
        // it.
        reply(85, item(1, 0, "未设置密保"));
        assertEquals("离固若金汤还有  1  步之遥", text(R.id.result_hint));
        // A full mark is praised even with an item flagged.
        reply(100, item(1, 0, "未设置密保"));
        assertEquals("你已经赢在安全的起跑线上\n请保持!", text(R.id.result_hint));
    }
}
