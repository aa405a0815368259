/*
 * Gathers device signals for risk control: a bounded history of touch samples shared across
 * threads, the boot time and the battery level.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Data the SDK's risk control gathers on the device.
 */
public class RiskUtils {
    private static final int MAX_TOUCHES = 50;
    private static final List<float[]> fingerTouches = new ArrayList<>();

    /**
     * Keeps the latest finger touches on an input (action, x, y, pressure, size, time).
     */
    public static void collectFingerTouch(View view, MotionEvent ev) {
        if (ev == null) {
            return;
        }
        // The list is static and shared, so additions are serialized on it. At the cap the oldest
        // sample is removed before the new one is added, so the size never passes 50.
        synchronized (fingerTouches) {
            if (fingerTouches.size() >= MAX_TOUCHES) {
                fingerTouches.remove(0);
            }
            fingerTouches.add(new float[]{ev.getActionMasked(), ev.getX(), ev.getY(), ev.getPressure(), ev.getSize(), ev.getEventTime()});
        }
    }

    /**
     * When the system last started (ms since the epoch).
     */
    public static long bootTime() {
        // Wall-clock time minus time since boot: with 1,000,000 ms now and 300,000 ms of uptime,
        // the boot was at 700,000 ms.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * The battery level in percent, or an empty string when it is not known.
     */
    public static String getBatteryInfo(Activity activity) {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // battery broadcast, or null.
        Intent battery = activity == null ? null : activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The percent is an integer and truncated, so level 45 on scale 50 gives "90". A missing
        // extra (-1) or a zero scale gives an empty string.
        return level < 0 || scale <= 0 ? "" : String.valueOf(level * 100 / scale);
    }
}
