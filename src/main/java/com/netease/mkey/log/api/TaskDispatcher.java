/*
 * Names four places to run a Runnable; implementations choose the threads, and callers pick one by
 * the kind of work.
 */
package com.netease.mkey.log.api;

/**
 * Written from its callers (LogHub's workers, init/LogAppInitializer): where the hub's work runs.
 */
public interface TaskDispatcher {
    void runOnIo(Runnable runnable);

    void runOnWorker(Runnable runnable);

    void runOnBackground(Runnable runnable);

    void runOnMain(Runnable runnable);
}
