/*
 * A plain holder: the first four fields describe the whole device, and the last three describe the
 * app's own runtime.
 */
package epay.diagnostic;

/**
 * The memory of the device and of the app's runtime at one moment, in MB.
 */
public class MemorySnapshot {
    public int systemTotalMemory;
    public int systemAvailableMemory;
    public int systemMemoryThreshold;
    public boolean systemNowIsLowMemory;
    public int maxMemory;
    public int totalMemory;
    public int freeMemory;
}
