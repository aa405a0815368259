/*
 * Produces six-digit one-time codes through a native routine, using a time counter kept in static
 * state and persisted to EkeyDb. initFromDb loads the counter, lastSyncTime and lastCheckTime, and
 * must run before generateOtp or refresh, since both write through the stored db. refresh pushes
 * the counter ahead of the clock in 30-second steps, up to refreshLimit steps ahead, so a new code
 * can appear before the current window ends. getStepOffset and getValidity describe the window
 * that results. Every serverTime argument is an offset in seconds subtracted from the device
 * clock.
 */
package com.netease.mkey.core;

import com.netease.mkey.widget.CommonUtils;

import java.util.Locale;

public class OtpLib {
    static {
        // The native library loads when the class is first used; getOtp depends on it.
        System.loadLibrary("mkey");
    }

    private static EkeyDb db;
    /**
     * Time in seconds that replaces the clock for code generation whenever it is ahead of the
     * clock.
     */
    private static long timeCounter;
    private static long lastSyncTime;
    private static long lastCheckTime;
    private static int refreshLimit;
    private static int timeStep = 30;

    public static String generateOtp(long serverTime, String ndrStr, String keyStr) {
        long now = secondsSince(serverTime);
        // When neither the clock nor the counter has reached a step later than the last one shown,
        // refresh first so this code comes from a later step, if the limit allows.
        if (now / timeStep <= lastCheckTime / timeStep &&
                timeCounter / timeStep <= lastCheckTime / timeStep) {
            refresh(serverTime);
        }
        String otp = OtpLib.computeOtp(serverTime, ndrStr, keyStr);
        // Records the later of counter and clock, then advances the counter again so the next call
        // can move to a new step.
        lastCheckTime = timeCounter > now ? timeCounter : now;
        db.saveLastCheckTime(lastCheckTime);
        refresh(serverTime);
        return otp;
    }

    public static String computeOtp(long serverTime, String ndrStr, String keyStr) {
        long currentTime = secondsSince(serverTime);
        // The counter wins when it is ahead, so codes follow refreshed steps.
        if (timeCounter > currentTime) currentTime = timeCounter;
        // parseLong throws NumberFormatException unless ndrStr is a decimal number.
        long ndr = Long.parseLong(ndrStr);
        byte[] key = CommonUtils.hexToBytes(keyStr);
        int otp = OtpLib.getOtp(currentTime, ndr, key);
        // Zero-padded to six digits, e.g. 4217 gives 004217.
        return String.format(Locale.ENGLISH, "%06d", otp);
    }

    public static int computeCodeAt(long epochSeconds, long ndr, byte[] key) {
        long time = timeCounter > epochSeconds ? timeCounter : epochSeconds;
        return OtpLib.getOtp(time, ndr, key);
    }

    // Seconds already spent of the current validity window, counting steps advanced by refresh().
    public static long getStepOffset(long serverTime) {
        long now = secondsSince(serverTime);
        long counterStep = timeCounter / timeStep;
        long nowStep = now / timeStep;
        long lastSyncStep = lastSyncTime / timeStep;
        long offset;
        // With a 30-second step, clock 1000, last sync 960 and counter 1020 give steps 33, 32 and
        // 34, so the offset is 10 + 30 = 40 seconds from the start of the last sync's step.
        if (counterStep < nowStep) {
            offset = now % timeStep;
        } else {
            offset = (now % timeStep) + (nowStep - lastSyncStep) * timeStep;
        }
        return offset;
    }

    public static long getValidity(long serverTime) {
        long now = secondsSince(serverTime);
        long counterStep = timeCounter / timeStep;
        long nowStep = now / timeStep;
        long lastSyncStep = lastSyncTime / timeStep;
        long validity;
        // With those same numbers the window runs from step 32 through step 34, giving (34 - 32 +
        // 1) * 30 = 90 seconds; a counter behind the clock leaves a single 30-second step.
        if (counterStep < nowStep) {
            validity = timeStep;
        } else {
            validity = (counterStep - lastSyncStep + 1) * timeStep;
        }
        return validity;
    }

    public static int getRefreshLimit() {
        return refreshLimit;
    }

    private static native int getOtp(long timeCounter, long ndr, byte[] key);

    public static long secondsSince(long since) {
        // Truncates the millisecond clock to whole seconds before subtracting.
        return System.currentTimeMillis() / 1000 - since;
    }

    public static long millisSince(long since) {
        // since is in seconds and is scaled to milliseconds before subtracting.
        return System.currentTimeMillis() - since * 1000;
    }

    /**
     * Subtracts an offset given in seconds from a time given in milliseconds.
     */
    public static long subtractSecondsMillis(long nowMillis, long serverOffsetSeconds) {
        return nowMillis - serverOffsetSeconds * 1000L;
    }

    /** Seconds elapsed since epoch offset (seconds); same basis as {@link #secondsSince}. */
    public static long unixSecondsSince(long epochOffsetSeconds) {
        return System.currentTimeMillis() / 1000 - epochOffsetSeconds;
    }

    public static void initFromDb(EkeyDb db) {
        OtpLib.db = db;
        // Restores the persisted state, so a counter moved by refresh carries over to later runs.
        timeCounter = OtpLib.db.getLastUpdateTime();
        lastSyncTime = OtpLib.db.getLastReportTime();
        lastCheckTime = OtpLib.db.getLastCheckTime();
        DataStructure.Configuration.OtpConfig otpConfig = OtpLib.db.getOtpConfig();
        // Without a stored config, refreshLimit keeps its previous value, 0 at start, and refresh
        // stays off.
        if (otpConfig != null) {
            refreshLimit = otpConfig.refreshLimit;
        }
    }

    public static boolean refresh(long serverTime) {
        // A limit of zero or less turns refresh off entirely.
        if (refreshLimit <= 0) {
            return false;
        }
        long currentTime = secondsSince(serverTime);
        // A counter at or behind the clock jumps to one step ahead of it, e.g. clock 1000 gives
        // 1030.
        if (timeCounter <= currentTime) {
            timeCounter = currentTime + timeStep;
            db.saveLastUpdateTime(timeCounter);
            lastSyncTime = currentTime;
            db.saveLastReportTime(currentTime);
            Logger.debug("refresh success 1");
            return true;
        } else if (timeCounter / timeStep - currentTime / timeStep < refreshLimit) {
            timeCounter = timeCounter + timeStep;
            db.saveLastUpdateTime(timeCounter);
            lastSyncTime = currentTime;
            db.saveLastReportTime(currentTime);
            Logger.debug("refresh success 2");
            return true;
        } else {
            Logger.debug("refresh fail");
            return false;
        }
    }

    public static void setRefreshLimit(int limit) {
        // Negative limits are ignored; zero turns refresh off.
        if (limit >= 0) {
            refreshLimit = limit;
        }
    }

    // Whether refresh() would move the counter now, without moving it.
    public static boolean canRefresh(long serverTime) {
        if (refreshLimit <= 0) {
            return false;
        }
        long currentTime = secondsSince(serverTime);
        return timeCounter <= currentTime || timeCounter / timeStep - currentTime / timeStep < refreshLimit;
    }
}
