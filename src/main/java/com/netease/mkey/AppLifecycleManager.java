/*
 * Tracks every activity through the platform lifecycle callbacks and notices when the app comes to
 * the foreground or goes to the background. A count of started activities marks these edges. The
 * first start opens a session: crash interval, log session id, login event, session timer, pending
 * installs and permission follow-ups. The stop that brings the count back to zero closes it again.
 * The latest started or resumed activity is kept as the current one, which the EventBus handlers
 * use to open the starter screen. init must run first, since it registers both the callbacks and
 * the bus subscription.
 */
package com.netease.mkey;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mkey.activity.BaseFragmentActivity;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.core.BusEvent;
import com.netease.mkey.core.DismissAgreementDialogEvent;
import com.netease.mkey.core.QueryMigrateStatusEvent;
import com.netease.mkey.crash.CrashReporter;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.log.sink.AppLogger;
import com.netease.mkey.pagelog.PageLogger;
import com.netease.mkey.loghub.LogHub;
import com.netease.mkey.log.util.SessionTimer;
import com.netease.mkey.pagelog.event.PageEventType;
import com.netease.mkey.migrateV2.MigrateHelper;
import com.netease.mkey.util.ActivationManager;
import com.netease.mkey.util.ApkInstallHelper;
import com.netease.mkey.util.FloatWindowPermission;
import com.netease.mkey.widget.ToolbarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vendor.sdk.common.base.service.download.notify.DownloadInfoHelper;

public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

	private static AppLifecycleManager sInstance;

	/**
	 * Activities started and not yet stopped; zero means background. The agreement dialog event
	 * also adds one.
	 */
	private int startedCount = 0;
	protected Application application;
	/**
	 * Last started or resumed activity, so it may be null before any start.
	 */
	protected Activity currentActivity;
	protected boolean inForeground;
	private boolean starterVisible = false;

	public static AppLifecycleManager getInstance() {
		if (null == sInstance) {
			synchronized (AppLifecycleManager.class) {
				if (null == sInstance) {
					sInstance = new AppLifecycleManager();
				}
			}
		}
		return sInstance;
	}
	
	public Application getApplication() {
		return application;
	}

	private AppLifecycleManager() {}

	public Activity getCurrentActivity() {return currentActivity;}

	public void init(Application application) {
		this.application = application;
		try {
			application.registerActivityLifecycleCallbacks(this);
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isStarterVisible() {
		return starterVisible;
	}

	public boolean isInForeground() {
		return inForeground;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		AppLogger.logActivityCreate(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if(activity == null) {
			return;
		}
		if (activity instanceof StarterActivity) {
			starterVisible = false;
		}
		// Clears the reference only if no later activity has replaced it.
		if (currentActivity == activity) {
			currentActivity = null;
		}
		AppLogger.logActivityDestroy(activity);

	}

	@Override
	public void onActivityPaused(Activity activity) {
		AppLogger.logActivityPause(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
		AppLogger.logActivityResume(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle out) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		currentActivity = activity;

		AppLogger.logActivityStart(activity);

		if (activity == null) {
			return;
		}
		// The 0 to 1 edge: launching from the background gives true, while a second screen opened
		// on top sees a count of 1 and gives false.
		final boolean firstTime = (startedCount == 0);
		startedCount++;
		if (firstTime) {
			inForeground = true;
			CrashReporter.setFreshIntervalOneHour();
			LogHub.resetSessionId();
			PageLogger.logEvent(PageEventType.LOG_IN);
			SessionTimer.getInstance().start();

			ApkInstallHelper.getInstance().checkPendingInstall();

			// A stored denial is checked again here. If notifications are now on, storage
			// permission is requested; otherwise the flag is cleared.
			if (MigrateHelper.isNotificationDenied()) {
				boolean enabled = MigrateHelper.isNotificationEnabled(activity);
				if (enabled) {
					MigrateHelper.requestStoragePermission(activity);
				} else {
					MigrateHelper.resetNotificationDenied();
				}
			}

			FloatWindowPermission.dispatchPermissionResults();
        }

        // Runs on every non-BaseFragmentActivity start, but the matching stop runs only when the
        // last activity stops.
        if(application != null && !(this.currentActivity instanceof BaseFragmentActivity)) {
			DownloadInfoHelper.getInstance().start(application.getApplicationContext());
		}

		if (activity instanceof StarterActivity) {
			starterVisible = true;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		AppLogger.logActivityStop(activity);

		if (activity == null) {
			return;
		}
		// When the count returns to zero, every started activity has stopped and the session work
		// begun on the first start is ended.
		startedCount--;
		boolean lastTime = (startedCount == 0);
		if (lastTime) {
			inForeground = false;
			CrashReporter.setFreshIntervalTwoHours();
			SessionTimer.getInstance().stop();

			if(application != null) {
				DownloadInfoHelper.getInstance().stop(application.getApplicationContext());
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BusEvent e) {
		if (currentActivity == null) {
			return;
		}

		// Acts only when the database already holds a secret seed. It closes any open activation
		// dialog, clears the migrate flag and reopens StarterActivity with the reactivate action,
		// passing the status as the success tip.
		if (e instanceof QueryMigrateStatusEvent && AppHolder.getApp().getDatabase().hasSecretSeed()) {
			if(ActivationManager.getInstance().dialog != null) {
				ActivationManager.getInstance().dialog.dismiss();
				ActivationManager.getInstance().dialog = null;
			}
			MigrateHelper.setMigrateHappened(currentActivity, false);
			Intent intent = new Intent(currentActivity, StarterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction("com.netease.mkey.StarterActivity.REACTIVATE");
			intent.putExtra("success_tip", ((QueryMigrateStatusEvent) e).getStatus());
			currentActivity.startActivity(intent);
		}
	}

	/**
	 * Because the event is sticky, one posted before init registered is still delivered. The
	 * handler counts one more start and stores the current time as the toolbar update time.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(DismissAgreementDialogEvent event) {
		startedCount++;
		PageLogger.logEvent(PageEventType.LOG_IN);
		SessionTimer.getInstance().start();
		ToolbarHelper.INSTANCE.saveUpdateTime(AppBase.getContext(), System.currentTimeMillis());
	}
}
