/*
 * Schedules an alarm through AlarmManager. When ConfigReader reports a valid config, wakeup alarms
 * also get a preliminary alarm five minutes earlier. Subclasses supply the three PendingIntents:
 * trigger, pre-trigger and set broadcast. The pre-trigger intent carries the original time and
 * type as extras, so restoreAlarm can later rebuild the final alarms from it.
 */
package app.image2;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public abstract class AlarmScheduler {
    protected Context context;
    private AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
    }

    public void schedule(int type, long triggerAtTime, Intent intent) {
        // Without a valid config only the trigger alarm is set. From API 19 setExact is used,
        // because plain set may be batched and delayed there.
        if (ConfigReader.isConfigValid()) {
            scheduleWithPreAlarm(type, triggerAtTime, intent);
        } else {
            if (Build.VERSION.SDK_INT < 19) {
                alarmManager.set(type, triggerAtTime, createTriggerIntent(intent));
            } else {
                setExactAlarm(type, triggerAtTime, createTriggerIntent(intent));
            }
        }
    }

    private void scheduleWithPreAlarm(int type, long triggerAtTime, Intent intent) {
        // Non-wakeup types get only the trigger alarm, with no preliminary alarm.
        if (type != AlarmManager.RTC_WAKEUP && type != AlarmManager.ELAPSED_REALTIME_WAKEUP) {
            alarmManager.set(type, triggerAtTime, createTriggerIntent(intent));
        } else {
            // preliminary alarm five minutes before the actual trigger time
            long preTriggerAtTime = triggerAtTime - 300000L;
            // Each type is checked against its own clock. A trigger two minutes away has a
            // pre-trigger time three minutes in the past, so both final alarms are set at once
            // instead.
            if (type == AlarmManager.RTC_WAKEUP && preTriggerAtTime < System.currentTimeMillis()
                    || type == AlarmManager.ELAPSED_REALTIME_WAKEUP
                    && preTriggerAtTime < SystemClock.elapsedRealtime()) {
                scheduleWithBroadcast(type, triggerAtTime, intent);
            } else {
                // The extras are put on the intent before either PendingIntent is built, so both
                // carry them for restoreAlarm.
                intent.putExtra(EXTRA_ORIGINAL_TRIGGER_TIME, triggerAtTime);
                intent.putExtra(EXTRA_ORIGINAL_TYPE, type);
                alarmManager.set(type, preTriggerAtTime, createPreTriggerIntent(intent));
                alarmManager.set(type, triggerAtTime, createTriggerIntent(intent));
            }
        }
    }

    @TargetApi(19)
    private void setExactAlarm(int type, long triggerAtTime, PendingIntent intent) {
        alarmManager.setExact(type, triggerAtTime, intent);
    }

    private void scheduleWithBroadcast(int type, long triggerAtTime, Intent intent) {
        // The set broadcast uses the non-wakeup variant of the same clock. It fires at the trigger
        // time alongside the wakeup trigger alarm.
        int set_type = type == AlarmManager.RTC_WAKEUP ? AlarmManager.RTC
                : AlarmManager.ELAPSED_REALTIME;

        alarmManager.set(set_type, triggerAtTime, createSetIntent(intent));
        alarmManager.set(type, triggerAtTime, createTriggerIntent(intent));
    }

    protected abstract PendingIntent createTriggerIntent(Intent intent);

    protected abstract PendingIntent createPreTriggerIntent(Intent intent);

    protected abstract PendingIntent createSetIntent(Intent intent);

    public void cancelAlarm(Intent intent) {
        alarmManager.cancel(createTriggerIntent(intent));
        alarmManager.cancel(createPreTriggerIntent(intent));
    }


    private final static String EXTRA_ORIGINAL_TRIGGER_TIME = AlarmScheduler.class.getName()
            + ".INTENT_EXTRA_ORIGINAL_TRIGGER_TIME_MILLIS";
    private final static String EXTRA_ORIGINAL_TYPE = AlarmScheduler.class.getName()
            + ".INTENT_EXTRA_ORIGINAL_TYPE";

    public void restoreAlarm(Intent intent) {
        long originalTriggerTime = intent.getLongExtra(EXTRA_ORIGINAL_TRIGGER_TIME, 0);
        int originalType = intent.getIntExtra(EXTRA_ORIGINAL_TYPE, -1);
        // A zero time or a -1 type means the intent lacks the extras, so nothing is rescheduled.
        if (originalTriggerTime != 0 && originalType != -1) {
            scheduleWithBroadcast(originalType, originalTriggerTime, intent);
        }
    }
}
