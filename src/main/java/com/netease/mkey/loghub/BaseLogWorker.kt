/*
 * Base class for the log hub workers. It holds the shared store and dispatcher and builds each
 * worker's log tag from its workerName.
 */
package com.netease.mkey.loghub

import com.netease.mkey.log.api.LogStore
import com.netease.mkey.log.api.TaskDispatcher

abstract class BaseLogWorker(
    val actionProxy: LogStore, val executorProxy: TaskDispatcher
) {

    abstract val workerName: String
    val logTag by lazy { "LogHub-$workerName" }
}
