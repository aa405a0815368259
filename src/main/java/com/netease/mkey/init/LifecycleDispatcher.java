/*
 * Runs the five AppLifecycle steps in one fixed order, either unconditionally or only when
 * ActivationManager reports that the user has agreed.
 */
package com.netease.mkey.init;

import android.app.Application;

import com.netease.mkey.util.ActivationManager;

public class LifecycleDispatcher {
	public static void dispatchInitIfActivated(Application application,
			AppLifecycle app) {
		// When this is false, none of the steps run, so getDatabase and getImageLoader stay null.
		boolean activated = ActivationManager.getInstance().isAgreed(application);
		if (activated) {
			app.initHooks(application);
			app.initNetwork(application);
			app.initCrashReporting(application);
			app.initDatabase(application);
			app.initServices(application);
		}
	}

	/**
	 * Keep this sequence identical to dispatchInitIfActivated so both paths initialise in the same
	 * order.
	 */
	public static void dispatchInit(Application application, AppLifecycle app) {
		app.initHooks(application);
		app.initNetwork(application);
		app.initCrashReporting(application);
		app.initDatabase(application);
		app.initServices(application);
	}
}
