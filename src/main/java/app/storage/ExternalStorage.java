/*
 * Builds file paths under a base directory taken from AppConfig2.appKey, and gates the cached path
 * behind an access state. Reading needs the state to be readable or writable, and writing needs
 * writable.
 */
package app.storage;

import android.content.Context;

import app.core.AppConfig2;

import java.io.File;

public final class ExternalStorage {
	private static enum AccessState {
		unavailable,
		readable,
		writable
	};
	
	private static AccessState accessState = AccessState.unavailable;
	
	/**
	 * With write set, only writable passes. Otherwise anything except unavailable passes.
	 */
	private static boolean checkAccess(boolean write) {
		if (write) {
			return accessState == AccessState.writable;
		} else {
			return accessState != AccessState.unavailable;
		}
	}

	private static String getCachePath(Context context) {
		// The context argument is ignored, and the configured key is used as the base path as it
		// is.
		return AppConfig2.appKey;
	}

	public static final class CachedPath {
		private static String cachedPath;

		public static String getCachedPath() {
			return resolveCachedPath(true);
		}

		private static String resolveCachedPath(boolean write) {
			if (cachedPath == null) {
				return null;
			}
			// Returns null when no path is set or the access state does not allow the request.
			return checkAccess(write) ? cachedPath : null;
		}
	}

	public static final class FilePaths {
		public static String getFilePath(Context context, String fileName) {
			// If appKey is not an absolute path, getAbsolutePath resolves it against the process
			// working directory.
			File localFile = new File(getCachePath(context), fileName);
			return localFile.getAbsolutePath();
		}
	}
}
