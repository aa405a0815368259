/*
 * Singleton entry point that wires a middleman, a producer and a consumer over one LogStore and
 * TaskDispatcher. initialize must run first; until then sendLog and refreshUserInfo return at
 * once. sendLog takes the middleman's cached user info and hands it to the producer with the
 * session id. The producer's flush callback asks the consumer for an immediate upload, while the
 * consumer's timer covers periodic uploads.
 */
package com.netease.mkey.loghub

import android.util.Log

import com.google.gson.JsonParser
import com.netease.mkey.log.Logger
import com.netease.mkey.log.api.LogStore
import com.netease.mkey.log.api.TaskDispatcher
import com.netease.mkey.storage.UdidProvider
import com.netease.mkey.util.Md5Util

object LogHub {

    // Data members
    @Volatile
    private var sessionId: String? = null
    private val TAG = "LogHub-${LogHub::class.java.simpleName}"
    private var middleman: LogMiddleman? = null
    private var producer: LogProducer? = null
    private var consumer: LogConsumer? = null

    /**
     * These values are written into the "info_append_way" field. immediately is used when user
     * info was merged at save time; delayed is used when the middleman back-fills it later.
     */
    annotation class LogMode {
        companion object {
            val immediately = "immediately"
            val delayed = "delayed"
        }
    }


    @Volatile
    private var initialized = false

    /**
     * Passed to the producer as maxBatchSize: every 20 logs saved with user info trigger an
     * immediate upload.
     */
    private var saveToUploadCount = 20  //本地达到多少条日志进行上传
    private var uploadMaxCount = 50      //每次上传的最大条数
    /**
     * 1 * 60 * 1000 = 60000 ms between timer-driven uploads.
     */
    private var uploadTimeInterval = 1 * 60 * 1000L    //日志上传的时间间隔


    @Synchronized
    private fun getSessionId(): String{
        // generateSessionId and resetSessionId lock the same monitor, so a reset cannot clear the
        // id between generation and the !! read. The id is created lazily on the first log after
        // startup or after a reset.
        return sessionId ?: run {
            generateSessionId()
            sessionId!!
        }
    }


    @JvmStatic
    @Synchronized
    fun resetSessionId() {
        sessionId = null
    }


    private fun triggerConsumerUpload() {
        // Schedule immediate upload
        consumer!!.scheduleUpload()
    }
    @Synchronized
    private fun generateSessionId() {
        // The id is the MD5 hex of the device udid, a colon and the current millis, so every
        // regeneration yields a new id.
        sessionId = Md5Util.md5Hex(UdidProvider.getDeviceUdid() + ":" + System.currentTimeMillis())
        Logger.debug(TAG, "updateLogSid -> $sessionId", true)
    }

    /**
     * Initializes the log hub
     * @param logActionProxy LogStore implementation for db operations
     * @param taskDispatcher TaskDispatcher implementation for threading
     */
    fun initialize(logActionProxy: LogStore, taskDispatcher: TaskDispatcher?) {
        Log.i("LogHub-config", " saveToUploadCount: " + saveToUploadCount + " uploadMaxCount: " + uploadMaxCount + " uploadTimeInterval: " + uploadTimeInterval)
        initialized = true

        // Initialize middleman
        middleman = LogMiddleman(logActionProxy, taskDispatcher!!).also { it.start() }

        // Initialize producer
        producer = LogProducer(logActionProxy, taskDispatcher, saveToUploadCount)

        // Initialize consumer
        consumer = LogConsumer(logActionProxy, taskDispatcher, uploadMaxCount, uploadTimeInterval).also {
            // Uploads begin on the timer right after initialization.
            it.startUploadTimer()
        }
    }

    /**
     * Submits a log entry for storage and eventual upload
     * @param logData Map of string key-value pairs to log
     */
    fun sendLog(logData: Map<String, String>?) {
        if (!initialized) return
        try {
            // The cached object is reparsed into a new JsonObject before use. It is null when the
            // middleman has no user info yet, which sends the producer down its basic-save path.
            val userInfo = middleman!!.getUserInfoJson()?.let { json ->
                JsonParser().parse(json.toString()).asJsonObject
            }

            producer!!.enqueueLog(
                logData,
                userInfo,
                getSessionId(),
                Runnable { triggerConsumerUpload() }
            )
        } catch (e: Exception) {
            // Any exception here is logged and swallowed, so callers never see it.
            Logger.error(TAG, "sendLog 日志入库异常: " + Log.getStackTraceString(e), true)
        }
    }

    /**
     * Refreshes cached user info
     */
    fun refreshUserInfo() {
        if (!initialized) return
        // The reload itself runs on the main thread via the middleman.
        middleman!!.setUserInfoMap()
    }
}
