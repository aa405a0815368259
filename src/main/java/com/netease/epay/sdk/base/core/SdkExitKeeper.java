/*
 * Static holder of one exit callback: callExitSucc and callExitFailed forward to it, and the
 * two-argument failure passes null data. Until setExitCallback is called, or after it is set to
 * null, both calls do nothing and the result is dropped.
 */
package com.netease.epay.sdk.base.core;

/**
 * Keeps how the SDK is ended (set by SdkInit), so that base code can end a business without knowing
 * the SDK's exit.
 */
public class SdkExitKeeper {
    private static ExitCallback exitCallback;

    public interface ExitCallback {
        void exitSucc(String code, String msg);

        void exitFailed(String code, String msg, Object data);
    }

    public static void setExitCallback(ExitCallback callback) {
        exitCallback = callback;
    }

    public static void callExitSucc(String code, String msg) {
        if (exitCallback != null) {
            exitCallback.exitSucc(code, msg);
        }
    }

    public static void callExitFailed(String code, String msg) {
        callExitFailed(code, msg, null);
    }

    public static void callExitFailed(String code, String msg, Object data) {
        if (exitCallback != null) {
            exitCallback.exitFailed(code, msg, data);
        }
    }
}
