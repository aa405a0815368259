/*
 * Base for per-process app delegates. It holds the application Context that
 * MkeyApplication.onCreate stores, and logs memory and termination callbacks under a tag built
 * from the process suffix.
 */
package com.netease.mkey.init;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mkey.log.Logger;

public abstract class AppBase {
	protected static Context appContext;
	protected final String tag;

	protected AppBase(String tag) {
		this.tag = tag;
	}

	public static AppBase getInstance() {
		return MkeyApplication.getDelegate();
	}

	public static Context getContext() {
		return appContext;
	}

	protected void onLowMemory() {
		Logger.info(getTagName(), "onLowMemory");
	}

	protected void onTerminate() {
		Logger.info(getTagName(), "onTerminate");
	}

	protected void onTrimMemory(int level) {
		Logger.info(getTagName(), "onTrimMemory " + level);
	}

	protected final String getTagName() {
		// An empty or null tag gives "App", and a tag ":push" gives "App-:push".
		return TextUtils.isEmpty(tag) ? "App" : "App" + "-" + tag;
	}
}
