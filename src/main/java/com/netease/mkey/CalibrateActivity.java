/*
 * Offers two ways to set the stored time offset. The first is CalibrateTimeTask, given the device
 * id. The second is a 24-hour time picker: the chosen hour and minute on today's date, with
 * seconds zeroed, are turned into epoch seconds. That value goes through OtpLib.b and is passed to
 * dataStore.setTimeOffset.
 */
package com.netease.mkey;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TimePicker;
import com.netease.ps.util.CancellableTask;

import java.util.Calendar;

public class CalibrateActivity extends BaseActivity {

    CancellableTask pendingTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calibrate);
        setHeaderTitle("校准时间");

        findViewById(R.id.auto_calibrate_button).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View view) {
                        // The device id is passed as the task's only execute argument.
                        new CalibrateTimeTask(CalibrateActivity.this)
                                .execute(dataStore.getDeviceId());
                    }
                });

        findViewById(R.id.manual_calibrate_button).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View view) {
                        // Id 1 is the only id onCreateDialog handles itself. Managed dialogs are
                        // created once and then reused, so the picker's starting time is the one
                        // from its first opening.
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
                final int hour = c.get(Calendar.HOUR_OF_DAY);
                final int minute = c.get(Calendar.MINUTE);

                final TimePickerDialog tpd = new TimePickerDialog(this,
                        R.style.Dialog,
                        new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker view, int hour,
                                    int minute) {
                                // A fresh Calendar supplies today's date in the device time zone.
                                // Picking 14:05, for example, gives today at 14:05:00 local time.
                                // The leftover milliseconds are dropped by the division by 1000
                                // below.
                                final Calendar cc = Calendar.getInstance();
                                cc.set(Calendar.HOUR_OF_DAY, hour);
                                cc.set(Calendar.MINUTE, minute);
                                cc.set(Calendar.SECOND, 0);
                                final long millis = cc.getTimeInMillis();
                                dataStore.setTimeOffset(OtpLib
                                        .b(millis / 1000));
                            }
                        }, hour, minute, true);
                // The last constructor argument, true, selects the 24-hour view.
                tpd.setTitle("请调整为当地标准时间");
                dialog = tpd;
                break;
            default:
                // Any other id is left to the Activity's default handling.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPause() {
        // Clearing the field after cancel keeps a later onPause from cancelling the same task
        // twice.
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        super.onPause();
    }
}
