/*
 * Tests the password tab that the main screen opens on. The store holds serial 12345678, the test
 * key as its salt and a refresh limit of 2. passwordTab fixes the server time one second into a
 * step and computes the codes for that step and the next two with computeCodeAt, before the screen
 * asks OtpLib for any. It then opens the screen. The tests compare the six digit views, the shown
 * server time and the toast messages against those codes.
 */
package com.netease.mkey.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.widget.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class LoginFragmentTest {
    private static final String KEY = "3132333435363738393031323334353637383930";
    private ScreensTestApp.Store store;

    // The server's clock is set so that its time is one second into a 30-second step, so a
    // test never runs across a step boundary.
    private long serverNow;
    /**
     * The codes for serverNow, serverNow + 30 and serverNow + 60: the steps that a limit of 2 can
     * reach.
     */
    private String current, next, afterNext;

    @Before
    public void storeHoldsAnActivatedToken() {
        // The test application's store exposes plain fields, so each test sets the token directly;
        // passwordTab sets the offset later.
        store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        store.secret = "12345678";
        store.salt = KEY;
        store.refreshLimit = 2;
    }

    // The codes are taken before the screen asks for one: the counter a refresh moves also
    // moves what computeCodeAt gives.
    private View passwordTab(long offset) {
        // The first main screen loads the classes of all five tabs, which may take longer than a
        // step; the codes are taken after it.
        Robolectric.buildActivity(NtSecActivity.class).setup();
        // The caller's shift plus the correction within the step. Example: with a shift of 7200 at
        // wall-clock second 10000 (10000 % 30 = 10), the offset is 7209 and the server second is
        // 2791, one past 2790.
        store.offset = offset + System.currentTimeMillis() / 1000 % 30 - 1;
        // initFromDb reads the store again, so OtpLib uses this offset and limit.
        OtpLib.initFromDb(store);
        serverNow = OtpLib.secondsSince(store.offset);
        current = code(serverNow);
        next = code(serverNow + 30);
        afterNext = code(serverNow + 60);
        // This second screen is built after the codes are taken, and the tab it shows is the one
        // being tested.
        NtSecActivity activity = Robolectric.buildActivity(NtSecActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getCurrentFragment().getView();
    }

    private static String code(long seconds) {
        return String.format("%06d", OtpLib.computeCodeAt(seconds, 12345678L, CommonUtils.hexToBytes(KEY)));
    }

    /**
     * Joins the six digit views in order into a string that can be compared with the %06d codes.
     */
    private static String digits(View root) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[] { R.id.otp_digit_0, R.id.otp_digit_1, R.id.otp_digit_2,
                R.id.otp_digit_3, R.id.otp_digit_4, R.id.otp_digit_5 }) {
            b.append(((TextView) root.findViewById(id)).getText());
        }
        return b.toString();
    }

    @Test
    public void mainScreenShowsTheTokenPasswordAndRefreshGivesTheNextOne() {
        View root = passwordTab(0);
        assertEquals(current, digits(root));

        // The refresh shows the next code digit by digit; the sweep of the bar that follows
        // restarts the ticker, which never shows a code twice and takes the one after.
        root.findViewById(R.id.otp_refresh).performClick();
        // After 50 ms only the first digit is checked, because the others may still be changing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(next.charAt(0), digits(root).charAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(afterNext, digits(root));

        // Two steps ahead of the clock is as far as a limit of 2 lets the counter go.
        root.findViewById(R.id.otp_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tap past the limit leaves the digits as they were and shows the cooldown toast.
        assertEquals(afterNext, digits(root));
        assertEquals("动态密码冷却中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clockOffsetMovesTheShownTimeAndPassword() {
        // The server's clock is two hours behind this one.
        View root = passwordTab(7200);
        assertEquals(current, digits(root));
        String time = ((TextView) root.findViewById(R.id.server_time)).getText().toString();
        // The screen showed its clock at some second from serverNow to shownAt. Example: if it
        // rendered two seconds after serverNow, the loop tries three values.
        long shownAt = OtpLib.secondsSince(store.offset);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        // The clock was shown at some second between the start and now (a loaded machine may take
        // more than one).
        boolean shown = false;
        for (long second = serverNow; second <= shownAt; second++) {
            // Date takes milliseconds, so the second is multiplied by 1000.
            shown |= time.equals(format.format(new Date(second * 1000)));
        }
        assertTrue(time, shown);
    }

    @Test
    public void tapOnTheClockAsksTheServerAndKeepsTheOffsetWhenNoneAnswers() throws InterruptedException {
        View root = passwordTab(0);
        // The offset before the tap, to compare with the offset after the failed request.
        Long offset = store.offset;
        // The tap is taken a second after start (the clock view ignores quicker taps); the server's
        // address is on loopback, where nothing answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.findViewById(R.id.server_time).performClick();
        String message = "无法访问服务器，请检查网络设置！";
        // Polls up to 200 times at 50 ms each, about 10 seconds, for the network-error toast.
        for (int i = 0; i < 200 && !message.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // A failed time request must leave the stored offset unchanged.
        assertEquals(offset, store.offset);
    }
}
