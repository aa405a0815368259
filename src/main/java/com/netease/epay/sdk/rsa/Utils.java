/*
 * Stores and reads one int per identity in the SDK's shared preferences. The key is a fixed prefix
 * with RSAConstants.IDENTITY_NO_INDEX appended. Reads and writes both depend on that index having
 * been set first: while it is empty, reads give 0 and writes are dropped.
 */
package com.netease.epay.sdk.rsa;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

/**
 * The CFCA certificate's status on this device, kept per identity (RSAConstants.IDENTITY_NO_INDEX):
 * 0 not known, 1 installed, 2 not installed.
 */
public class Utils {
    private static final String KEY_CA_STATUS = "epaysdk_rsa_ca_status_";

    public static int hasCaPlus(Context context) {
        if (TextUtils.isEmpty(RSAConstants.IDENTITY_NO_INDEX)) {
            return 0;
        }
        return SharedPreferencesUtil.readInt(context, KEY_CA_STATUS + RSAConstants.IDENTITY_NO_INDEX, 0);
    }

    public static boolean hasCa(Context context) {
        // A stored 0 and a stored 2 both give false; only a stored 1 gives true.
        return hasCaPlus(context) == 1;
    }

    public static void updateCaPlusStatus(Context context, int status) {
        if (!TextUtils.isEmpty(RSAConstants.IDENTITY_NO_INDEX)) {
            SharedPreferencesUtil.writeInt(context, KEY_CA_STATUS + RSAConstants.IDENTITY_NO_INDEX, status);
        }
    }

    public static void updateCaStatus(Context context, boolean hasCa) {
        updateCaPlusStatus(context, hasCa ? 1 : 2);
    }
}
