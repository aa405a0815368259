/*
 * Runs background work on alarms. Each start command fetches the config with FetchConfigTask; its
 * callback then either runs message fetching or update checking now, or arms an AlarmManager alarm
 * whose action restarts this service. Alarms land at a fixed offset inside each interval, set by a
 * jitter factor derived once per instance. Work is deferred during quiet periods or within 60
 * seconds of the last run. Bound clients get mMessenger's binder, and broadcast sends status
 * messages to every client in mClients.
 */
package com.netease.mkey;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Background service that fetches messages and checks for updates on
 * scheduled alarms and reports to its clients through a {@link Messenger}.
 */
public class MessengerService extends Service {
	public static ClientHandle instance = null;

	static long sWindowMillis = 7 * 3600 * 1000;
	/**
	 * The default quiet period, used only by a pure config update when the config has no quiet
	 * schedule.
	 */
	static ArrayList<QuietPeriod> sQuietPeriods = new ArrayList<QuietPeriod>();
	static {
		sQuietPeriods.add(QuietPeriod.fromRange("22:00", "8:00"));
	}

	private Settings mSettings = null;
	private MessageStore mStore = null;
	private String mSeed = null; // The seed to compute jitter.
	ConfigBundle mConfig = null;
	/**
	 * Cached once per instance: 15 hex digits divided by fifteen F's gives a value from 0 to 1.
	 */
	private Double jitterFactor;
	long lastSync;
	long lastUpdate = 0L;
	Object mLock = new Object();

	/**
	 * Rounds now down to the start of its window, adds window times jitterFactor, moves on one
	 * window if that point has passed, then adds one second. With a 7-hour window (25,200,000 ms)
	 * and a factor of 0.5, at 3 hours into a window the delay is 1,801,000 ms; at 4 hours in it is
	 * 23,401,000 ms. jitterFactor must already be set, which each caller does through getJitter.
	 */
	private long computeDelay(long window, double jitter) {
		long delay;
		long now = System.currentTimeMillis();
		long target = (now / window) * window
				+ (long) (((double) window * jitterFactor));
		if (target <= now) {
			target += window;
		}
		
		target += 1000;
		delay = (target - now);
		return delay;
	}

