/*
 * Uploads stored log entries in batches, either on a fixed-rate timer or on request. Each run
 * loads up to maxUploadCount entries that have the `uploaded` status value. It passes their ids to
 * the store with the `pending` status and sends their contents through uploadLogs. On an HTTP 200
 * result the ids go to markUploaded. Any other result, or an error, passes the ids back with the
 * `uploaded` status, so a later run selects them again.
 */
package com.netease.mkey.loghub

import android.util.Log

import com.netease.mkey.log.Logger
import com.netease.mkey.log.api.LogStore
import com.netease.mkey.log.api.TaskDispatcher
import com.netease.mkey.log.client.LogUploader
import com.netease.mkey.log.model.LogEntry

import java.net.HttpURLConnection
import java.util.Timer
import java.util.TimerTask

class LogConsumer(
    action: LogStore,
    executor: TaskDispatcher,
    private val maxUploadCount: Int,
    private val uploadIntervalMillis: Long
) :
    BaseLogWorker(action, executor) {
    /**
     * Both fields are assigned only by startUploadTimer.
     */
    private var uploadTask: TimerTask? = null
    private var uploadTimer: Timer? = null

    private fun uploadPendingLogs() {
        val pendingLogs = queryLogsToUpload()
        // A null or empty query ends the run before any store update or network call.
        if (pendingLogs.isNullOrEmpty()) return
        Logger.debug(
            logTag,
            "Thread(" + Thread.currentThread().name + ") findAndUploadLog 准备上传: " + pendingLogs.map { it.content },
            true
        )
        // This runs before the asynchronous upload starts, so the batch is handed to the store
        // with the `pending` status while the request is in flight. The callbacks below hand it
        // back with the `uploaded` status if the upload fails.
        markLogsPending(pendingLogs)
        // The chain uses subscribeOn(io) and no observeOn, so the callbacks run on the thread
        // where the source emits.
        actionProxy.uploadLogs(pendingLogs.map { it.content })
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.subscribeWith(object : io.reactivex.observers.DisposableObserver<Any>() {
                override fun onComplete() {}

                override fun onNext(result: Any) {
                    // Success needs both a LogUploader result and a responseCode of 200. A
                    // LogUploader carrying 500, or a result of any other type, takes the else
                    // branch.
                    val responseCode = (result as? LogUploader)?.responseCode
                    if (result is LogUploader && responseCode == HttpURLConnection.HTTP_OK) {
                        deleteLogs(pendingLogs)
                        Logger.debug(
                            logTag,
                            "Thread(" + Thread.currentThread().name + ") 上传成功，删除数据库日志!\nLogs: " + pendingLogs.map { item -> item.content },
                            true
                        )
                    } else {
                        Logger.debug(
                            logTag,
                            "Thread(" + Thread.currentThread().name + ") 上传失败，重置状态!\nGet: " + if (responseCode != null) "code: $responseCode" else result,
                            true
                        )
                        markLogsReady(pendingLogs)
                    }
                }

                // An error resets the batch the same way a non-200 response does.
                override fun onError(e: Throwable) {
                    Logger.debug(
                        logTag,
                        "Thread(" + Thread.currentThread().name + ") 上传失败，重置状态!\nThrowable: " + Log.getStackTraceString(e),
                        true
                    )
                    markLogsReady(pendingLogs)
                }
            })
    }

    private fun queryLogsToUpload(): MutableList<LogEntry>? {
        // The query selects by the `uploaded` status value and is capped at maxUploadCount, which
        // LogHub sets to 50.
        return actionProxy.loadLogs(LogEntry.StatusType.DEFAULT.uploaded, maxUploadCount)
    }

    private fun deleteLogs(logs: List<LogEntry>?): Int? {
        // Returns null only when logs is null. Otherwise the ids are forwarded to the store's
        // markUploaded.
        return logs?.map { it.id }?.let { logIds ->
            actionProxy.markUploaded(logIds)
        }
    }

    private fun markLogsReady(logs: List<LogEntry>?): Int? {
        // A null list is turned into an empty id list, so the store is still called.
        return actionProxy.deleteLogs(
            LogEntry.StatusType.DEFAULT.uploaded, (logs?.mapTo(
                ArrayList(logs.size)
            ) { it.id } ?: ArrayList())
        )
    }

    private fun markLogsPending(logs: List<LogEntry>?): Int? {
        return actionProxy.deleteLogs(
            LogEntry.StatusType.DEFAULT.pending, (logs?.mapTo(
                ArrayList(logs.size)
            ) { it.id } ?: ArrayList())
        )
    }

    fun scheduleUpload() {
        // The run is moved onto the IO dispatcher, so store and network work do not run on the
        // Timer thread.
        executorProxy.runOnIo { uploadPendingLogs() }
    }

    fun startUploadTimer() {
        uploadTask = object : TimerTask() {
            override fun run() {
                scheduleUpload()
            }
        }
        uploadTimer = Timer()
        // The first run happens after one full interval and then repeats every interval. With
        // LogHub's 60000 ms, runs occur at 60 s, 120 s and so on.
        uploadTimer?.scheduleAtFixedRate(uploadTask, uploadIntervalMillis, uploadIntervalMillis)
    }

    override val workerName: String
        get() = "consumer"
}
