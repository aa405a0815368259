/*
 * Provides an Executor that forwards every command to one single-thread ExecutorService, so Room
 * queries run one at a time in submission order.
 */
package com.netease.mkey.log.loghub.core.db

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LogExecutors() : ExecutorProvider {
    /**
     * The lambda re-checks the service on every command instead of capturing it once.
     */
    private val executor: Executor = Executor { command -> dispatchToSingle(command) }

    private var singleExecutor: ExecutorService? = Executors.newSingleThreadExecutor()
    private var poolExecutor: ExecutorService? = Executors.newFixedThreadPool(3)


    override fun getExecutor(): Executor {
        return executor
    }

    // Commands are dropped once the single executor has been shut down.
    private fun dispatchToSingle(command: Runnable) {
        // Calling execute on a shut-down ExecutorService would throw RejectedExecutionException,
        // so the check returns first.
        if (this.singleExecutor != null && this.singleExecutor!!.isShutdown) {
            return
        }
        singleExecutor?.execute(command)
    }

    /**
     * Posts each command to the main looper, so it runs later on the UI thread, even when called
     * from there.
     */
    private class MainThreadExecutor: Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    init {
        MainThreadExecutor()
        io.reactivex.schedulers.Schedulers.from(singleExecutor!!)
        io.reactivex.schedulers.Schedulers.from(poolExecutor!!)
    }
}
