/*
 * Lazily caches three device identifiers in static fields, each fetched from its provider on first
 * use and shared by all callers afterwards. A null result is not cached, so that provider is asked
 * again on the next call. Only the udid lookup uses the Context.
 */
package com.netease.mkey.gamecenter;

import android.content.Context;

import com.netease.mkey.deviceid.MacAddressProvider;
import com.netease.mkey.deviceid.PhoneIdProvider;
import com.netease.mkey.storage.UdidProvider;

public class DeviceIdentity {
	private static String udidCache = null;
	private static String imeiCache = null;
	private static String macCache = null;

	public static final String getImei(Context context) {
		if (imeiCache == null)
			imeiCache = PhoneIdProvider.getDeviceId2();
		return imeiCache;
	}

	public static final String getMac(Context context) {
		if (macCache == null)
			macCache = MacAddressProvider.getMacAddress();
		return macCache;
	}

	public static final String getUdid(Context context) {
		if (udidCache == null)
			udidCache = UdidProvider.getAndroidId(context);
		return udidCache;
	}

}
