/*
 * A shared bounded thread pool that MkeyApp.getExecutor returns to the app.
 */
package com.netease.mkey.init;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();
    /**
     * With 8 CPUs this gives 9 core threads and 17 at most. With 2 CPUs the floor of 5 gives 5 and
     * 9.
     */
    private static final int CORE_POOL_SIZE = Math.max(CPU_COUNT + 1, 5);
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2 - 1;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Names threads "AsyncTask #1", "AsyncTask #2" and so on, one counter for the whole
            // pool.
            return new Thread(runnable, "AsyncTask #" + count.getAndIncrement());
        }
    };
    /**
     * Extra threads beyond the core count start only when these 128 slots are full. A task that
     * arrives when the queue is full and all threads are busy is rejected by the executor's
     * default policy, which throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> POOL_QUEUE = new LinkedBlockingQueue<>(
            128);
    /**
     * Threads above the core count exit after 1 second idle. Core threads stay alive.
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(Math.max(
            CORE_POOL_SIZE, 5), MAX_POOL_SIZE, 1L, TimeUnit.SECONDS,
            POOL_QUEUE, THREAD_FACTORY);

}
