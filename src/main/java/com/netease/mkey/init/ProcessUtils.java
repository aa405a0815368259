/*
 * Works out how the current process name extends the application's main process name.
 */
package com.netease.mkey.init;

import android.content.Context;
import android.text.TextUtils;

public final class ProcessUtils {
	public static final String getProcessSuffix(Context app) {
		final String processName = app.getApplicationInfo().processName;
		String currentProcess = "";
		try {
			currentProcess = ProcessHelper.getCurrentProcessName(app);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the current name can't be read, currentProcess stays empty and the method returns
		// null.
		if (TextUtils.isEmpty(processName) || TextUtils.isEmpty(currentProcess)) {
			return null;
		}
		if (currentProcess.indexOf(processName) != 0) {
			return null;
		}
		// With processName "com.example", current "com.example:push" gives ":push", the main
		// process gives "", and a name not starting with "com.example" gives null.
		return currentProcess.substring(processName.length());
	}

	public static boolean isEmptyString(String str) {
		// Unlike TextUtils.isEmpty, null counts as not empty here.
		return "".equals(str);
	}
}
