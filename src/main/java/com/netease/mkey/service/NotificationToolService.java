/*
 * Keeps an ongoing, silent foreground notification that shows the current six-digit one-time code,
 * and taps on it open the app or QR-code login. onCreate checks the local toggle, builds the
 * RemoteViews-based notification once and posts it. Each onStartCommand rechecks the toggle,
 * activation and unlock state, recomputes the code through refreshOtp, and sets an AlarmManager
 * alarm that restarts this same service at the next 30-second boundary. The remoteViews and
 * notification fields are shared between these steps, so initNotification must run before
 * refreshOtp. A static flag lets other code ask whether the service has reached the foreground.
 */
package com.netease.mkey.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.R;
import com.netease.mkey.ui.OtpWidgetLaunchHelperActivity;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.core.CryptoUtils;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.log.Logger;
import com.netease.mkey.log.sink.AppLogger;
import com.netease.mkey.util.OriginOsHelper;
import com.netease.mkey.widget.CommonUtils;

public class NotificationToolService extends Service {
	/**
	 * View ids of the six digit slots, left to right; refreshOtp writes the last digit to index 5
	 * and the first digit to index 0.
	 */
	public final static int[] otpDigitIds = {
	    R.id.otp_digit_0,
            R.id.otp_digit_1,
            R.id.otp_digit_2,
            R.id.otp_digit_3,
            R.id.otp_digit_4,
            R.id.otp_digit_5,
        };

    /**
     * Built once in initNotification and reused on every refresh; refreshOtp only changes digit
     * text and visibility on it, then reposts the same notification object.
     */
    private RemoteViews remoteViews;
    private Notification notification;

