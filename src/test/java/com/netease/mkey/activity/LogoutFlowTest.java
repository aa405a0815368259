/*
 * Robolectric tests of the logout flow: an explanation screen leads to a confirmation screen,
 * which leads to SMS verification. Each of the first two screens refuses to go on until its select
 * box is ticked. The confirmation button also stays disabled through a ten-second countdown,
 * driven here by a TestScheduler swapped in for RxJava's computation scheduler. The SMS step asks
 * for a code, confirms in a dialog fragment, and reports the failed request in a toast while
 * staying open.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.mkey.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class LogoutFlowTest {
    /**
     * idleFor moves the main looper's clock forward, so delayed messages due within that many
     * seconds run, not just those already due.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void eachStepGoesOnOnlyOnceItsBoxIsTicked() {
        LogoutAgreementExplainActivity explain = Robolectric.buildActivity(LogoutAgreementExplainActivity.class).setup().get();
        // Lets work posted during setup run before the first click.
        idle(1);
        explain.findViewById(R.id.tv_action_agree).performClick();
        // Without the tick the click starts nothing and only toasts the reminder checked next.
        assertNull(shadowOf(explain).getNextStartedActivity());
        assertEquals(explain.getString(R.string.please_agree_and_meet_all_the_above_conditions_first), ShadowToast.getTextOfLatestToast());
        explain.findViewById(R.id.layout_select).performClick();
        idle(1);
        explain.findViewById(R.id.tv_action_agree).performClick();
        assertEquals(LogoutAgreementConfirmActivity.class.getName(),
                shadowOf(explain).getNextStartedActivity().getComponent().getClassName());

        // The confirm step's button waits out a ten-second countdown.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        LogoutAgreementConfirmActivity confirm = Robolectric.buildActivity(LogoutAgreementConfirmActivity.class).setup().get();
        TextView button = confirm.findViewById(R.id.tv_confirm);
        // At 9 of the 10 seconds the button must still be off; the extra second below completes
        // the countdown. The looper idle after each step delivers the timer's update to the view.
        clock.advanceTimeBy(9, TimeUnit.SECONDS);
        idle(1);
        assertFalse(button.isEnabled());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(1);
        // The reset comes before the assertions, so a failure below cannot leave the test clock
        // installed for later tests.
        RxJavaPlugins.reset();
        assertTrue(button.isEnabled());
        button.performClick();
        // The countdown alone does not unlock the step; the box on this screen must be ticked too.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        confirm.findViewById(R.id.layout_select).performClick();
        idle(1);
        button.performClick();
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(LogoutSmsVerifyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theCancellingRequestTakesTheErrorPathWithoutItsServer() throws InterruptedException {
        LogoutSmsVerifyActivity verify = Robolectric.buildActivity(LogoutSmsVerifyActivity.class).setup().get();
        // With the code box empty the click adds no dialog fragment.
        verify.findViewById(R.id.btn_agree_logout).performClick();
        assertTrue(verify.getSupportFragmentManager().getFragments().isEmpty());

        ((EditText) verify.findViewById(R.id.sms_code)).setText("123456");
        verify.findViewById(R.id.btn_agree_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog is looked up by the tag "LogoutSmsVerifyActivity"; the idle
        // above is needed for the fragment transaction to commit.
        DialogFragment dialog = (DialogFragment) verify.getSupportFragmentManager().findFragmentByTag("LogoutSmsVerifyActivity");
        dialog.getView().findViewById(R.id.tv_logout_ok).performClick();
        // Polls up to 400 times at 25 ms, about ten seconds, for the failed request's toast.
        for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // The failure keeps the verification screen open.
        assertFalse(verify.isFinishing());
    }
}
