/*
 * Schedules, restores, cancels and fires event reminder alarms, and turns each firing into a
 * notification with sound and vibration. Callers start the service with intents from the static
 * create*Intent factories. onHandleIntent handles one intent at a time on the IntentService worker
 * thread and routes it by action to scheduling, removal, a full reschedule from the database, or
 * firing. Scheduling goes through the inner AlarmScheduler, whose pending intents come back to
 * this same service with the action alarm, alarm_rtc or alarm_compat_scheduler. Firing reads the
 * alarm record, builds the title, text, sound and tap target, posts the notification and then
 * deletes the record.
 */
package com.netease.mkey.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.log.sink.AppLogger;
import com.netease.mkey.ui.GameAssistantAlarmActivity;
import com.netease.mkey.widget.CommonUtils;

import androidx.collection.LongSparseArray;

import app.image2.ConfigReader;

import java.util.ArrayList;
import java.util.HashMap;

public class EventAlarmService extends IntentService {
    private static final String ACTION_REMOVE_ALARM = "remove_alarm";
    private static final String ACTION_SET_ALARM = "set_alarm";
    private static final String ALARM_SCHEME = "mkey://event-alarm/";
    /**
     * Extra keys are short strings. Key "2" is shared: it carries the product name (a String) in
     * alarm intents but the trigger time (a long) in set intents, so each reader must know which
     * kind of intent it holds.
     */
    private static final String EXTRA_ALARM_ID = "1";
    private static final String EXTRA_PRODUCT_NAME = "3";
    private static final String NOTIFICATION_CHANNEL_ID_EVENT_ALARM = "com.netease.mkey_channel_event_alarm";
    private static final String NOTIFICATION_CHANNEL_NAME_EVENT_ALARM = "com.netease.mkey_channel_event_alarm";
    /**
     * Elapsed-realtime of each alarm's last firing, keyed by alarm id. It is static, so it
     * outlives single service instances for as long as the process lives.
     */
    private static LongSparseArray<Long> lastAlarmTimes = new LongSparseArray<>();
    /**
     * Created lazily by getScheduler and then reused for the life of this service instance.
     */
    private AlarmScheduler scheduler = null;

    public EventAlarmService() {
        super("闹钟服务");
    }

    /**
     * Builds the intent that the scheduler wraps for firing. Intent.filterEquals ignores extras,
     * so the per-alarm data URI is what keeps intents for different ids unequal, and their
     * PendingIntents separate, even though all of them use request code 0. cancelAlarm relies on
     * this when it rebuilds the same URI with a null product name.
     */
    private static final Intent createAlarmIntent(final Context context, final long alarmId, final String productName) {
        final Intent ret = new Intent(context, EventAlarmService.class);
        ret.setAction("alarm");
        ret.setData(Uri.parse(buildAlarmUri(alarmId)));
        ret.putExtra(EXTRA_ALARM_ID, alarmId);
        ret.putExtra("2", productName);
        return ret;
    }

    private AlarmScheduler getScheduler() {
        if (scheduler == null) {
            scheduler = new AlarmScheduler(this);
        }
        return scheduler;
    }

    /**
     * Yields the scheme prefix followed by the decimal id, so id 42 ends in /42; only the id tells
     * alarm intents apart.
     */
    public static final String buildAlarmUri(final long kid) {
        return ALARM_SCHEME + kid;
    }

    public static final Intent createInitIntent(final Context context) {
        final Intent ret = new Intent(context, EventAlarmService.class);
        ret.setAction("init");
        return ret;
    }

    public static final Intent createRemoveIntent(final Context context, final long alarmId) {
        final Intent ret = new Intent(context, EventAlarmService.class);
        ret.setAction(ACTION_REMOVE_ALARM);
        ret.putExtra(EXTRA_ALARM_ID, alarmId);
        return ret;
    }

    /**
     * Refers to a raw resource of this app's package by its numeric id, in a form usable as a
     * notification sound URI.
     */
    private String getResourceUri(final int rawId) {
        return ("android.resource://" + AppConfig2.packageName + "/") + rawId;
    }

