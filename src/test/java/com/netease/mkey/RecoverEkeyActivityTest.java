/*
 * Walks the recovery and renewal screens with AsyncTask running inline and no server reachable.
 * tap() waits out the double-tap guard, clicks, drains the looper and returns the latest alert's
 * message, so each step is checked by the dialog it raises. The order is: the account is validated
 * locally, then the request fails, then renewal asks for confirmation, and after that its own
 * request fails.
 */
package com.netease.mkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.netease.mkey.activity.ScreensTestApp;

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
public class RecoverEkeyActivityTest {
    private static String tap(Activity screen, int id) {
        // A tap within a second of the last one is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theAccountIsCheckedThenRecoveryAndRenewalAskTheServer() {
        // Runnable::run runs AsyncTask work on the calling thread, so a request's failure dialog
        // already exists when tap reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent().putExtra(BundleKeys.getUrsKey(), "someone@163.com");
        RecoverEkeyActivity recover = Robolectric.buildActivity(RecoverEkeyActivity.class, intent).setup().get();
        ((EditText) recover.findViewById(R.id.urs)).setText("some one@163.com");
        // An account with a space is refused before any request is made.
        assertEquals("通行证账号含有空格，请检查您填写的内容！", tap(recover, R.id.recover_button));
        ((EditText) recover.findViewById(R.id.urs)).setText("someone@163.com");
        recover.lastClickTime = 0; // its guard against a second tap within a second reads the wall clock
        assertEquals("无法访问服务器，请检查网络设置！", tap(recover, R.id.recover_button));

        // This is a plain click, because the screen only records the start. Robolectric does not
        // start RenewEkeyActivity itself, so it is built below from the recorded intent.
        recover.findViewById(R.id.renew_ekey_button).performClick();
        Intent next = shadowOf(recover).getNextStartedActivity();
        assertEquals(RenewEkeyActivity.class.getName(), next.getComponent().getClassName());
        RenewEkeyActivity renew = Robolectric.buildActivity(RenewEkeyActivity.class, next).setup().get();
        assertEquals("激活成功后，原手机将军令将立即失效，无法再取回，且原手机将军令与通行证帐号的绑定关系也将自动解除",
                tap(renew, R.id.renew_ekey_button));
        // The positive button of the confirmation sends the renewal request, and its failure
        // replaces the confirmation as the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法访问服务器，请检查网络设置！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed renewal leaves the screen open.
        assertEquals(false, renew.isFinishing());
    }
}
