/*
 * Logcat logging gated by one threshold. Internal builds use 0, which lets both debug and error
 * through. Other builds use 4, which is above both levels 0 and 2, so nothing is printed. Tags
 * name the class that called into Logger.
 */
package com.netease.mkey.core;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
	private static int logLevel = CoreStrings.isInternalBuild() ? 0 : 4;

	public static final void debug(String message) {
		if (Logger.isLoggable(0)) {
			Log.d(getCallerTag(), message);
		}
	}

	public static final void error(String message) {
		if (Logger.isLoggable(2)) {
			Log.e(getCallerTag(), message);
		}
	}

	public static final String getCallerTag() {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		StringBuilder tag = new StringBuilder("mkey_log_");
		// Finds the first frame outside Logger that directly follows a Logger frame, i.e. the
		// caller. For example, "com.x.Foo" gives "mkey_log_Foo". Nested classes keep their "$"
		// part.
		for (int i = 1; i < elements.length; i++) {
			String currentClassName = elements[i].getClassName();
			String previousClassName = elements[i - 1].getClassName();
			if (previousClassName.equals(Logger.class.getName())
					&& !currentClassName.equals(Logger.class.getName())) {
				tag.append(currentClassName.replaceAll("^.*\\.", ""));
				break;
			}
		}
		return tag.toString();
	}

	public static boolean isLoggable(int level) {
		// Lower values log more: a call at a given level prints only when that level is at least
		// logLevel.
		return logLevel <= level;
	}

	public static void logException(Throwable e) {
		if (Logger.isLoggable(2)) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			errors.flush();
			error(errors.toString());
		}
	}
}
