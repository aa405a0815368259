/*
 * Process-wide thread pool shared by the network-monitor tasks, created lazily under the
 * synchronized getInstance. Submission failures are logged rather than thrown, so submit callers
 * must handle a null future.
 */
package com.netease.epay.sdk.base.monitor.impl;

import com.netease.epay.sdk.base.util.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MonitorExecutor {
    private static MonitorExecutor instance;
    private final ThreadPoolExecutor executor;
    
    private MonitorExecutor() {
        // With this bounded queue, threads beyond the 2 core ones start only once 100 tasks are
        // queued, and tasks are rejected once 8 threads are busy and the queue is full.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(100);
        executor = new ThreadPoolExecutor(
                2, 8, 60L, TimeUnit.SECONDS,
                queue,
                new ThreadFactory() {
                    private int count = 0;
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "MonitorExecutor-" + (++count));
                        // Daemon threads do not keep the process alive.
                        t.setDaemon(true);
                        return t;
                    }
                }
        );
    }
    
    public static synchronized MonitorExecutor getInstance() {
        if (instance == null) {
            instance = new MonitorExecutor();
        }
        return instance;
    }
    
    public void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (Exception e) {
            LogUtil.e("NetMon", e,"MonitorExecutor.execute error");
        }
    }
    
    public void shutdown() {
        try {
            // Interrupts running tasks and drops queued ones; the singleton stays in place, so
            // later execute or submit calls are rejected and only logged.
            executor.shutdownNow();
        } catch (Exception e) {
            LogUtil.e("NetMon", e,"MonitorExecutor.shutdown error");
        }
    }
    
    public <T> Future<T> submit(Callable<T> task) {
        try {
            return executor.submit(task);
        } catch (Exception e) {
            LogUtil.e("NetMon", e,"MonitorExecutor.submit error");
            // Null means the pool rejected the task.
            return null;
        }
    }
}
