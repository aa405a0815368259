/*
 * Application entry point. It records itself and the application Context, then has the subclass
 * build an AppBase delegate for the current process suffix and forwards memory and termination
 * callbacks to it.
 */
package com.netease.mkey.init;

import android.app.Application;

public abstract class MkeyApplication extends Application {
	private static MkeyApplication instance;
	private static AppBase delegate;

	public static Application getInstance() {
		return instance;
	}

	public static AppBase getDelegate() {
		return delegate;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Set before createDelegate so the delegate and anything it creates can already use
		// AppBase.getContext.
		AppBase.appContext = getApplicationContext();
		String processSuffix = ProcessUtils
				.getProcessSuffix(getApplicationContext());
		delegate = createDelegate(instance, processSuffix);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AppBase app = delegate;
		// The delegate is null when createDelegate returns null, so callbacks are skipped in that
		// case.
		if (app != null) {
			app.onLowMemory();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		AppBase app = delegate;
		if (app != null) {
			app.onTerminate();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		AppBase app = delegate;
		if (app != null) {
			app.onTrimMemory(level);
		}
	}

	protected abstract AppBase createDelegate(Application application,
			String processSuffix);
}
