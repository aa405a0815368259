// Stand-in for the device fingerprint library's debug log (lib.device.fingerprint.core.debug), which no
// registry serves: it only records whether its log is on.
package lib.device.fingerprint.core.debug;

public class DebugLog {
    private static boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static void attach() {
    }
}
