/*
 * Exercises the bind supplement screen, which asks for the proofs that an account's BindInfo calls
 * for: an SMS code to the account's mobile, and the serial and dynamic password of a token already
 * bound. Each case opens the screen with a fresh BindInfo, fills the fields directly and taps
 * bind. Validation alerts come first, and the unreachable server's error ends every run that
 * passes them.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.BindInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class BindSupplementActivityTest {
    @Before
    public void runTasksAtOnce() {
        // Runs AsyncTask work inline, so each request's error alert is up once the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The two states decide which proof blocks show: in the cases below, 2 and 1 show all of them,
     * and 0 and 2 hide all of them.
     */
    private static BindSupplementActivity open(int ursMobileState, int ekeyState, boolean canSkip) {
        BindInfo info = new BindInfo();
        info.ursMobile = "138****8000";
        info.ursMobileState = ursMobileState;
        info.ekeyState = ekeyState;
        // Extras: "1" whether skipping is offered, "2" the BindInfo, "3" the account and "6" the
        // session string.
        Intent intent = new Intent().putExtra("1", canSkip).putExtra("2", info).putExtra("3", "alice@163.com").putExtra("6", "session");
        return Robolectric.buildActivity(BindSupplementActivity.class, intent).setup().get();
    }

    // Taps the bind button as a person would (it drops a tap within a second of the last one).
    private static String bind(BindSupplementActivity screen, String vcode, String serial, String otp) {
        screen.mSmsVCodeView.setText(vcode);
        screen.mBoundEkeySnView.setText(serial);
        screen.mBoundEkeyOtpView.setText(otp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.mBindButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void eachProofTheBindAsksForIsCheckedInTurnThenSentToTheServer() {
        BindSupplementActivity screen = open(2, 1, false);
        assertEquals(View.VISIBLE, screen.mSmsCodeBlock.getVisibility());
        assertEquals("138****8000", ((TextView) screen.mUrsMobileView).getText().toString());
        assertEquals(View.VISIBLE, screen.mBoundEkeySnContainer.getVisibility());
        assertEquals(View.VISIBLE, screen.mBoundEkeyOtpContainer.getVisibility());

        // The checks go in turn (SMS code, then serial length, then a six-digit password), and
        // each run stops at the first one that fails.
        assertEquals("请填写短信验证码！", bind(screen, "", "", ""));
        // A two-character serial is too short, while the seven characters below pass.
        assertEquals("已绑将军令序列号过短", bind(screen, "123456", "12", ""));
        assertEquals("已绑将军令的动态密码是6位数字，请检查您填写的内容！", bind(screen, "123456", "1234567", "12345"));
        // The server is not there: its error is shown and the screen stays.
        assertEquals("无法访问服务器，请检查网络设置！", bind(screen, "123456", "1234567", "123456"));

        // A code request fails on the server too, and afterwards the button is enabled again so
        // the user can retry.
        screen.mGetVCodeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(screen.mGetVCodeButton.isEnabled());
    }

    @Test
    public void anAccountWithNoMobileOrTokenToProveAsksForNothingAndMaySkip() {
        BindSupplementActivity screen = open(0, 2, true);
        assertEquals(View.GONE, screen.mSmsCodeBlock.getVisibility());
        assertEquals(View.GONE, screen.mBoundEkeySnContainer.getVisibility());
        assertEquals(View.GONE, screen.mBoundEkeyOtpContainer.getVisibility());

        // With every block hidden, the empty fields pass validation and go straight to the
        // request.
        assertEquals("无法访问服务器，请检查网络设置！", bind(screen, "", "", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Because skipping was allowed, the error dialog offers a negative button that skips
        // binding.
        assertEquals("暂不绑定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Skipping finishes the screen with RESULT_OK, not as cancelled.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
