/*
 * Robolectric tests of the game lock and unlock screen. Extra "2" picks the mode: "1" labels the
 * button for unlocking and "0" for locking. Unlocking checks the typed SMS code before sending,
 * and then waits in real time until the failed request raises a new dialog. Locking first queries
 * the account; with no kept login, this opens a "login" dialog fragment, and cancelling it
 * finishes the screen with RESULT_CANCELED.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.DataStructure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class GameLockRequestSmsActivityTest {
    @Test
    public void unlockingChecksTheCodeFormThenSendsItAndShowsTheServersError() throws InterruptedException {
        // Extra "0" is the account entry, "1" the game, and "2" the mode; "1" in the mode gives
        // the unlock labels asserted below.
        Intent intent = new Intent().putExtra("0", new DataStructure.EncodedEntry("alice@163.com", "alice", 1))
                .putExtra("1", "xy2").putExtra("2", "1");
        GameLockRequestSmsActivity screen = Robolectric.buildActivity(GameLockRequestSmsActivity.class, intent)
                .setup().get();
        assertEquals("确认解锁", ((Button) screen.findViewById(R.id.action_btn)).getText().toString());
        assertEquals("解除锁定需验证关联手机", ((TextView) screen.findViewById(R.id.hint)).getText().toString());

        ((EditText) screen.findViewById(R.id.sms_code)).setText("12ab56");
        screen.findViewById(R.id.action_btn).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("短信验证码必须是整数，请检查您填写的内容！", shadowOf(form).getMessage().toString());

        // The server's address is on loopback, where nothing answers.
        ((EditText) screen.findViewById(R.id.sms_code)).setText("123456");
        screen.findViewById(R.id.action_btn).performClick();
        // The request fails on another thread, so the loop sleeps in real time and stops once a
        // dialog other than the form's is the latest, or after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowAlertDialog.getLatestAlertDialog() == form && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("无法访问服务器，请检查网络设置！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server's error leaves the screen open so the code can be sent again.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void lockingFirstQueriesTheAccountAndCancellingItsLoginClosesTheScreenAsCancelled() {
        // No login is kept for the account, so the query asks for one.
        Intent intent = new Intent().putExtra("0", new DataStructure.EncodedEntry("alice@163.com", "alice", 1))
                .putExtra("1", "xy2").putExtra("2", "0");
        GameLockRequestSmsActivity screen = Robolectric.buildActivity(GameLockRequestSmsActivity.class, intent)
                .setup().get();
        assertEquals("确认锁定", ((Button) screen.findViewById(R.id.action_btn)).getText().toString());
        // The account query put up a login dialog under the tag "login".
        DialogFragment login = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("login");
        login.getView().findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
        // Cancelling the login finishes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