	public static final void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(1);
	}

	/** Messenger for communicating with service. */
	private final Messenger mMessenger = new Messenger(new IncomingHandler(this));
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	boolean mChecking = false;
	
	private void broadcast(Message msg) {
		for (int i=mClients.size()-1; i>=0; i--) {
			try {
				// Each client gets its own copy, because a single Message instance cannot be
				// queued to several targets.
				Message m = Message.obtain();
				m.copyFrom(msg);
				(mClients.get(i)).send(m);
			} catch (RemoteException e) {
				// The client is dead. Remove it from the list; we are going
				// through the list from back to front so this is safe to do
				// inside the loop.
				mClients.remove(i);
			}
		}
	}

	private void sendUpdatingState(boolean updating) {
		Message msg = Message.obtain(null, 11,
				updating ? 1 : 0, 0);
		broadcast(msg);
	}

	private void sendConnectionState(boolean connected) {
		Message msg = Message.obtain(null,
				20, connected ? 1 : 0, 0);
		broadcast(msg);
	}

	private void notifyMessage(String title) {
    	Message msg = Message.obtain(null, 30);
    	msg.obj = title;
    	broadcast(msg);
	}

	final void startFetch() {
		if (!mChecking)
			new FetchMessagesTask(this).execute();
	}

	final MessageStore getMessageStore() {
		if (mStore == null) {
			mStore = new MessageStore(this);
		}
		// The user id is reapplied on every call so the store follows the current user; a null id
		// leaves the previous one in place.
		Long userId = getSettings().getUserId();
		if (userId != null) {
			mStore.setUserId(userId);
		}
		return mStore;
	}

	final Settings getSettings() {
		Settings set = mSettings;
		if (set == null) {
			set = new Settings(this);
			set.load();
		}
		mSettings = set;
		return set;
	}

	/**
	 * When binding to the service, we return an interface to our messenger for
	 * sending messages to the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lastSync = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	private void cancelAlarm(String action) {
		AlarmManager a = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i = new Intent(this, MessengerService.class);
		i.setAction(action);
		// Same component, action and request code as scheduleAlarm, so this PendingIntent matches
		// the one set there and cancel removes that alarm.
		PendingIntent p = PendingIntent.getService(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		a.cancel(p);
	}

	private void scheduleAlarm(String action, long r) {
		AlarmManager a = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i = new Intent(this, MessengerService.class);
		i.setAction(action);
		PendingIntent p = PendingIntent.getService(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Because the PendingIntent matches, a new alarm for an action replaces any pending one.
		// ELAPSED_REALTIME counts from boot and does not wake the device.
		a.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + r, p);
	}

	// Quiet Period Management
	private boolean isAllowedAt(long time, ArrayList<QuietPeriod> quietPeriods) {
		// Reduces the time to seconds since midnight in the default time zone (08:30:15 gives
		// 30,615) and checks it against each period; an empty list allows any time.
		Calendar c = Calendar.getInstance(Locale.ENGLISH);
		c.setTimeInMillis(time);
		int sinceMidnight = (c.get(Calendar.HOUR_OF_DAY) * 60 + c
				.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND);
		boolean allowed = true;
		for (QuietPeriod qp : quietPeriods) {
			if (qp.start > qp.end) {
				// The period wraps past midnight.
				if (sinceMidnight >= qp.start || sinceMidnight < qp.end) {
					allowed = false;
				}
			} else {
				if (sinceMidnight >= qp.start && sinceMidnight < qp.end) {
					allowed = false;
				}
			}
			if (!allowed)
				break;
		}
		return allowed;
	}

	/**
	 * refresh sets mSeed to the device id before its callback schedules alarms, so the cached
	 * factor comes from that seed; later seed changes have no effect.
	 */
	private double getJitter() {
		// Derive the jitter from the seed, or from a random value if there is no seed.
		if (jitterFactor == null) {
			if (mSeed == null || mSeed.equals("")) {
				jitterFactor = Long.parseLong(CommonUtils.hashHex(CommonUtils.randomString(8)).substring(0, 15), 16) * 1.0 / 0xFFFFFFFFFFFFFFFL;
			} else {
				jitterFactor = Long.parseLong(CommonUtils.hashHex(CommonUtils.hashHex(mSeed)).substring(0, 15), 16) * 1.0 / 0xFFFFFFFFFFFFFFFL;
			}
		}
		return jitterFactor;
	}

	private void scheduleUpdateConfig(ConfigBundle data) {
		double jitter = getJitter();
		scheduleAlarm("com.netease.mkey.MessengerService.ACTION_UPDATE_CONFIG",
				computeDelay(sWindowMillis, jitter));
	}

	final void scheduleCheck(ConfigBundle data) {
		// No alarm is set when the config or its schedule is missing, here and in scheduleFetch.
		if (data != null && data.config != null && data.config.checkSchedule != null) {
			double jitter = getJitter();
			scheduleAlarm(
		"com.netease.mkey.MessengerService.ACTION_CHECK_FOR_UPDATES",
					computeDelay(data.config.checkSchedule.interval, jitter));
        }
	}

	/**
	 * Compared with elapsedRealtime, so they hold uptime values; while they are zero, a run is
	 * allowed only once the device has been up for 60 seconds.
	 */
	long lastCheckTime, lastFetchTime;

	
	
	private void scheduleFetch(ConfigBundle data) {
		if (data != null && data.config != null && data.config.fetchSchedule != null) {
			double jitter = getJitter();
			scheduleAlarm(
		"com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES",
							computeDelay(data.config.fetchSchedule.interval, jitter));
		}
	}

	private void refresh(final ConfigBundle data, final boolean fetchMessages,
			final boolean checkForUpdates, final boolean updateConfig) {

		AppInitializer.init(this);
		DeviceInfo.init(this);
		mSeed = getSettings().getDeviceId();

		// A pure config update checks the quiet period before any network call, using the config's
		// quiet schedule if present and the default otherwise.
		if (updateConfig && !fetchMessages && !checkForUpdates) {
			// Check quiet period manually.
			ArrayList<QuietPeriod> tmpQuietPeriods = sQuietPeriods;
			if (data != null && data.config.quietSchedule != null) {
				tmpQuietPeriods = data.config.quietSchedule.quietPeriods;
			}
			if (!isAllowedAt(System.currentTimeMillis(), tmpQuietPeriods))
				return;
		}

		FetchConfigTask task = new FetchConfigTask(this);
		task.setCallback(new ResultCallback() {
			@Override
			public void onResult(ConfigBundle result) {
				// Alarms for schedules that the new config no longer has are cancelled.
				if (result.config.fetchSchedule == null)
					cancelAlarm("com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES");
				if (result.config.checkSchedule == null)
					cancelAlarm("com.netease.mkey.MessengerService.ACTION_CHECK_FOR_UPDATES");

				if (fetchMessages) {
					// A requested fetch waits for the next alarm if its schedule is quiet now or
					// the last fetch was under 60 s ago; for example, at uptime 100,000 ms with
					// lastFetchTime 50,000 it is deferred. With no fetch schedule it runs at once.
					if (result.config.fetchSchedule != null
							&& (!isAllowedAt(System.currentTimeMillis(),
									result.config.fetchSchedule.quietPeriods) || !(lastFetchTime + 60000L <= SystemClock.elapsedRealtime()))) {
						scheduleFetch(result);
					} else {
						startFetch();
					}
				} else {
					// When a fetch is not requested, its alarm is re-armed, replacing any pending
					// one; update checks below follow the same rules.
					scheduleFetch(result);
				}
				
				if (checkForUpdates) {
					if (result.config.checkSchedule != null
							&& (!isAllowedAt(System.currentTimeMillis(),
									result.config.checkSchedule.quietPeriods) || !(lastCheckTime + 60000L <= SystemClock.elapsedRealtime()))) {
						scheduleCheck(result);
					} else {
						new CheckUpdatesTask(MessengerService.this).execute();
					}
				} else {
					scheduleCheck(result);
				}
			}
		});
		task.execute();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as after a sticky restart, does nothing here.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		boolean fetchMessages = intent.getAction().equals(
				"com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES");
		boolean checkForUpdates = intent.getAction().equals(
				"com.netease.mkey.MessengerService.ACTION_CHECK_FOR_UPDATES");
		boolean updateConfig = intent.getAction().equals(
				"com.netease.mkey.MessengerService.ACTION_UPDATE_CONFIG");
		// ACTION_START asks for both fetching and checking, while updateConfig is true only for
		// its own action.
		if (intent.getAction().equals(
				"com.netease.mkey.MessengerService.ACTION_START")) {
			// Fetch messages and check for updates.
			fetchMessages = true;
			checkForUpdates = true;
		}
		refresh(mConfig, fetchMessages, checkForUpdates, updateConfig);
		return Service.START_STICKY;
	}
}
