package com.netease.epay.sdk.base.util;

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
        synchronized (fingerTouches) {
            if (fingerTouches.size() >= MAX_TOUCHES) {
                fingerTouches.remove(0);
            }
            fingerTouches.add(new float[]{ev.getActionMasked(), ev.getX(), ev.getY(), ev.getPressure(), ev.getSize(), ev.getEventTime()});
        }
    }
}
