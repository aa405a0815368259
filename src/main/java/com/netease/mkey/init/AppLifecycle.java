/*
 * Init steps for a delegate. LifecycleDispatcher always calls them in one fixed order against the
 * Application.
 */
package com.netease.mkey.init;

import android.app.Application;

public interface AppLifecycle {
	void initCrashReporting(Application application);

	void initDatabase(Application application);

	void initHooks(Application application);

	void initNetwork(Application application);

	void initServices(Application application);
}
