/*
 * Reads device facts from the system: total memory through ActivityManager, core count from the
 * runtime, the hardware name from Build and each core's maximum frequency from sysfs.
 * judgeDeviceLevel combines memory and cores into a level from 1 to 4, trying the highest tier
 * first.
 */
package com.netease.aoe;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Rates the device for the face engine: 1 (weakest) to 4, from its CPU cores and memory.
 */
public class MachinePerformanceChecker {
    public static int judgeDeviceLevel(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // Shifting by 30 gives whole GiB, rounded down: 5.8 GiB of memory gives 5 and so misses
        // the 6 GiB tier.
        long gib = memory.totalMem >> 30;
        int cores = Runtime.getRuntime().availableProcessors();
        // Both limits must hold: 8 GiB with 4 cores fails tiers 4 and 3 and lands on 2.
        if (gib >= 6 && cores >= 8) return 4;
        if (gib >= 4 && cores >= 6) return 3;
        if (gib >= 2 && cores >= 4) return 2;
        return 1;
    }

    public static String getHardWare() {
        return Build.HARDWARE;
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest frequency (kHz) any core may run at, from cpufreq; -1 when it cannot be read. */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        for (int i = 0; i < getNumberOfCPUCores(); i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                // A core whose file is missing, empty or not a number is skipped, so the result is
                // the largest value any core gave, or -1 if none did.
                max = Math.max(max, Integer.parseInt(reader.readLine().trim()));
            } catch (IOException | RuntimeException e) {
                // no cpufreq entry for this core
            }
        }
        return max;
    }

    /** Total memory in bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        return memory.totalMem;
    }
}
