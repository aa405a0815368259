/*
 * Callback that receives the activity and its permission request results and returns a boolean.
 */
package com.netease.mkey.util;

import android.app.Activity;

public interface PermissionResultListener {
	boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
