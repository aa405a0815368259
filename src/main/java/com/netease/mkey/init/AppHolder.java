package com.netease.mkey.init;

import android.content.Context;

public final class AppHolder {
	public static AppInterface getApp() {
		return (AppInterface) MkeyApplication.getDelegate();
	}

	public static Context getAppContext() {
		return AppBase.getContext();
	}
}
