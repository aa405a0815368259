/*
 * Tests the clock calibration screen against ScreensTestApp's Store, whose offset field is what
 * OtpLib turns into the password clock. A manual pick through the time picker must make OtpLib's
 * time read as the picked minute, and computeOtp must then agree with computeCodeAt at that time.
 * An automatic run against a server that never answers must leave the offset untouched and toast
 * the network error.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.widget.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class CalibrateActivityTest {
    @Test
    public void timeSetByHandMovesThePasswordClock() {
        CalibrateActivity activity = Robolectric.buildActivity(CalibrateActivity.class).setup().get();
        activity.findViewById(R.id.manual_calibrate_button).performClick();
        // The manual button opens a TimePickerDialog, which is the newest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();

        // The user says the local standard time is two hours behind the device's clock.
        Calendar chosen = Calendar.getInstance();
        // Going back two hours can cross midnight, but only hour and minute reach the picker, and
        // the check below rebuilds the time on today's date just as the screen does.
        chosen.add(Calendar.HOUR_OF_DAY, -2);
        int hour = chosen.get(Calendar.HOUR_OF_DAY);
        int minute = chosen.get(Calendar.MINUTE);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The picked minute, on today's date, is the password's time from now on.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, hour);
        today.set(Calendar.MINUTE, minute);
        // Seconds are zeroed because the picker sets only hour and minute; leftover milliseconds
        // vanish in the division by 1000.
        today.set(Calendar.SECOND, 0);
        long picked = today.getTimeInMillis() / 1000;
        long offset = ((ScreensTestApp.Store) AppHolder.getApp().getDatabase()).offset;
        // Turns the stored offset into the corrected current time in seconds.
        long seconds = OtpLib.secondsSince(offset);
        // The window of under five seconds covers the time the test itself takes between the click
        // and this read.
        assertTrue(seconds - picked >= 0 && seconds - picked < 5);

        String key = "3132333435363738393031323334353637383930";
        // The serial given as the string "12345678" and as the number 12345678L must yield the
        // same code, zero-padded to six digits.
        assertEquals(String.format("%06d", OtpLib.computeCodeAt(picked, 12345678L, CommonUtils.hexToBytes(key))),
                OtpLib.computeOtp(offset, "12345678", key));
    }

    @Test
    public void unreachableServerLeavesTheClockAndSaysSo() throws InterruptedException {
        ScreensTestApp.Store store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        // A nonzero offset is set before the screen opens, so an untouched clock can be told apart
        // from a reset to zero.
        store.offset = 42L;
        CalibrateActivity activity = Robolectric.buildActivity(CalibrateActivity.class).setup().get();
        activity.findViewById(R.id.auto_calibrate_button).performClick();
        // The server's address is on loopback, where nothing answers.
        for (int i = 0; i < 200 && activity.timer != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("无法访问服务器，请检查网络设置！", ShadowToast.getTextOfLatestToast());
        assertEquals(Long.valueOf(42L), store.offset);
    }
}
