/*
 * Singleton access to the current delegate and the application Context, used from code that has no
 * Application in hand.
 */
package com.netease.mkey.init;

import android.content.Context;

public final class AppHolder {
	private static final AppHolder instance = new AppHolder();

	public static AppHolder getInstance() {
		return instance;
	}

	/**
	 * Opens the app's store when its init has not opened it yet, so a screen built before
	 * (restored by the system, say) finds it.
	 */
	public void prepare() {
		// Does nothing when there is no delegate yet or when the database is already open.
		AppInterface app = getApp();
		if (app != null && app.getDatabase() == null) {
			app.initDatabase(MkeyApplication.getInstance());
		}
	}

	public static AppInterface getApp() {
		// The cast fails if the delegate does not implement AppInterface. A null delegate passes
		// through as null.
		return (AppInterface) MkeyApplication.getDelegate();
	}

	public static Context getAppContext() {
		return AppBase.getContext();
	}
}
