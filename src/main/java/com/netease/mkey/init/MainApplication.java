/*
 * Supplies the delegate for the current process: AppFactory picks one by the process name suffix,
 * and restart runs on it with the real Application before it is returned.
 */
package com.netease.mkey.init;

import android.app.Application;

/**
 * The Application that the manifest names: its delegate comes from AppFactory, and the main
 * process runs the delegate's init once the user agreement is accepted.
 */
public class MainApplication extends MkeyApplication {

	@Override
	protected AppBase createDelegate(Application application,
			String processSuffix) {
		MkeyApp app = AppFactory.create(processSuffix);
		app.restart(application);
		return app;
	}
}
