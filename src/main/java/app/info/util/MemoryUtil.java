/*
 * Reports total and available bytes of the filesystem holding the data directory, via StatFs.
 */
package app.info.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * The device's storage, in bytes.
 */
public class MemoryUtil {
    public static long getTotalMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }

    public static long getAvailableMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Counts only the space open to apps, which can be less than the free space.
        return stat.getAvailableBytes();
    }
}
