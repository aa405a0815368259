/*
 * Gets the skin manager singleton and loads its current skin when the app starts.
 */
package com.netease.mkey.util;

import android.content.Context;

public class AppStarter {

	public static void start(Context context) {
		SkinManager skinManager = SkinManager.getInstance(context);
		skinManager.getCurrentSkin();
	}

}
