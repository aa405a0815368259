/*
 * Shares one process-wide single-thread executor, so tasks passed to execute run in the order they
 * were submitted, on one background thread at a time.
 */
package com.netease.epay.sdk.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work, one task at a time.
 */
public class BackgroundDispatcher {
    private static final BackgroundDispatcher INSTANCE = new BackgroundDispatcher();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "epaysdk-background");
        // As a daemon this thread never keeps the process from exiting. If a task throws, that
        // thread ends and the executor makes a new one for later tasks.
        thread.setDaemon(true);
        return thread;
    });

    public static BackgroundDispatcher getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
