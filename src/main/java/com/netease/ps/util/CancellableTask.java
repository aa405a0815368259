/*
 * Gives a background task a no-argument cancel. Because it passes true, the cancel also interrupts
 * the worker thread if it is running.
 */
package com.netease.ps.util;

import android.os.AsyncTask;

/**
 * Written from its callers (no copy stands in the tree): a screen's background request, which the
 * screen calls off when it leaves the foreground; a task called off delivers no result.
 */
public abstract class CancellableTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public void cancel() {
        cancel(true);
    }
}
