/*
 * Decides whether the cashier shows a retain dialog before the user leaves, based on the time left
 * before the order closes. check shows PayRetainDialogFragment with the seconds left when the
 * rules allow, and otherwise runs the given action at once. Either way the action goes through
 * fire, which clears BaseData.queryRetentionCouponFlag first.
 */
package com.netease.epay.sdk.pay;

import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.pay.ui.PayRetainDialogFragment;

/**
 * 收银台挽留弹窗支持的类
 */
public class PayRetainHelper {

    /**
     * @param actionBackToPay 挽留弹窗回调时、或者未满足挽留条件时执行的Runnable
     */
    public static void check(FragmentActivity host, boolean isGotoPassWordActivity, Runnable actionBackToPay) {
        if (shouldShowRetainDialog()) {
            // The tick count is computed again here, moments after shouldShowRetainDialog checked
            // it.
            PayRetainDialogFragment.showPayRetainDialogFragment(host, () -> fire(actionBackToPay), isGotoPassWordActivity, getRetainTickCount());
        } else {
            fire(actionBackToPay);
        }
    }

    /**
     * 本次挽留任务完成，继续执行回调，并重置标记
     */
    private static void fire(Runnable action) {
        BaseData.queryRetentionCouponFlag = false;
        if (action != null) {
            action.run();
        }
    }

    /**
     * Estimates the current server time as the server timestamp plus the local time elapsed since
     * pay methods were fetched, then returns whole seconds until the order closes. Example: server
     * time 1,000,000 ms, 5,000 ms elapsed and close time 1,065,000 ms give 60. Integer division
     * drops the remainder, so 1,999 ms left gives 1.
     */
    private static long getRetainTickCount() {
        // 已经消耗的时钟ms
        long consumedElapsed = SystemClock.elapsedRealtime() - BaseData.localTimestampWhenGetPayMethods;
        // 当前的服务器时间，ms
        long realPastTime = BaseData.serverTimestampWhenGetPayMethods + consumedElapsed;
        return (BaseData.orderCloseTime - realPastTime) / 1000;
    }

    /**
     * 是否降级
     */
    private static boolean isDegradeEnabled() {
        return BaseData.sCfgData != null
                && BaseData.sCfgData.payRetainDegrade != null
                && "protect".equals(BaseData.sCfgData.payRetainDegrade.type);
    }

    /**
     * 订单关闭时间、服务端时间及本地时间戳是否都有效
     */
    private static boolean isOrderTimestampValid() {
        return BaseData.orderCloseTime != null
                && BaseData.serverTimestampWhenGetPayMethods != null
                && BaseData.localTimestampWhenGetPayMethods > 0;
    }

    /**
     * 显示条件是：
     * 1、是否可以展示
     * 2、是否有必要展示--剩余倒计时时长>1S
     */
    private static boolean shouldShowRetainDialog() {
        // The null checks in isOrderTimestampValid must come before getRetainTickCount, which
        // unboxes orderCloseTime and serverTimestampWhenGetPayMethods. A count of 1 or less hides
        // the dialog, so less than two seconds left skips it.
        if (isDegradeEnabled()) return false;
        if (!isOrderTimestampValid()) return false;
        if (getRetainTickCount() <= 1) return false;
        return true;
    }
}
