/*
 * Finds the name of the current process by matching its pid against the running app processes the
 * system reports.
 */
package com.netease.mkey.init;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

final class ProcessHelper {
	static String getCurrentProcessName(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : manager
				.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		// Null when no entry matches, so callers must handle an unknown process name.
		return null;
	}
}
