/*
 * Lets the user calibrate the stored server time offset in one of two ways. It can be done
 * automatically through CalibrateTimeTask with the device id, or by hand with a 24-hour time
 * picker. The picked hour and minute on today's date go through OtpLib.secondsSince, and the
 * result is saved with ekeyDb.setServerTimeOffset.
 */
package com.netease.mkey.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.netease.mkey.R;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.widget.MessageDialogFragment;

import java.util.Calendar;

public class CalibrateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calibrate);
        setTitle("校准时间");

        findViewById(R.id.auto_calibrate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CalibrateTimeTask(CalibrateActivity.this).execute(ekeyDb.getDeviceId());
            }
        });

        findViewById(R.id.manual_calibrate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 1 goes through the activity's managed dialogs. These call onCreateDialog on
                // the first request and reuse that dialog afterwards, so the picker's starting
                // time is the time of its first creation.
                showDialog(1);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                final Calendar c = Calendar.getInstance();
                int pHour = c.get(Calendar.HOUR_OF_DAY);
                int pMinute = c.get(Calendar.MINUTE);
                dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hourOfDay, int minuteOfHour) {
                        // A new Calendar supplies today's date; only the hour and minute come from
                        // the picker, and seconds are zeroed. Leftover milliseconds vanish in the
                        // division by 1000 below, so picking 14:05 yields the epoch second of
                        // 14:05:00 today.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minuteOfHour);
                        c.set(Calendar.SECOND, 0);

                        long timeInMillis = c.getTimeInMillis();
                        // Milliseconds are turned into whole seconds before being passed to
                        // OtpLib.secondsSince. Its result is stored as the time offset.
                        ekeyDb.setServerTimeOffset(OtpLib.secondsSince(timeInMillis / 1000));
                    }
                }, pHour, pMinute, true);
                ((TimePickerDialog) dialog).setTitle("请调整为当地标准时间");
                break;

            default:
                // Any other id is left to the base class.
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    MessageDialogFragment timer = null;

    @Override
    protected void onPause() {
        // dismissAllowingStateLoss does not throw if the fragment state was already saved. The
        // field is then cleared so a later pause does not dismiss it again.
        if (timer != null) {
            timer.dismissAllowingStateLoss();
            timer = null;
        }
        super.onPause();
    }
}