    /**
     * True from a successful onCreate until onDestroy; it stays false when onCreate stops early
     * because the toggle is off.
     */
    private static boolean serviceRunning = false;

    
    /**
     * Builds the notification and its custom layout into the two fields; must run before
     * refreshOtp touches remoteViews.
     */
    private void initNotification(){
        int sdk = android.os.Build.VERSION.SDK_INT;
        if(sdk >= Build.VERSION_CODES.O) {
            try {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The channel is created only when it is absent, because Android keeps an existing
                // channel's sound and vibration settings and ignores later changes to them.
                if (nm != null && nm.getNotificationChannel("com.netease.mkey_channel_notification_tool") == null) {
                    NotificationChannel channel = new NotificationChannel("com.netease.mkey_channel_notification_tool",
                            "com.netease.mkey_channel_notification_tool", NotificationManager.IMPORTANCE_DEFAULT);
                    // Lights, vibration and sound are all off so the repost every period stays
                    // silent.
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    channel.setVibrationPattern(null);
                    channel.setSound(null, null);
                    channel.setDescription("com.netease.mkey_channel_notification_tool");
                    nm.createNotificationChannel(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent qrCodeLoginIntent = new Intent(this, OtpWidgetLaunchHelperActivity.class);
        qrCodeLoginIntent.setAction("com.netease.mkey.StarterActivity.ACTION_OPEN_QRCODE_LOGIN_FROM_WIDGET");
        qrCodeLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request codes 2 and 1 keep the QR-login and launch PendingIntents distinct, so
        // FLAG_UPDATE_CURRENT on one does not replace the other.
        PendingIntent qrCodeLoginPendingIntent = PendingIntent.getActivity(this, 2, qrCodeLoginIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(AppConfig2.PACKAGE_NAME);
        PendingIntent launchPendingIntent = PendingIntent.getActivity(this, 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Picks an alternate layout when OriginOsHelper reports version 6 or later; both layouts
        // must contain the qrcode_mask, otp_container, root and digit ids used here.
        if (OriginOsHelper.INSTANCE.isOriginOsVersionAtLeast6()) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.otp_notification_tool_compat_vivo);
        } else {
            remoteViews = new RemoteViews(getPackageName(), R.layout.otp_notification_tool);
        }
        remoteViews.setOnClickPendingIntent(R.id.qrcode_mask, qrCodeLoginPendingIntent);
        remoteViews.setViewVisibility(R.id.otp_container, View.VISIBLE);

        // 点击通知的其余区域时打开应用
        remoteViews.setOnClickPendingIntent(R.id.root, launchPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.netease.mkey_channel_notification_tool")
                .setSmallIcon(R.mipmap.icon)
                .setWhen(System.currentTimeMillis())
                .setSound(null)
                .setVibrate(null)
                .setOngoing(true);

        if (sdk <=  10) {
            builder.setContentIntent(launchPendingIntent);
        }

        notification = builder.build();

        if(sdk >= 24) {
            android.app.Notification.Builder.recoverBuilder(NotificationToolService.this, notification)
                    .setCustomContentView(remoteViews);
        } else {
            notification.contentView = remoteViews;
	    }
        notification.icon = R.mipmap.icon;
        // 令通知不可清除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.when = System.currentTimeMillis();
        notification.number = 0;
    }

	@Override
	public IBinder onBind(Intent intent) {
		AppLogger.logServiceBind(this);
		// Returns null, so the service cannot be bound; it runs only through start commands,
		// including the alarm it sets for itself.
		return null;
	}


	@Override
	public boolean onUnbind(Intent intent) {
		AppLogger.logServiceUnbind(this);
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        AppLogger.logServiceCreate(this);

        EkeyDb ekeyDb = AppHolder.getApp().getDatabase();
        boolean isNotificationToolOpened = ekeyDb.isLocalToggleOn();
        // With the tool switched off the service stops before any notification is built, which
        // leaves remoteViews null and serviceRunning false.
        if (!isNotificationToolOpened) {
            stopSelf();
            return;
        }

        initNotification();
        // Notification id 7 is reused by refreshOtp, so each refresh replaces this notification
        // instead of adding a new one.
        startForeground(7, notification);
        serviceRunning = true;
        AppLogger.logServiceCreated(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        serviceRunning = false;
        AppLogger.logServiceDestroy(this);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogger.logServiceStartCommand(this, intent);

        EkeyDb ekeyDb = AppHolder.getApp().getDatabase();
        boolean isNotificationToolOpened = ekeyDb.isLocalToggleOn();
        // 未开启、未激活或需要解锁时停止服务
        if (!isNotificationToolOpened || !AppHolder.getApp().isActivated()
                || (AppHolder.getApp().getDatabase().getOptionalKeySuffix() != null && StarterActivity.shouldRequireUnlock())) {
            // stopForeground(true) removes the ongoing notification before stopping; this path
            // sets no alarm, so the refresh chain ends here.
            stopForeground(true);
            stopSelf();
            return flags;
        }

		// The finally block sets the next alarm even when refreshOtp throws, so the refresh loop
		// keeps running; the exception still propagates afterwards.
		Long nextRefreshTime = null;
		try {
			nextRefreshTime = refreshOtp();
		} finally {
			if (nextRefreshTime == null) {
				// No code was computed (a secret was missing, reactivation is due, or an exception
				// was thrown), so the service retries after 10 seconds of elapsed realtime.
				nextRefreshTime = SystemClock.elapsedRealtime() + 10000;
			}
            try {
                AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                // Request code 0 and the same service Intent give an equal PendingIntent each
                // time, so AlarmManager.set replaces the alarm already set instead of adding
                // another.
                PendingIntent pendingIntent = PendingIntent.getService(NotificationToolService.this, 0, new Intent(NotificationToolService.this, NotificationToolService.class), PendingIntent.FLAG_UPDATE_CURRENT);
                // ELAPSED_REALTIME uses the same SystemClock.elapsedRealtime base as
                // nextRefreshTime and does not wake the device, so an update may wait until the
                // device is awake.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, nextRefreshTime, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("NotificationToolService", "when set alarmManager get a error : " + e.getMessage());
            }
		}
		
		return super.onStartCommand(intent, START_FLAG_RETRY, startId);
	}

	/**
	 * Computes the current code from the stored secrets and the server time offset, writes its
	 * digits into the notification and reposts it. Returns the elapsed-realtime millis of the next
	 * 30-second boundary, or null when no code was computed.
	 */
	private Long refreshOtp() {
		CryptoUtils.init(NotificationToolService.this);
        DeviceInfo.init(NotificationToolService.this);
		Integer otp = null;
		Long nextRound = null;

		EkeyDb ekeyDb = AppHolder.getApp().getDatabase();
        final String storedDeviceSecret = ekeyDb.getSessionToken();
        final String computedDeviceKey = ekeyDb.getSecretSeed();
        final Boolean disableWriting = ekeyDb.needsReactivation();

		// A code is computed only when both secrets exist and no reactivation is due. Otherwise the
		// digits keep their previous text and null is returned.
		if (storedDeviceSecret != null && computedDeviceKey != null && !disableWriting) {
            // The offset shifts local time to server time, so the code and the period boundary
            // both follow the server's clock.
            final long serverTimeOffset = ekeyDb.getServerTimeOffset();
            final long seconds = OtpLib.secondsSince(serverTimeOffset);
            otp = OtpLib.computeCodeAt(
                    seconds, Long.parseLong(storedDeviceSecret),
                    CommonUtils.hexToBytes(computedDeviceKey));

			// 计算距下一个30秒周期的剩余时间
			long currentSystemMillis = System.currentTimeMillis();
			long currentElapsedRealTimeMillis = SystemClock.elapsedRealtime();

			final long refreshedTime = OtpLib.subtractSecondsMillis(currentSystemMillis, serverTimeOffset);

			// Rounds refreshedTime up to the next multiple of 30000 and subtracts it, which gives
			// the millis left until that boundary. For example, 1,000,010,000 plus 30,000 is
			// 1,000,040,000; divided by 30000 that is 33334, times 30000 is 1,000,020,000, and
			// minus the start it is 10,000 ms. A time exactly on a boundary yields a full 30,000
			// ms, never zero.
			long timePassedFromLastRefresh = refreshedTime;
			timePassedFromLastRefresh += 30 * 1000;
			timePassedFromLastRefresh /= 30 * 1000;
			timePassedFromLastRefresh *= 30 * 1000;
			timePassedFromLastRefresh -= refreshedTime;

			// The wait is added to elapsed realtime, so later wall-clock changes do not move the
			// alarm.
			nextRound = currentElapsedRealTimeMillis + timePassedFromLastRefresh;
		}

        if (otp != null) {
            remoteViews.setViewVisibility(R.id.otp_container, View.VISIBLE);
            int otpInt = otp;
            // Takes digits from the least significant end and writes them into slots 5 down to 0,
            // so 12345 shows as 0 1 2 3 4 5 with a leading zero; only the low six digits are
            // shown.
            for (int i = 0; i< 6; i++) {
                int currentOtpPosition = otpInt % 10;
                remoteViews.setTextViewText(otpDigitIds[5 - i], String.valueOf(currentOtpPosition));
                otpInt /= 10;
            }
        }

        // Reposting under id 7 pushes the updated RemoteViews to the notification already on
        // screen.
        startForeground(7, notification);
		return nextRound;
	}

    /**
     * Reads the static flag, which tracks the service only within this process.
     */
    public static final boolean isServiceRunning() {
        return serviceRunning;
    }

}
