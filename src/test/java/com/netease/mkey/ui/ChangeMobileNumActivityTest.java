/*
 * Walks the two screens for changing a token's bound mobile number, driven by ScreensTestApp's
 * Store. A pending change is held as changingMobile, the new number and changeTime in epoch
 * seconds. The first screen shows either that change with a countdown or the old number with a
 * button that starts a change. Every request meets an address where nothing answers, so the
 * network-error message marks where one was made. AsyncTasks run inline, and the looper clock is
 * moved by hand to drive the countdown.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.init.AppHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class ChangeMobileNumActivityTest {
    private ScreensTestApp.Store store;

    @Before
    public void aTokenWithItsNumber() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        store.setMobileNum("138****0000");
        // The first screen shows secret as the token serial.
        store.secret = "SN-1";
    }

    private ChangeMobileNumPreActivity first() {
        ChangeMobileNumPreActivity screen = Robolectric.buildActivity(ChangeMobileNumPreActivity.class).setup().get();
        // Idles after setup so the state request made on open has finished and shown its result.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void pendingFor(long seconds) {
        store.changingMobile = true;
        store.setNewMobileNum("139****1111");
        // changeTime is in epoch seconds; for example 90061 seconds ahead is 1 day, 1 hour, 1
        // minute and 1 second.
        store.changeTime = System.currentTimeMillis() / 1000 + seconds;
    }

    @Test
    public void aPendingChangeCountsDownToItsTimeAndThenAsksTheServer() {
        pendingFor(90061);
        ChangeMobileNumPreActivity screen = first();
        // The state was asked for as the screen came up; nothing answers on this machine.
        assertEquals("无法访问服务器，请检查网络设置！", ShadowToast.getTextOfLatestToast());
        assertEquals("取消更换", text(screen, R.id.btn_change_or_cancel));
        assertEquals("139****1111", text(screen, R.id.new_mobile_num));
        assertEquals("SN-1", text(screen, R.id.ekey_sn));
        // Some seconds pass between setting the time and the screen reading it.
        assertTrue(text(screen, R.id.countdown_hint).matches("距离生效还有1天 01:0[01]:\\d\\d"));

        // Moving 90000 s on leaves about 61 s, shown as 00:01:01 or a moment less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(86400 + 3600));
        assertTrue(text(screen, R.id.countdown_hint).matches("距离生效还有 00:0[01]:\\d\\d"));

        ShadowToast.reset();
        // 62 more seconds pass the change time, and the screen asks the server again, failing as
        // it did on open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("无法访问服务器，请检查网络设置！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPastTimeShowsZerosAndCancellingTakesTheRequestsError() {
        pendingFor(-5);
        ChangeMobileNumPreActivity screen = first();
        // A time already past shows zeros instead of a negative countdown.
        assertEquals("距离生效还有 00:00:00", text(screen, R.id.countdown_hint));

        screen.findViewById(R.id.btn_change_or_cancel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要取消更换手机号？", shadowOf(confirm).getMessage().toString());
        // The button drops a tap that comes within a second of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failed cancel leaves the pending change flagged.
        assertTrue(store.changingMobile);
    }

    @Test
    public void aChangeIsStartedOnlyOnceTheNoticeIsTicked() {
        ChangeMobileNumPreActivity screen = first();
        // With no pending change the button starts one, and the new-number area stays hidden.
        assertEquals("更换手机号", text(screen, R.id.btn_change_or_cancel));
        assertEquals("138****0000", text(screen, R.id.old_mobile_num));
        assertEquals(View.GONE, screen.findViewById(R.id.new_mobile_area).getVisibility());

        screen.findViewById(R.id.btn_change_or_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment notice = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("confirm");
        View dialog = notice.getView();
        // Confirming without ticking the notice starts nothing.
        dialog.findViewById(R.id.btn_ok_or_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.btn_change_or_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The notice's view is looked up again after the second tap rather than reused.
        dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("confirm")).getView();
        // Ticking the notice relabels the button, and confirming then starts
        // ChangeMobileNumActivity.
        dialog.findViewById(R.id.check_container).performClick();
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.btn_ok_or_cancel)).getText().toString());
        dialog.findViewById(R.id.btn_ok_or_cancel).performClick();
        assertEquals(ChangeMobileNumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNewNumbersCodeIsCheckedBeforeTheNumberAndBothRunToTheirRequests() {
        ChangeMobileNumActivity screen = Robolectric.buildActivity(ChangeMobileNumActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.mobile_num)).setText("1380013800");
        ((EditText) screen.findViewById(R.id.vcode)).setText("12345");
        screen.findViewById(R.id.btn_confirm).performClick();
        // A ten-digit number with a five-digit code: the code is checked first.
        assertEquals("验证码不短于6位！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) screen.findViewById(R.id.vcode)).setText("123456");
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("手机号码是11位数字，请检查您填写的内容！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        screen.findViewById(R.id.request_for_vcode_button).performClick();
        // The code request runs the same eleven-digit number check.
        assertEquals("手机号码是11位数字，请检查您填写的内容！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) screen.findViewById(R.id.mobile_num)).setText("13800138000");
        // Clears the recorded dialogs so the next assertion can only see one raised by this tap.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.request_for_vcode_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failed confirm records no pending change.
        assertEquals(false, store.changingMobile);
    }
}
