/*
 * Drives the home-screen OTP widget. onUpdate only starts UpdateService, which on each start
 * command renders the current code into every widget instance and schedules its next run through
 * the screen-state receiver. Rendering reads the serial number, secret and time offset from
 * Settings; without them the widget shows an activate prompt instead of digits. onDeleted cancels
 * the scheduled alarm and stops the service once no widget instances remain.
 */
package com.netease.mkey;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

public class OtpWidgetProvider extends AppWidgetProvider {

	/**
	 * The six digit slots, left to right, and digitDrawables indexed by digit value 0 to 9.
	 */
	public static final int[] digitViewIds = new int[] { R.id.otp_digit_0, R.id.otp_digit_1, R.id.otp_digit_2,
			R.id.otp_digit_3, R.id.otp_digit_4, R.id.otp_digit_5 };

	public static final int[] digitDrawables = new int[] { R.drawable.digit_0, R.drawable.digit_1, R.drawable.digit_2,
			R.drawable.digit_3, R.drawable.digit_4, R.drawable.digit_5, R.drawable.digit_6, R.drawable.digit_7,
			R.drawable.digit_8, R.drawable.digit_9 };

	public static final class UpdateService extends Service {

		/**
		 * Set in onCreate and cleared in onDestroy; isRunning reports it.
		 */
		private static boolean running = false;

		@Override
		public IBinder onBind(Intent intent) {

			return null;
		}

		@Override
		public void onCreate() {

			super.onCreate();

			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// The receiver is registered for the service's whole lifetime and unregistered in
			// onDestroy.
			registerReceiver(receiver, filter);

			running = true;
		}

		@Override
		public void onDestroy() {

			super.onDestroy();

			unregisterReceiver(receiver);

			running = false;
		}

		private final ScreenStateReceiver receiver = new ScreenStateReceiver();

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {

			AppWidgetManager wm = AppWidgetManager.getInstance(this);
			int[] ids = getWidgetIds(this);
			if (ids == null) {
				// With no widgets placed, the service stops itself on the next main-loop pass
				// instead of rendering.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						stopSelf();
					}

				}, 0);
				return START_STICKY;
			}

			Long nextRefresh = null;
			try {
				nextRefresh = updateWidgets(this, wm, ids);
			} finally {
				// The finally block reschedules even if rendering throws, falling back to 10
				// seconds from now, so the refresh cycle keeps going.
				if (nextRefresh == null) {
					nextRefresh = SystemClock.elapsedRealtime() + 10000;
				}
				receiver.scheduleUpdate(this, nextRefresh);
			}

			return START_STICKY;
		}

		private Long updateWidgets(Context context, AppWidgetManager wm, int[] ids) {
			Long nextRefresh = null;
			KeyConfig.init(context);
			SessionHolder.init(context);
			Settings settings = new Settings(context);
			settings.open();
			try {
				Integer currentOtp = null;

				String sn = settings.getSn();
				String secret = settings.getSecret();
				// Without both a serial number and a secret, currentOtp stays null, nextRefresh
				// stays null, and every widget shows the activate prompt.
				if (sn != null && secret != null) {
					long timeDiff = settings.getTimeDiff();
					long time = OtpLib.getServerTime(timeDiff);

					currentOtp = OtpLib.getOtp(time, Long.parseLong(sn), CryptoUtil.decodeSeed(secret));

					{
						long t = System.currentTimeMillis();
						long s = SystemClock.elapsedRealtime();
						long t2 = OtpLib.toServerTime(t, timeDiff);
						// Rounds server time up to the next 30-second boundary and converts the
						// remaining gap to the elapsedRealtime clock. For t2 = 1,000,012,345, s2 =
						// 1,000,020,000, so nextRefresh = s + 7,655. A time exactly on a boundary
						// moves to the following one, 30 s later.
						long s2 = (t2 + 30000L) / 30000L * 30000L;
						s2 = s2 - t2 + s;
						nextRefresh = s2;
					}

				}

				// Closed early and nulled, so the finally block closes Settings only when an
				// exception skipped this point.
				settings.close();
				settings = null;

				int count = ids != null ? ids.length : 0;

				for (int index = 0; index < count; index++) {
					int appWidgetId = ids[index];

					Intent launchStarterActivity = new Intent(context, StarterActivity.class);
					launchStarterActivity.setAction("com.netease.mkey.StarterActivity.ACTION_LAUNCHED_FROM_WIDGET");
					PendingIntent pendingLaunchStarterActivity = PendingIntent.getActivity(context, 0,
							launchStarterActivity, 0);

					RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.otp_widget);
					if (currentOtp == null) {
						views.setTextViewText(R.id.msg, "点击激活");
						views.setViewVisibility(R.id.msg, View.VISIBLE);
						views.setViewVisibility(R.id.otp_container, View.GONE);
						views.setOnClickPendingIntent(R.id.root, pendingLaunchStarterActivity);
					} else {
						views.setViewVisibility(R.id.msg, View.GONE);
						views.setViewVisibility(R.id.otp_container, View.VISIBLE);
						views.setOnClickPendingIntent(R.id.root, pendingLaunchStarterActivity);

						int t = currentOtp;
						// Fills the slots from the right, so the code is zero-padded to six
						// digits; for example 42 shows as 000042. Only the low six digits fit.
						for (int i = 0; i < 6; i++) {
							views.setImageViewResource(digitViewIds[5 - i], digitDrawables[t % 10]);
							t /= 10;
						}
					}

					wm.updateAppWidget(appWidgetId, views);

				}
			} finally {
				if (settings != null) {
					settings.close();
				}
				settings = null;
			}

			return nextRefresh;
		}

		public static final boolean isRunning() {

			return running;
		}

		public static final int[] getWidgetIds(Context context) {

			ComponentName component = new ComponentName(context, OtpWidgetProvider.class);
			int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(component);
			// Returns null instead of an empty array, which onStartCommand takes as its stop
			// signal.
			return ids == null || ids.length == 0 ? null : ids;
		}

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		AppWidgetManager wm = AppWidgetManager.getInstance(context);
		int[] ids = wm.getAppWidgetIds(new ComponentName(context, OtpWidgetProvider.class));
		// Acts only once no instance of this widget remains; deleting one of several leaves the
		// schedule running.
		if (ids.length <= 0) {
			// 取消定时器
			Intent intent = new Intent(context, UpdateService.class);
			intent.setAction("com.netease.mkey.OtpWidgetProvider.Scheduler.ACTION_OTP_UPDATE");
			// Builds a PendingIntent for the same service class and action that onUpdate uses, so
			// the alarm cancelled here is the one aimed at that service.
			PendingIntent sender = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);

			context.stopService(intent);
		}

		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager wm, int[] ids) {

		Intent startServiceIntent = new Intent(context, UpdateService.class);
		startServiceIntent.setAction("com.netease.mkey.OtpWidgetProvider.Scheduler.ACTION_OTP_UPDATE");
		context.startService(startServiceIntent);
	}
}
