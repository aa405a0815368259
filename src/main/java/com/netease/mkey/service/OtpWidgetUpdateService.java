/*
 * Keeps the OTP widget current. Each start command reads the session token, secret seed and lock
 * state from EkeyDb and computes a code. It draws that code as six digit images into every widget
 * instance, then asks the provider's AlarmReceiver to start the service again at the next
 * 30-second boundary, or 10 seconds later when no code was computed. While the service lives, that
 * same receiver instance is also registered for screen on/off broadcasts. It returns START_STICKY,
 * so it keeps running until it is stopped.
 */
package com.netease.mkey.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.R;
import com.netease.mkey.ui.OtpWidgetLaunchHelperActivity;
import com.netease.mkey.appwidget.OtpWidgetProvider;
import com.netease.mkey.core.CryptoUtils;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.log.sink.AppLogger;
import com.netease.mkey.migrateV2.MigrationManager;
import com.netease.mkey.widget.CommonUtils;

public class OtpWidgetUpdateService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it reflects whether an instance exists without
     * needing to bind.
     */
    private static boolean running = false;

    public static final boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.logServiceBind(this);
        // Binding is not offered; the service works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logServiceCreate(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(android.content.Intent.ACTION_SCREEN_ON);
        filter.addAction(android.content.Intent.ACTION_SCREEN_OFF);
        // Screen on/off broadcasts reach only receivers registered at runtime, so the receiver is
        // tied to this service's lifetime and unregistered in onDestroy.
        registerReceiver(screenReceiver, filter);
        running = true;
        AppLogger.logServiceCreated(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        running = false;
        AppLogger.logServiceDestroy(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        AppLogger.logServiceStartCommand(this, intent);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int widgetIds[] = getWidgetIds(this);
        // With no widget instances, no alarm is scheduled and the service stops itself after
        // onStartCommand returns, which ends the refresh cycle.
        if (widgetIds == null) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 0);
            return START_STICKY;
        }
        Long nextUpdateElapsedRealtime = null;
        try {
            // The finally block schedules the next alarm even if updating throws, so one failure
            // does not stop the refresh cycle.
            nextUpdateElapsedRealtime = updateWidgets(this, manager, widgetIds);
        } finally {
            if (nextUpdateElapsedRealtime == null) {
                // 十秒后再次尝试更新
                nextUpdateElapsedRealtime = SystemClock.elapsedRealtime() + 10000;
            }
            // scheduleUpdate uses no receiver state; the field instance is just a handy holder for
            // it.
            screenReceiver.scheduleUpdate(this, nextUpdateElapsedRealtime);
        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.logServiceUnbind(this);
        return super.onUnbind(intent);
    }

    /**
     * Turns an empty array into null, so callers test a single case.
     */
    public static final int[] getWidgetIds(Context context) {
        ComponentName componentName = new ComponentName(context, OtpWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetIds[] = manager.getAppWidgetIds(componentName);
        if (widgetIds == null || widgetIds.length == 0) {
            return null;
        }
        return widgetIds;
    }

    /**
     * Ordered from most significant to least, so index 5 holds the ones digit.
     */
    public static final int DIGIT_VIEW_IDS[] = new int[]{
            R.id.otp_digit_0,
            R.id.otp_digit_1,
            R.id.otp_digit_2,
            R.id.otp_digit_3,
            R.id.otp_digit_4,
            R.id.otp_digit_5,
    };

    /**
     * Indexed by digit value, from 0 to 9.
     */
    public static final int DIGIT_IMAGE_IDS[] = new int[]{
            R.drawable.digit_0,
            R.drawable.digit_1,
            R.drawable.digit_2,
            R.drawable.digit_3,
            R.drawable.digit_4,
            R.drawable.digit_5,
            R.drawable.digit_6,
            R.drawable.digit_7,
            R.drawable.digit_8,
            R.drawable.digit_9
    };

// widgetIds 可以为 null
    private Long updateWidgets(Context context, AppWidgetManager manager, int widgetIds[]) {
        Long nextUpdateElapsedRealtime = null;
        Integer otp = null;
        CryptoUtils.init(context);
        DeviceInfo.init(context);
        EkeyDb ekeyDb = AppHolder.getApp().getDatabase();

        String serial = ekeyDb.getSessionToken();
        String key = ekeyDb.getSecretSeed();
        Boolean locked = ekeyDb.needsReactivation();
        // An OTP is computed only when a serial and key exist and no reactivation is due. Otherwise
        // otp stays null and the widget shows the unverified message.
        if (serial != null && key != null && !locked) {
            // The same server offset feeds both the code and the boundary calculation below, so
            // the refresh lines up with the code's own period.
            long localServerTimeDiff = ekeyDb.getServerTimeOffset();
            otp = OtpLib.computeCodeAt(
                    OtpLib.secondsSince(localServerTimeDiff),
                    Long.parseLong(serial),
                    CommonUtils.hexToBytes(key)
            );

            long systemTime = System.currentTimeMillis();
            long elapsedRealtime = SystemClock.elapsedRealtime();

            // 计算到下一个 30 秒周期边界的剩余时间
            long otpTime = OtpLib.subtractSecondsMillis(systemTime, localServerTimeDiff);
            // This rounds up to the next multiple of 30000 ms. For otpTime 95000, (125000/30000)=4
            // gives 120000 and a duration of 25000. Exactly on a boundary, 90000 gives 120000 and
            // 30000, so the delay is never zero.
            long mod = (otpTime + 30000) / 30000;
            mod *= 30000;
            long duration = mod - otpTime;
            // The remaining wall-clock time is added to the elapsed-realtime clock because the
            // alarm uses the ELAPSED_REALTIME base.
            nextUpdateElapsedRealtime = elapsedRealtime + duration;
        }

        // Perform this loop procedure for each App Widget that belongs to this provider
        if (widgetIds != null) {
            for (int appWidgetId : widgetIds) {

                // Request code 1 with the app's launch intent. Tapping the widget root opens the
                // app in all three display states.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        1,
                        getPackageManager().getLaunchIntentForPackage(AppConfig2.PACKAGE_NAME),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.otp_widget);

                // With no code, the message is shown, the digits are hidden, and only the root tap
                // is wired.
                if (otp == null) { // 未验证
                    views.setTextViewText(R.id.msg, "未验证");
                    views.setViewVisibility(R.id.msg, View.VISIBLE);
                    views.setViewVisibility(R.id.otp_container, View.GONE);
                    views.setOnClickPendingIntent(R.id.root, pendingIntent);
                } else {
                    // Even with a valid code, a stored optional key suffix shows a text message in
                    // place of the digits.
                    if (ekeyDb.getOptionalKeySuffix() != null) {
                        views.setTextViewText(R.id.msg, "解锁将军令");
                        views.setViewVisibility(R.id.msg, View.VISIBLE);
                        views.setViewVisibility(R.id.otp_container, View.GONE);
                        views.setOnClickPendingIntent(R.id.root, pendingIntent);
                    } else {
                        Intent intent = new Intent(context, OtpWidgetLaunchHelperActivity.class);
                        intent.setAction("com.netease.mkey.StarterActivity.ACTION_OPEN_QRCODE_LOGIN_FROM_WIDGET");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int requestCode = 2;
                        // Request code 2 is separate from the launch intent's 1. This one opens
                        // the helper activity for the widget's QR-code action.
                        PendingIntent qrcodeIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        views.setOnClickPendingIntent(R.id.otp_qrcode, qrcodeIntent);
                        views.setViewVisibility(R.id.msg, View.GONE);
                        views.setViewVisibility(R.id.otp_container, View.VISIBLE);

                        views.setOnClickPendingIntent(R.id.root, pendingIntent);
                        int iValue = otp;
                        final boolean isMigrating = MigrationManager.getMigrationInfo(context) != null;

                        // Digits are taken from least to most significant and fill the views from
                        // the right. 123456 puts 6 into view 5 and 1 into view 0, 42 shows as
                        // 000042, and only the lowest six digits of a longer value appear.
                        for (int i = 0; i < 6; ++i) {
                            // During a migration every slot shows a block image in place of a
                            // digit.
                            if (isMigrating) {
                                views.setImageViewResource(DIGIT_VIEW_IDS[5 - i], R.drawable.otp_block);
                            } else {
                                views.setImageViewResource(DIGIT_VIEW_IDS[5 - i], DIGIT_IMAGE_IDS[iValue % 10]);
                            }
                            iValue /= 10;
                        }
                    }
                }
                // Tell the AppWidgetManager to perform an update on the current app widget
                manager.updateAppWidget(appWidgetId, views);
            }
        }
        // Null when no code was computed, which makes the caller retry after 10 seconds.
        return nextUpdateElapsedRealtime;
    }

    /**
     * This one instance serves both as the registered screen receiver and as the alarm scheduler.
     */
    private final OtpWidgetProvider.AlarmReceiver screenReceiver = new OtpWidgetProvider.AlarmReceiver();

}
