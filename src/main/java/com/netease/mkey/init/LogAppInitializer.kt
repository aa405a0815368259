/*
 * Runs the app's startup hooks in a fixed order: storage and build info, logger levels, screen and
 * lifecycle helpers, crash reporting, the RxJava error handler, Glide and WebView. It then opens
 * the log database and wraps it in a LogDispatcher kept in logRepository. LogHub receives a
 * LogBridge and a TaskDispatcher that both read logRepository. Assigning it before
 * LogHub.initialize lets their first calls find a repository; while it is null, the calls do
 * nothing.
 */
package com.netease.mkey.init

import android.app.Application
import com.netease.mkey.AppLifecycleManager
import com.netease.mkey.BuildFlags
import com.netease.mkey.crash.CrashReporter
import com.netease.mkey.h5.webview.WebViewHelper
import com.netease.mkey.log.loghub.core.db.LogDatabase
import com.netease.mkey.log.loghub.core.db.LogExecutors
import com.netease.mkey.log.Logger
import com.netease.mkey.loghub.LogHub
import com.netease.mkey.log.api.TaskDispatcher
import com.netease.mkey.util.HttpClient2
import com.netease.mkey.log.client.LogUploadFactory
import com.netease.mkey.log.dispatch.LogDispatcher
import com.netease.mkey.pagelog.tracker.PageManager
import com.netease.mkey.log.sink.AppLogger
import com.netease.mkey.storage.AppDirectories
import com.netease.mkey.storage.ExternalStorage
import com.netease.mkey.storage.FileDirectories
import com.netease.mkey.storage.UdidProvider
import com.netease.mkey.util.ActivationManager
import io.reactivex.plugins.RxJavaPlugins
import app.channel.BuildInfo
import app.core.AppLogger as LogSettings
import app.screen.ScreenUtil

class LogAppInitializer(tag: String) : MkeyApp(tag) {

    override fun initHooks(app: Application) {
        AppDirectories.init(app, app.packageName)
        ExternalStorage.register(app)
        BuildInfo.initContext(app)
        // The predicate supplied here is isMainProcess, which returns ActivationManager's isAgreed
        // result for the app.
        UdidProvider.configure(app) { isMainProcess(app) }

        Logger.setup(
                ExternalStorage.LogDirectory.getLogDir(),
                if (BuildFlags.ENABLE_LOG) android.util.Log.DEBUG else android.util.Log.WARN
        )

        AppLogger.initCommon(FileDirectories.getDebugDir(), android.util.Log.DEBUG)
        LogSettings.logWithLevel(app, BuildFlags.ENABLE_LOG, BuildInfo.getBuildTag())

        ScreenUtil.init(app)

        AppLifecycleManager.getInstance().init(app)

        CrashReporter.initCrashHunter("release/5.5.3")
        RxJavaPlugins.setErrorHandler { throwable -> ignoreError(throwable) }

        // Any exception from Glide.get is only printed, so the remaining hooks still run.
        try {
            com.bumptech.glide.Glide.get(app)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        WebViewHelper.init(app)

        val db = LogDatabase(app, LogExecutors())
        // The database is opened before the dispatcher is created with it.
        db.open()
        logRepository = LogDispatcher(app, db, LogUploadFactory(HttpClient2()))

        // Each TaskDispatcher method hands the runnable to one of the LogDispatcher's executors:
        // single, work, pool or main thread. If logRepository is null, the runnable is dropped and
        // never runs.
        LogHub.initialize(LogBridge(app, this), object : TaskDispatcher {
            override fun runOnIo(runnable: Runnable?) {
                logRepository?.runOnSingleExecutor { runnable?.run() }
            }

            override fun runOnWorker(runnable: Runnable?) {
                logRepository?.runOnWorkExecutor { runnable?.run() }
            }

            override fun runOnBackground(runnable: Runnable?) {
                logRepository?.runOnPoolExecutor { runnable?.run() }
            }

            override fun runOnMain(runnable: Runnable?) {
                logRepository?.runOnMainThread { runnable?.run() }
            }
        })

        // A page listener is installed only while PageManager reports that it is not initialized.
        if (!PageManager.initialized) {
            PageManager.setListener(PageLogListener())
        }
    }

    /**
     * Stays null until initHooks assigns it. LogBridge reads it through getLogRepository on every
     * call.
     */
    private var logRepository: LogDispatcher? = null
    fun getLogRepository() = logRepository

    private fun isMainProcess(app: Application) = ActivationManager.getInstance().isAgreed(app)

    private fun ignoreError(e: Throwable) {
        // Errors routed to the global RxJava handler are dropped.
    }
}