    public static final Intent createSetIntent(final Context context, final long alarmId, final long triggerTime,
                                               final String productName) {
        final Intent ret = new Intent(context, EventAlarmService.class);
        ret.setAction(ACTION_SET_ALARM);
        ret.putExtra(EXTRA_ALARM_ID, alarmId);
        ret.putExtra("2", triggerTime);
        ret.putExtra(EXTRA_PRODUCT_NAME, productName);
        return ret;
    }

    /**
     * Fires one alarm and returns silently if its record no longer exists. Only game_activity
     * records get a per-account title, a game-specific sound, a countdown text and possibly a
     * custom tap target. Other records keep the generic title, the plain product name as body and
     * the default sound.
     */
    private void handleAlarm(final Intent intent) {

        final EkeyDb db = AppHolder.getApp().getDatabase();

        final long alarmId = intent.getLongExtra(EXTRA_ALARM_ID, 0);
        final DataStructure.EventAlarmRecord alarm = db.getAlarm(alarmId);

        if (alarm == null) {
            return;
        }
        // Product name placed in the alarm intent; it becomes the notification body and is wrapped
        // in HTML for game activities.
        CharSequence content = intent.getStringExtra("2");
        String soundUri = null;
        PendingIntent pendingIntent = null;

        String title = "活动提醒";

        if (alarm.name.equals("game_activity")) {
            // Uses the account of the secret that matches desc as the title prefix, but only when
            // both the user info and a match exist.
            if (DeviceInfo.userInfo != null) {
                final DataStructure.SecretRecord record = DeviceInfo.userInfo.findSecret(alarm.desc);

                if (record != null) {
                    title = record.account + "活动提醒";
                }
            }
            {
                // An unlisted desc leaves soundUri null, and showNotification then falls back to
                // the generic alarm sound.
                if (alarm.desc.equals("xyq")) soundUri = getResourceUri(R.raw.audio_event_alarm_xyq);
                else if (alarm.desc.equals("tx3")) soundUri = getResourceUri(R.raw.audio_event_alarm_tx3);
                else if (alarm.desc.equals("xy2") || alarm.desc.equals("dh2"))
                    soundUri = getResourceUri(R.raw.audio_event_alarm_xy2);
                else if (alarm.desc.equals("dt2")) soundUri = getResourceUri(R.raw.audio_event_alarm_dt2);
                else if (alarm.desc.equals("qn")) soundUri = getResourceUri(R.raw.audio_event_alarm_qn);
            }

            // Rounds the time left until endTime to the nearest minute. With 10 min 20 s left,
            // (620000 + 30000) / 60000 = 10; with 10 min 40 s left, the result is 11. Under 30 s
            // left, or an endTime already past, gives 0 or less, which selects the starts-now
            // text.
            long minutes = (alarm.endTime - System.currentTimeMillis() + 30 * 1000) / (60 * 1000);
            if (minutes <= 0) content = Html.fromHtml("<b>" + content + "</b> 现在开始");
            else
                content = Html.fromHtml(("<b>" + content + "</b> 在 <b><i>") + minutes + "</i></b> 分钟后开始");

            // remark holds JSON. Only when it parses and yields a compat part does a tap open
            // GameAssistantAlarmActivity, with the app's launcher activity placed beneath it on
            // the back stack so that Back returns into the app.
            if (alarm.remark != null) {
                DataStructure.GameActivityAlarmExtra extra = CommonUtils.fromJsonString(alarm.remark, DataStructure.GameActivityAlarmExtra.class);
                if (extra != null) {
                    DataStructure.GameActivityAlarmExtra compat = extra.getCompat();
                    if (compat != null) {
                        Intent notifyIntent = new Intent(this, GameAssistantAlarmActivity.class);
                        DataStructure.SecretRecord secretRecord = new DataStructure.SecretRecord();
                        secretRecord.account = alarm.desc;
                        DataStructure.UserAccount account = new DataStructure.UserAccount(compat.productId, "游戏闹钟", "http://alarm-service.example/static/gm_icon_clock.png", compat.title, false, 2);
                        notifyIntent.putExtra("1", secretRecord);
                        notifyIntent.putExtra("3", account);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(AppConfig2.packageName);
                        stackBuilder.addNextIntent(launchIntent);
                        stackBuilder.addNextIntent(notifyIntent);

                        pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                }
            }


        }
        // While the config is valid, the elapsed-realtime of this firing is stored for the alarm
        // id in lastAlarmTimes.
        if (ConfigReader.isConfigValid()) {
            Long lastAlarmTime = lastAlarmTimes.get(alarmId);

            if (lastAlarmTime != null) {
                if (lastAlarmTime > SystemClock.elapsedRealtime() - 5 * 60 * 1000 &&
                        lastAlarmTime < SystemClock.elapsedRealtime() - 5 * 60 * 1000)
                    return;
            }


            lastAlarmTimes.put(alarmId, SystemClock.elapsedRealtime());
        }
        // showNotification looks the record up again and skips posting if it is gone, so the
        // delete below must come after this call.
        showNotification((int) alarmId, title, content, soundUri, pendingIntent);

        // Deletes the fired record by its row id.
        db.deleteAlarm(alarm.groupId);
    }

    /**
     * Reached through the pre-trigger PendingIntent from AlarmScheduler.createPreTriggerIntent.
     * That intent is a copy, so it still carries the original data URI and extras.
     */
    private void handleCompatScheduler(final Intent intent) {
        getScheduler().restoreAlarm(intent);
    }

    private void handleRemove(final Intent intent) {
        final long alarmId = intent.getLongExtra(EXTRA_ALARM_ID, 0);
        cancelAlarm(alarmId);
    }

    /**
     * A missing trigger time reads as 0, which lies in the past, so scheduleAlarm cancels instead
     * of scheduling.
     */
    private void handleSet(final Intent intent) {
        final long alarmId = intent.getLongExtra(EXTRA_ALARM_ID, 0);
        final long triggerTime = intent.getLongExtra("2", 0);
        final String productName = intent.getStringExtra(EXTRA_PRODUCT_NAME);
        scheduleAlarm(alarmId, triggerTime, productName);
    }

    @TargetApi(19)
    private void scheduleAlarm(final long alarmId, final long triggerTime, final String productName) {

        // A trigger time that has already passed cancels any pending alarm for the id instead of
        // scheduling it.
        if (triggerTime < System.currentTimeMillis()) {
            //过期闹钟

            cancelAlarm(alarmId);
            return;
        }

        final Intent intent = createAlarmIntent(this, alarmId, productName);
        getScheduler().schedule(0, triggerTime, intent);

    }

    /**
     * Rebuilds every pending alarm from the database. A nonzero startTime is used directly as the
     * trigger time. Otherwise only game_activity records are scheduled: at endTime minus the value
     * getTimestampFor returned for their product (desc), or at endTime if there is none. For
     * example, endTime T and a value of 600000 give T - 600000, ten minutes earlier.
     */
    private void scheduleAllAlarms() {
        final long now = System.currentTimeMillis();

        final EkeyDb db = AppHolder.getApp().getDatabase();

        final ArrayList<DataStructure.EventAlarmRecord> alarms = db.queryAlarms(null, null, now);
        final ArrayList<String> productNames = db.getAlarmProducts();
        final HashMap<String, Long> latestProductAlarms = new HashMap<String, Long>();


        // Looks up each product's value once, so the loop below does not query the database per
        // alarm.
        for (final String name : productNames) {
            latestProductAlarms.put(name, db.getTimestampFor(name));

        }

        for (final DataStructure.EventAlarmRecord alarm : alarms) {


            long nextAlarmTime = alarm.startTime;
            if (nextAlarmTime == 0) {
                if (!alarm.name.equals("game_activity")) continue;

                final Long latestAlarmTime = latestProductAlarms.get(alarm.desc);

                if (latestAlarmTime != null) {
                    nextAlarmTime = alarm.endTime - latestAlarmTime;
                } else {
                    nextAlarmTime = alarm.endTime;
                }
            }

            // groupId serves as the alarm id, and status travels as the product name that
            // handleAlarm shows as body text; past trigger times are cancelled by scheduleAlarm.
            scheduleAlarm(alarm.groupId, nextAlarmTime, alarm.status);

        }

    }

    /**
     * Cancels with an intent that is equal under filterEquals to the one that was scheduled, so
     * only the id matters here.
     */
    public void cancelAlarm(final long alarmId) {
        final Intent intent = createAlarmIntent(this, alarmId, null);
        getScheduler().cancelAlarm(intent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        AppLogger.logServiceBind(this);
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logServiceCreate(this);

        AppLogger.logServiceCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.logServiceDestroy(this);
    }

    /**
     * Intents are handled one at a time on the worker thread, so this service never touches the
     * scheduler or lastAlarmTimes concurrently. The actions alarm and alarm_rtc both fire the
     * notification; they differ only in which scheduler PendingIntent delivered them.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        final String action = intent.getAction();

        if (action.equals("init")) {
            scheduleAllAlarms();
        } else if (action.equals(ACTION_SET_ALARM)) {
            handleSet(intent);
        } else if (action.equals(ACTION_REMOVE_ALARM)) {
            handleRemove(intent);
        } else if (action.equals("alarm_compat_scheduler")) {
            handleCompatScheduler(intent);
        } else if (action.equals("alarm")) {
            handleAlarm(intent);
        } else if (action.equals("alarm_rtc")) {
            handleAlarm(intent);
        }

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        AppLogger.logServiceStartCommand(this, intent);
        // The superclass call must stay, because it is what queues the intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        AppLogger.logServiceUnbind(this);
        return super.onUnbind(intent);
    }

    /**
     * Posts the alarm notification unless the record for requestCode was deleted in the meantime.
     */
    private void showNotification(final int requestCode, final CharSequence title, final CharSequence text, final String soundUri, PendingIntent intent) {


        if (AppHolder.getApp().getDatabase().getAlarm(requestCode) == null) return;

        // From Android O onward the channel must exist before posting. It is created once with
        // lights, vibration and sound turned off, and on those versions the channel settings
        // override the builder's sound and vibration set below, which then take effect only on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager == null) {

                } else {
                    NotificationChannel channel = notificationManager.getNotificationChannel
                            (NOTIFICATION_CHANNEL_ID_EVENT_ALARM);
                    if (channel == null) {
                        channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_EVENT_ALARM, NOTIFICATION_CHANNEL_NAME_EVENT_ALARM, NotificationManager.IMPORTANCE_DEFAULT);
                        channel.enableLights(false);
                        channel.enableVibration(false);
                        channel.setVibrationPattern(null);
                        channel.setSound(null, null);
                        channel.setDescription(NOTIFICATION_CHANNEL_ID_EVENT_ALARM);
                        notificationManager.createNotificationChannel(channel);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                NOTIFICATION_CHANNEL_ID_EVENT_ALARM);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setTicker("下拉可关闭闹钟");
        builder.setDefaults(4);

        // Default tap target when no custom back stack was built: the app's launcher activity.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(AppConfig2.packageName);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setAction(Intent.ACTION_MAIN);
        builder.setContentIntent(
                intent == null ? PendingIntent.getActivity(getApplicationContext(), 0,
                        launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT) : intent);

        if (soundUri != null)
            builder.setSound(Uri.parse(soundUri), AudioManager.STREAM_ALARM);
        else
            builder.setSound(Uri.parse(getResourceUri(R.raw.audio_event_alarm)), AudioManager.STREAM_ALARM);
        // Seven pairs of a 300 ms pause and 700 ms of vibration, about 7 seconds in total.
        builder.setVibrate(new long[]{300, 700, 300, 700, 300, 700, 300, 700, 300, 700, 300, 700, 300, 700});

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag alarm together with the int id means a new firing of the same alarm replaces its
        // earlier notification.
        mNotificationManager.notify("alarm", requestCode, builder.build());


    }

    /**
     * Supplies the three PendingIntent kinds that the base scheduler arms. Each copies the alarm
     * intent, keeping its per-alarm data URI, and changes only the action, so onHandleIntent can
     * tell them apart.
     */
    private final class AlarmScheduler extends app.image2.AlarmScheduler {

        public AlarmScheduler(final Context context) {
            super(context);
        }

        @Override
        protected PendingIntent createPreTriggerIntent(final Intent intent) {
            final Intent newIntent = new Intent(intent);
            newIntent.setAction("alarm_compat_scheduler");
            return PendingIntent.getService(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        @Override
        protected PendingIntent createSetIntent(final Intent intent) {
            final Intent newIntent = new Intent(intent);
            newIntent.setAction("alarm_rtc");
            return PendingIntent.getService(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        @Override
        protected PendingIntent createTriggerIntent(final Intent intent) {
            final Intent newIntent = new Intent(intent);
            newIntent.setAction("alarm");
            return PendingIntent.getService(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

    }
}
