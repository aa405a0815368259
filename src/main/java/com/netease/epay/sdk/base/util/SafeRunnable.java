/*
 * Wraps another task so that whatever it throws is caught and reported.
 */
package com.netease.epay.sdk.base.util;

/**
 * Runs a task on the UI thread so that a failure is reported instead of ending the app.
 */
public class SafeRunnable implements Runnable {
    private final Runnable runnable;

    public SafeRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // Catches Throwable, errors included, and reports it with a code; a null task does
        // nothing.
        try {
            if (runnable != null) {
                runnable.run();
            }
        } catch (Throwable t) {
            ExceptionUtil.handleException(t, "EP0181");
        }
    }
}
