/*
 * Caches device and user info in memory and back-fills it into logs that were saved without it.
 * setUserInfoMap loads the info on the main thread, then in the background rewrites every entry
 * stored with the `failed` status. Each rewrite merges in the user info, tags it delayed, wraps it
 * with LogProducer.formatLogContent and gives it the `uploaded` status, so the consumer selects
 * it. userInfoJson is volatile because it is written on the main thread and read from LogHub and
 * from background tasks.
 */
package com.netease.mkey.loghub

import android.text.TextUtils

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.mkey.log.Logger
import com.netease.mkey.log.api.LogStore
import com.netease.mkey.log.api.TaskDispatcher
import com.netease.mkey.log.model.LogEntry
import com.netease.mkey.core.DeviceInfo

class LogMiddleman(private val action: LogStore, executor: TaskDispatcher) : BaseLogWorker(
    action, executor
) {
    @Volatile
    private var userInfoJson: JsonObject? = null

    private fun resetUploadStatus() {
        // This runs on a background thread from start. The return values of both store calls are
        // not used.
        actionProxy.countLogs(LogEntry.StatusType.DEFAULT.pending, LogEntry.StatusType.DEFAULT.uploaded)
        actionProxy.countByStatus(3)
        Logger.debug(
            logTag,
            "Thread(" + Thread.currentThread().name + ") resetUploadStatusIfDeadAndClearLog",
            true
        )
    }

    fun getUserInfoJson(): JsonObject? {
        return userInfoJson
    }

    private fun appendUserInfo(rawContent: String): String {
        var content = rawContent
        // Empty content, or no cached user info, returns the content unchanged.
        if (TextUtils.isEmpty(content) || userInfoJson == null)
        {
            return content
        }
        try {
            // The content must parse to a JSON object, and every user info value must be a
            // primitive for getAsString. Otherwise the exception is printed and the original
            // content string is returned, because content is reassigned only after every step
            // succeeds.
            val contentObj = JsonParser().parse(content).getAsJsonObject()
            // User info keys overwrite same-named keys already in the log.
            for (key in userInfoJson!!.keySet()) {
                contentObj.addProperty(key, userInfoJson!!.get(key).getAsString())
            }
            contentObj.addProperty(
                "info_append_way",
                LogHub.LogMode.delayed
            )
            content = LogProducer.formatLogContent(contentObj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return content
    }

    private fun loadUserInfo() {
        try {
            // If building fails, userInfoJson keeps its previous value, and the background refresh
            // below is still queued.
            userInfoJson = DeviceInfo.buildInfo(action.context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Logger.debug(
            logTag,
            "Thread(" + Thread.currentThread().name + ") setUserInfoMap: " + userInfoJson,
            true
        )
        executorProxy.runOnBackground { refreshLocalLogSize() }
    }

    private fun updateTempEventLogs() {
        //如果 userInfo 获取不到，没有必要对临时日志进行二次处理
        if (userInfoJson == null) {
            Logger.debug(
                logTag,
                "Thread(" + Thread.currentThread().name + ") userInfoJsonObj is null,updateTempEventLogList skip",
                true
            )
            return
        }

        // The query passes -1 as the limit. A null result ends the update.
        val tempEventLogList = actionProxy.loadLogs(LogEntry.StatusType.DEFAULT.failed, -1)
            ?: return

        for (tempEventLog in tempEventLogList) {
            tempEventLog.content = appendUserInfo(tempEventLog.content)
            // Setting the `uploaded` status value makes the entry eligible for LogConsumer's
            // query.
            tempEventLog.level = LogEntry.StatusType.DEFAULT.uploaded
        }
        // All entries are saved in one call. This includes entries whose content could not be
        // rewritten; they still carry the new status.
        actionProxy.saveLogs(tempEventLogList)
    }

    private fun refreshLocalLogSize() {
        updateTempEventLogs()
        val localLogSize = actionProxy.countPending()
        Logger.debug(
            logTag,
            "Thread(" + Thread.currentThread().name + ") setUserInfoMap local_log_size: " + localLogSize + " , userInfoJsonObj: " + userInfoJson,
            true
        )
    }

    // Public methods
    fun start() {
        executorProxy.runOnBackground { resetUploadStatus() }
    }

    fun setUserInfoMap() {
        Logger.debug(
            logTag,
            "Thread(" + Thread.currentThread().name + ") setUserInfoMap() invoke!",
            true
        )
        // Loading happens on the main thread, and loadUserInfo then queues the log rewrite onto a
        // background thread.
        executorProxy.runOnMain { loadUserInfo() }
    }

    override val workerName: String
        get() = "middleman"
}
