/*
 * Reads CPU facts from the kernel's /proc/cpuinfo and sysfs and from the build's ABI list,
 * returning an empty string when a source can't be read.
 */
package app.info.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The CPU as /proc/cpuinfo and the build tell it.
 */
public class CpuUtil {
    /**
     * Returns the text after the first colon of the first line whose key matches field, ignoring
     * case, trimmed. For example, "Hardware\t: X" gives "X" for field "hardware".
     */
    private static String cpuInfo(String field) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(field)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getCpuName() {
        String name = cpuInfo("Hardware");
        // Falls back to "model name" when no Hardware line exists; empty if neither does.
        return name.isEmpty() ? cpuInfo("model name") : name;
    }

    public static String getCpuFeatures() {
        String features = cpuInfo("Features");
        return features.isEmpty() ? cpuInfo("flags") : features;
    }

    public static String getCpuFrequency() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            // The file holds cpu0's maximum frequency in kHz on one line. An empty file gives
            // null, not "".
            return reader.readLine();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCpuAbi() {
        // The first ABI in the list is the device's preferred one.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }
}
