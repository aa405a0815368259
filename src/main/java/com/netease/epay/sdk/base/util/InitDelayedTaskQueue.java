/*
 * Collects Runnables and later runs each one exactly once, in the order added, from the single
 * shared instance.
 */
package com.netease.epay.sdk.base.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Work held back until the SDK's remote config arrived (RegisterActivity runs the batch then).
 */
public class InitDelayedTaskQueue {
    private static final InitDelayedTaskQueue INSTANCE = new InitDelayedTaskQueue();
    private final List<Runnable> tasks = new ArrayList<>();

    public static InitDelayedTaskQueue get() {
        return INSTANCE;
    }

    public synchronized void addTask(Runnable task) {
        tasks.add(task);
    }

    public void executeBatch() {
        List<Runnable> batch;
        synchronized (this) {
            // The list is copied and emptied under the lock and then run outside it. A task may
            // therefore call addTask without deadlock, and a task added that way waits for the
            // next batch.
            batch = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : batch) {
            try {
                task.run();
            } catch (Throwable t) {
                // A failing task is logged and the remaining tasks still run.
                ExceptionUtil.handleException(t, "EP0180");
            }
        }
    }
}
