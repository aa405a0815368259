/*
 * Supplies the Executor that RoomDatabaseHost gives Room for queries and for its create callback.
 */
package com.netease.mkey.log.loghub.core.db

import java.util.concurrent.Executor

interface ExecutorProvider {
    fun getExecutor(): Executor
}
