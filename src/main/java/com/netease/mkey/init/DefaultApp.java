/*
 * Delegate for processes other than the one with an empty suffix. It keeps every MkeyApp step
 * except initHooks, which does nothing here.
 */
package com.netease.mkey.init;

import android.app.Application;

public class DefaultApp extends MkeyApp {
	protected DefaultApp(String tag) {
		super(tag);
	}

	@Override
	public void initHooks(Application application) {
	}
}
