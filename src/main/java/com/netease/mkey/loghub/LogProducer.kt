/*
 * Turns a string map into a stored log entry. enqueueLog drops null or empty maps, posts to the
 * main thread and then to a worker thread. Without user info, the raw JSON is saved with the
 * `failed` status for the middleman to back-fill. With user info, the merged JSON is wrapped by
 * formatLogContent, saved with the `uploaded` status and counted, and each maxBatchSize saves run
 * the flush callback. formatLogContent is also used by LogMiddleman.
 */
package com.netease.mkey.loghub

import android.text.TextUtils

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.mkey.log.Logger
import com.netease.mkey.log.api.LogStore
import com.netease.mkey.log.api.TaskDispatcher
import com.netease.mkey.log.model.LogEntry

import java.util.concurrent.atomic.AtomicInteger

class LogProducer(
    action: LogStore,
    executor: TaskDispatcher,
    private val maxBatchSize: Int
) : BaseLogWorker(action, executor) {
    /**
     * Counts saves with user info since the last flush. The basic-save path never changes it.
     */
    private val pendingCount = AtomicInteger(0)

    private fun saveBasicLog(logData: Map<String, String>?, sessionId: String) {
        try {
            val logJson = JsonObject()
            for (key in logData!!.keys) {
                // A null map value becomes JsonNull through addProperty.
                logJson.addProperty(key, logData[key])
            }

            // Add metadata
            logJson.addProperty("msg_key", System.currentTimeMillis().toString())
            logJson.addProperty("log_sid", sessionId)
            logJson.addProperty("platform", "Android")

            val content = logJson.toString()
            // Saved without formatLogContent wrapping. This path is not counted, so it never
            // triggers a flush.
            actionProxy.saveSetting(content, LogEntry.StatusType.DEFAULT.failed)
            Logger.debug(
                logTag,
                "Thread(" + Thread.currentThread().name + ") saveLog contentObj 日志入库（不含公共字段）: " + logJson,
                true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveLogWithUserInfo(
        userInfo: JsonObject,
        logData: Map<String, String>?,
        sessionId: String,
        flushCallback: Runnable
    ) {
        try {
            // Clone user info without modifying original
            val logJson = JsonParser().parse(userInfo.toString()).asJsonObject

            // Merge log data
            for (key in logData!!.keys) {
                // Log data overwrites same-named user info keys.
                logJson.addProperty(key, logData[key])
            }

            // Add metadata
            logJson.addProperty("msg_key", System.currentTimeMillis().toString())
            logJson.addProperty("info_append_way", LogHub.LogMode.immediately)
            logJson.addProperty("log_sid", sessionId)
            logJson.addProperty("platform", "Android")

            // Save formatted log
            val content = formatLogContent(logJson)
            actionProxy.saveSetting(content, LogEntry.StatusType.DEFAULT.uploaded)
            Logger.debug(
                logTag,
                "Thread(" + Thread.currentThread().name + ") saveLog contentObj 日志入库: " + logJson,
                true
            )

            // Update count and trigger flush
            countAndFlush(flushCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun countAndFlush(flushCallback: Runnable) {
        pendingCount.getAndAdd(1)
        // With maxBatchSize 20, the 20th counted save reads 20, resets the count to 0 and runs the
        // callback, which is LogHub's consumer upload.
        if (pendingCount.get() >= maxBatchSize) {
            pendingCount.set(0)
            flushCallback.run()
        }
    }

    private fun dispatchSave(
        logData: Map<String, String>?, userInfo: JsonObject?,
        sessionId: String,
        flushCallback: Runnable
    ) {
        if (userInfo == null) {
            // flushCallback is unused on this path.
            executorProxy.runOnWorker { saveBasicLog(logData, sessionId) }
        } else {
            executorProxy.runOnWorker(
                Runnable {
                    saveLogWithUserInfo(
                        userInfo,
                        logData,
                        sessionId,
                        flushCallback
                    )
                }
            )
        }
    }

    // Public methods
    fun enqueueLog(
        logData: Map<String, String>?, userInfo: JsonObject?,
        sessionId: String, flushCallback: Runnable
    ) {
        // Null or empty data is dropped before any thread hop.
        if (logData==null||logData.isEmpty()) return
        executorProxy.runOnMain { dispatchSave(logData, userInfo, sessionId, flushCallback) }
    }

    override val workerName: String
        get() = "Producer"

    companion object {
        fun formatLogContent(contentObj: JsonObject): String {
            // The result keeps the whole log as a string under "content" and copies selected
            // fields to the top level. For example, {"urs":"","x":"1"} becomes
            // {"content":"{\"urs\":\"\",\"x\":\"1\"}","urs":"-"}.
            val formattedJson = JsonObject()
            try {
                formattedJson.addProperty("content", contentObj.toString())
                // A listed key whose value is an empty string is written as "-", and absent keys
                // are left out. A JsonNull or non-primitive value makes asString throw, so the
                // later fields are skipped.
                if (contentObj.has("urs")) {
                    formattedJson.addProperty(
                        "urs",
                        if (TextUtils.isEmpty(contentObj["urs"].asString)) "-" else contentObj["urs"].asString
                    )
                }
                if (contentObj.has("system")) {
                    formattedJson.addProperty(
                        "system",
                        if (TextUtils.isEmpty(contentObj["system"].asString)) "-" else contentObj["system"].asString
                    )
                }
                if (contentObj.has("app_ver")) {
                    formattedJson.addProperty(
                        "app_ver",
                        if (TextUtils.isEmpty(contentObj["app_ver"].asString)) "-" else contentObj["app_ver"].asString
                    )
                }
                if (contentObj.has("f")) {
                    formattedJson.addProperty(
                        "f",
                        if (TextUtils.isEmpty(contentObj["f"].asString)) "-" else contentObj["f"].asString
                    )
                }
                if (contentObj.has("phone")) {
                    formattedJson.addProperty(
                        "phone",
                        if (TextUtils.isEmpty(contentObj["phone"].asString)) "-" else contentObj["phone"].asString
                    )
                }
                if (contentObj.has("sn")) {
                    formattedJson.addProperty(
                        "sn",
                        if (TextUtils.isEmpty(contentObj["sn"].asString)) "-" else contentObj["sn"].asString
                    )
                }

                if (contentObj.has("platform")) {
                    formattedJson.addProperty(
                        "platform",
                        if (TextUtils.isEmpty(contentObj["platform"].asString)) "-" else contentObj["platform"].asString
                    )
                }

                if (contentObj.has("deviceid")) {
                    formattedJson.addProperty(
                        "deviceid",
                        if (TextUtils.isEmpty(contentObj["deviceid"]
                                .asString)
                        ) "-" else contentObj["deviceid"].asString
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // "content" is added first, so it is present even when a later field throws.
            return formattedJson.toString()
        }
    }
}
