/*
 * Drives the activation screen under Robolectric. Checks on the phone number and the SMS code each
 * raise an alert, and input that passes them goes to a server that never answers here, so the
 * network-error alert shows that a request was made. AsyncTasks run inline, and every tap first
 * lets two seconds of main-looper time pass. The token, id and verified number that a granted code
 * request would leave are set by hand to reach the activation path.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.util.CountryCodes;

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
public class ActivationActivityTest {
    private ActivationActivity screen;

    @Before
    public void open() {
        // Runs AsyncTask work on the calling thread, so a request finishes and posts its result
        // before idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Robolectric.buildActivity(ActivationActivity.class).setup().get();
    }

    private String tap(int id) {
        // The buttons drop a tap that comes within a second of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(id).performClick();
        // Flushes the work the click posted, including showing the dialog, before the alert is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aWrongNumberIsRefusedAndARightOneAsksTheServerForTheSmsCode() {
        // Two digits fail the length check before any request is sent.
        type(R.id.mobile_num, "12");
        assertEquals("手机号码过短，请重新输入", tap(R.id.request_for_vcode_button));

        type(R.id.mobile_num, "13800138000");
        assertEquals("无法访问服务器，请检查网络设置！", tap(R.id.request_for_vcode_button));
        // The failed request stores no token, so activation still needs a fresh code request
        // afterwards.
        assertNull(screen.verifyToken);
    }

    @Test
    public void theSmsCodeIsCheckedAndNeedsARequestFirst() {
        type(R.id.mobile_num, "13800138000");
        // The checks run in order: empty code, a code shorter than six, non-digits, and finally
        // the missing token from a code request.
        assertEquals("请填写验证码", tap(R.id.vcode_activate_button));
        type(R.id.vcode, "12345");
        assertEquals("验证码不短于6位！", tap(R.id.vcode_activate_button));
        type(R.id.vcode, "12345a");
        assertEquals("验证码必须是整数，请检查您填写的内容！", tap(R.id.vcode_activate_button));
        type(R.id.vcode, "123456");
        assertEquals("请先点击获取短信验证码", tap(R.id.vcode_activate_button));
    }

    @Test
    public void activationGoesAheadOnlyForTheNumberAndCountryTheCodeWasSentTo() {
        // As a code request the server granted leaves them.
        screen.verifyToken = "token";
        screen.verifyId = 1L;
        screen.verifiedNumber = "13800138000";
        type(R.id.vcode, "123456");
        type(R.id.mobile_num, "13800138001");
        // A number that differs from the one the code was sent to is refused before any server
        // call.
        assertEquals("您填写的手机号已修改，请重新获取验证码再试！", tap(R.id.vcode_activate_button));

        type(R.id.mobile_num, "13800138000");
        // The matching number passes the check and reaches the unreachable server.
        assertEquals("无法访问服务器，请检查网络设置！", tap(R.id.vcode_activate_button));

        // A country picked from the list turns the international mode on: the code was sent for the default one.
        CountryCodes.Country picked = CountryCodes.getCountries().get(0);
        // The switcher is a tapped button too, so it waits out the same one-second guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.international_mode_switcher).performClick();
        // Hands the started picker activity a RESULT_OK with the chosen country under extra "1",
        // as the list would on a pick.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("1", picked));
        assertEquals(picked.chineseName, ((TextView) screen.findViewById(R.id.country_name)).getText().toString());
        // The number is unchanged, but the country now differs from the default the code went to,
        // so activation is refused again.
        assertEquals("您填写的手机号已修改，请重新获取验证码再试！", tap(R.id.vcode_activate_button));
    }

    @Test
    public void theSmsActivationAsksTheServerAndKeepsHowTheSmsWent() throws InterruptedException {
        // Without its server the run ends on the server's error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.activation_button).performClick();
        String shown = null;
        // The result is awaited by polling instead of a single idle(): up to 400 rounds of 25 ms,
        // about ten seconds, ending as soon as the error alert appears.
        for (int i = 0; i < 400 && !"无法访问服务器，请检查网络设置！".equals(shown); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a dialog without a message into "null" instead of throwing.
            shown = dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
        }
        assertEquals("无法访问服务器，请检查网络设置！", shown);

        // The outcome of the SMS the server names (no SMS service runs on this host) is kept for the
        // run, which replies with a failed send.
        screen.sendOrderedBroadcast(new Intent(screen.smsSentAction), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The send result is mapped to its user-facing message and kept in smsResult.
        assertEquals("短信发送失败，请检查手机信号！", screen.smsResult.message);
    }
}
