/*
 * Static holder of the running business, the wallet-mode flag and the last action time.
 */
package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.base.model.EpayBiz;

/**
 * The business the SDK runs now.
 */
public class CoreData {
    public static EpayBiz biz;
    public static boolean isOnWalletMode;
    public static long lastActionTime;
}
