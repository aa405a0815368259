/*
 * Chooses the delegate type from the process suffix returned by ProcessUtils.
 */
package com.netease.mkey.init;

public class AppFactory {
	public static MkeyApp create(String processSuffix) {
		// Only the exact empty string matches, so a null suffix from a failed process lookup falls
		// through to DefaultApp.
		if (ProcessUtils.isEmptyString(processSuffix)) {
			return new LogAppInitializer(processSuffix);
		}
		return new DefaultApp(processSuffix);
	}
}
