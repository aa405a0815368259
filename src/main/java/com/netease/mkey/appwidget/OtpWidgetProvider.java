/*
 * Runs the refresh cycle of the OTP home-screen widget. onUpdate starts OtpWidgetUpdateService
 * with the update action. The nested AlarmReceiver schedules the one-shot alarms that restart that
 * service, and it handles screen on/off by restarting the service or cancelling the pending alarm.
 * scheduleUpdate, the screen-off branch and onDeleted each build a PendingIntent with the same
 * service, action and request code 0, so each cancel call matches the alarm set earlier. When no
 * widget instances remain, onDeleted cancels the alarm and stops the service.
 */
package com.netease.mkey.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.netease.mkey.service.OtpWidgetUpdateService;
import com.netease.mkey.util.ServiceStarter;

public class OtpWidgetProvider extends AppWidgetProvider {

    public static final class AlarmReceiver extends BroadcastReceiver {

        /**
         * triggerTime is in the elapsed-realtime base (milliseconds since boot), not wall-clock
         * time. Setting an alarm with an equal PendingIntent replaces the earlier one, so at most
         * one refresh is pending.
         */
        public void scheduleUpdate(Context context, Long triggerTime) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent updateIntent = new Intent(context, OtpWidgetUpdateService.class);
            updateIntent.setAction(ACTION_OTP_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmMgr.set(AlarmManager.ELAPSED_REALTIME, triggerTime, pendingIntent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action.equals(ACTION_OTP_UPDATE)) {
                ServiceStarter.start(context, new Intent(context, OtpWidgetUpdateService.class));
                return;
            }
            // Screen-on restarts the service right away so the digits are current the moment the
            // display returns.
            if (action.equals(android.content.Intent.ACTION_SCREEN_ON)) {
                ServiceStarter.start(context, new Intent(context, OtpWidgetUpdateService.class));
                return;
            }
            // Screen-off cancels the pending alarm, so no refreshes run while the display is off
            // until screen-on restarts the cycle.
            if (action.equals(android.content.Intent.ACTION_SCREEN_OFF)) {
                Intent updateIntent = new Intent(context, OtpWidgetUpdateService.class);
                updateIntent.setAction(ACTION_OTP_UPDATE);
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(pendingIntent);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetId) {
        // The decision rests on the instances still registered with the manager, not on the
        // deleted ids passed in.
        int widgetIds[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, OtpWidgetProvider.class));
        if (widgetIds.length <= 0) {
            Intent intent = new Intent(context, OtpWidgetUpdateService.class);
            intent.setAction(ACTION_OTP_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pendingIntent);
            // Stopping the service also makes its onDestroy unregister the screen receiver.
            context.stopService(intent);
        }
        super.onDeleted(context, appWidgetId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent updateIntent = new Intent(context, OtpWidgetUpdateService.class);
        updateIntent.setAction(ACTION_OTP_UPDATE);
        ServiceStarter.start(context, updateIntent);
    }

    /**
     * This action must stay identical in every PendingIntent built here, or cancel would not find
     * the scheduled alarm.
     */
    private static final String ACTION_OTP_UPDATE = "com.netease.mkey.OtpWidgetProvider.Scheduler.ACTION_OTP_UPDATE";

}
