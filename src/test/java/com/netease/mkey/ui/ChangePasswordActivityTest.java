/*
 * Robolectric tests of the change-password screen, opened the way the Safety tab's row opens it:
 * the account goes in extra "1" and its accepted names in extra "2". Background tasks run inline
 * and the main looper is idled, so each tap's dialog or toast can be read back at once. One test
 * fills the fields one at a time and checks each refusal in turn. The others check the phone
 * number taken from SafetyFragment's static string cache, and the one-minute wait between SMS code
 * requests, which stops while the screen is paused.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.fragment.SafetyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class ChangePasswordActivityTest {
    /**
     * The only account used; its key is the single accepted name, so any other typed account is
     * refused as wrong.
     */
    private final DataStructure.EncodedEntry alice = new DataStructure.EncodedEntry("alice@163.com", "alice", 1);
    private ChangePasswordActivity screen;
    private ActivityController<ChangePasswordActivity> controller;

    // As the Safety tab's row opens it: the account and the names it may be typed as.
    private void open() {
        // With the executor replaced by Runnable::run, a paused AsyncTask does its background work
        // on the calling thread, so a request's failure is already queued on the main looper when
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
                .putExtra("1", new AccountInfo(alice))
                .putStringArrayListExtra("2", new ArrayList<>(Arrays.asList(alice.key)));
        controller = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup();
        screen = controller.get();
        // Runs what onCreate and onResume posted, such as the number lookup and its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forget() {
        // The cache is static and outlives the test, so a number put here would otherwise show up
        // in a later test that expects none.
        SafetyFragment.stringCache.clear();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        // The buttons drop a tap that comes within a second of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(id).performClick();
        // Runs what the click posted, so the dialog or toast it raises is there for the caller to
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String change() {
        // Clearing the last dialog means the message read belongs to this tap, so a tap that
        // raises nothing can't pass by matching an older dialog.
        ShadowAlertDialog.reset();
        tap(R.id.change_password_button);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theChangeRefusesWrongInputsBeforeItsRequest() {
        open();
        // Each step fills only the field the last message asked for, so each refusal proves its
        // check runs before the next. The order is SMS code, account, the account's match with the
        // accepted names, new password, confirmation, then equality. Once all pass, the request
        // goes out and fails to reach a server.
        assertEquals("请填写短信验证码！", change());
        type(R.id.sms_code, "123456");
        assertEquals("请填写通行证帐号！", change());
        type(R.id.urs, "mallory@163.com");
        assertEquals("通行证帐号填写错误，请重新填写！", change());
        type(R.id.urs, alice.key);
        assertEquals("请填写新密码", change());
        type(R.id.password, "secret1");
        assertEquals("请再次填写新密码以确认", change());
        type(R.id.password_confirm, "secret2");
        assertEquals("两次输入的密码不一致", change());
        type(R.id.password_confirm, "secret1");
        assertEquals("无法访问服务器，请检查网络设置！", change());
    }

    @Test
    public void theNumberComesFromTheTabsCacheAndTheSmsCodeWaitsAMinute() {
        SafetyFragment.stringCache.put(alice.key, "138****0000");
        open();
        // A cached number is shown in parentheses, and the prompt uses the entry's display name
        // rather than its key.
        assertEquals("(138****0000)", ((TextView) screen.findViewById(R.id.mobile_num)).getText().toString());
        assertEquals("通过alice的关联手机", ((TextView) screen.findViewById(R.id.urs_prompt)).getText().toString());

        tap(R.id.get_sms_code_button);
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Once the server sent a code, another is refused until the minute is up.
        new GetSmsCodeTask(screen).onPostExecute(new DataStructure.ResultBuilder<String>().setValue(""));
        tap(R.id.get_sms_code_button);
        // The tap helper let two seconds pass before the tap, so 60 − 2 = 58 seconds remain.
        assertEquals("58秒后可再次获取验证码", ShadowToast.getTextOfLatestToast());

        // The wait does not run while the screen is hidden.
        controller.pause();
        // These 30 seconds go by while paused and aren't counted. Only the next tap's 2 seconds
        // are, which gives 58 − 2 = 56.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.resume().postResume();
        tap(R.id.get_sms_code_button);
        assertEquals("56秒后可再次获取验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutACachedNumberItIsAskedForAndHiddenWhenNoneComes() {
        open();
        // With nothing cached and the lookup failing, the number view is hidden rather than left
        // empty.
        assertEquals(View.GONE, screen.findViewById(R.id.mobile_num).getVisibility());
    }
}
