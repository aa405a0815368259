package com.netease.aoe;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Rates the device for the face engine: 1 (weakest) to 4, from its CPU cores and memory.
 */
public class MachinePerformanceChecker {
    public static int judgeDeviceLevel(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        long gib = memory.totalMem >> 30;
        int cores = Runtime.getRuntime().availableProcessors();
        if (gib >= 6 && cores >= 8) return 4;
        if (gib >= 4 && cores >= 6) return 3;
        if (gib >= 2 && cores >= 4) return 2;
        return 1;
    }
}
