/*
 * Decides whether a server-supplied privacy-policy notice applies and, if so, shows it as a
 * non-cancelable dialog with a clickable policy link. checkPrivacyUpdate waits briefly and fetches
 * and parses the notice off the main thread. handleConfig then runs on the main thread and either
 * shows the dialog or does nothing. The decision compares the notice's second-based times with the
 * clock and with a stored millisecond timestamp that showDialog overwrites on every show, so a
 * notice already seen stays hidden unless forced. currentDialog holds the latest dialog and is
 * read by the link span, handleConfig and isDialogShowing.
 */
package com.netease.mkey.widget

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.netease.mkey.activity.WebViewActivity
import com.netease.mkey.core.DataStructure
import com.netease.mkey.core.ServerApi
import com.netease.mkey.init.AppHolder
import com.netease.mkey.util.JsonUtil
import com.netease.mkey.util.PreferenceStore
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object ToolbarHelper {
    /**
     * Only the latest dialog is kept; the link click and handleConfig dismiss through this
     * reference.
     */
    private var currentDialog: CommonDialog? = null

    private class PrivacyLinkSpan(private val activity: Activity,
                                  private val title: String,
                                  private val config: DataStructure.UpdateNotice) : PlainLinkSpan() {
        /**
         * Opens the url (an empty string when it is null), then dismisses whichever dialog is
         * current at click time.
         */
        override fun onClick(widget: View) {
            val url = config.url
            WebViewActivity.launchWithOptions(activity, title, url ?: "", false, false, false)
            getCurrentDialog()?.dismiss()
        }
    }

    private abstract class PlainLinkSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#5778A1")
            ds.isUnderlineText = false
        }
    }

    /**
     * Blocks the calling thread on the fetch. A null parse result yields a default UpdateNotice,
     * and any thrown exception reaches logError through the Rx chain.
     */
    private fun loadPrivacyConfig(activity: Activity, it: Boolean): DataStructure.UpdateNotice {
        val mApp = AppHolder.getApp()
        val serverApi = ServerApi(activity, mApp.database.serverTimeOffset)
        val json = serverApi.fetchServerUrl()
        val config = JsonUtil.fromJsonClass(json, DataStructure.UpdateNotice::class.java)
        return config ?: DataStructure.UpdateNotice()
    }

    /**
     * force skips every check, isAndroidEnabled included; a visible dialog is dismissed before the
     * new one replaces it in currentDialog.
     */
    private fun handleConfig(force: Boolean, activity: Activity, config: DataStructure.UpdateNotice) {
        if (force || shouldShowPrivacyUpdate(activity, config)) {
            if (isDialogShowing()) {
                currentDialog?.dismiss()
            }
            showDialog(activity, config)
        }
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    private fun getInstalledPackageInfo(context: Context): PackageInfo? {
        var packageInfo: PackageInfo? = null
        try {
            val pm = context.packageManager
            packageInfo = pm.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return packageInfo
    }

    /**
     * Prefers the time saved by saveUpdateTime. When none is stored (0) it falls back to the
     * package's first-install time, or to 0 if package info is missing.
     */
    private fun getFirstInstallTime(context: Context): Long {
        var installTime = 0L
        try {
            val preferenceStore = PreferenceStore(context.applicationContext)
            installTime = preferenceStore.getLong("privacy_update_time", 0L)
            if (installTime != 0L) {
                return installTime
            }
            val packageInfo = getInstalledPackageInfo(context)
            if (packageInfo != null) {
                installTime = packageInfo.firstInstallTime
            }
            return installTime
        } catch (e: Exception) {
            e.printStackTrace()
            val packageInfo = getInstalledPackageInfo(context)
            if (packageInfo != null) {
                installTime = packageInfo.firstInstallTime
            }
            return installTime
        }
    }

    fun saveUpdateTime(context: Context, updateTime: Long?) {
        updateTime?.let {
            val preferenceStore = PreferenceStore(context.applicationContext)
            preferenceStore.putLong2("privacy_update_time", it)
        }
    }

    private fun shouldShowPrivacyUpdate(context: Context, config: DataStructure.UpdateNotice): Boolean {
        if (!config.isAndroidEnabled) {
            return false
        }
        try {
            val currentTime = System.currentTimeMillis()
            // Notice times are seconds scaled to milliseconds. Example: updateTime 1,700,000,000 s
            // is 1,700,000,000,000 ms, and a dialog last shown at 1,710,000,000,000 ms fails the
            // last test. The notice then stays hidden until a later updateTime arrives.
            return currentTime >= 1000L * config.startTime &&
                    currentTime <= 1000L * config.endTime &&
                    1000L * config.updateTime <= currentTime &&
                    getFirstInstallTime(context) <= 1000L * config.updateTime
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun showDialog(activity: Activity, config: DataStructure.UpdateNotice) {
        val content = config.content ?: ""
        val urlContent = config.urlContent ?: "最新版隐私协议"
        val spannableString = SpannableString("$content《$urlContent》")
        // The span covers the link text plus both brackets: content of 10 chars and a link of 6
        // give indices 10 to 18.
        spannableString.setSpan(
            PrivacyLinkSpan(activity, urlContent, config),
            content.length,
            content.length + urlContent.length + 2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val title = config.title ?: "用户隐私协议"
        val cancelButtonText = config.cancelButtonText ?: "稍后再看"
        val confirmButtonText = config.confirmButtonText ?: "确认并同意"
        currentDialog = CommonDialog.newInstanceWithSpannable(
                title,
                spannableString,
                cancelButtonText,
                confirmButtonText
        )
        currentDialog?.isCancelable = false
        currentDialog?.show(activity.fragmentManager, "UpdatePrivacyDialog")
        // Overwrites the stored time, so later checks pass only for notices whose updateTime is at
        // or after this moment.
        saveUpdateTime(activity, System.currentTimeMillis())
    }

    /**
     * Set by show before the fetch starts, so isPending turns false even if the fetch fails; kept
     * in memory only.
     */
    private var checked = false

    fun getCurrentDialog() = currentDialog

    /**
     * True until the privacy-update notice has been looked up once in this run.
     */
    fun isPending() = !checked

    /**
     * Looks the privacy-update notice up and shows it (see checkPrivacyUpdate); after this the
     * notice is no longer pending.
     */
    fun show(activity: Activity, force: Boolean): Disposable {
        checked = true
        return checkPrivacyUpdate(activity, force)
    }

    fun isDialogShowing() = currentDialog?.showsDialog == true

    /**
     * Disposing the returned subscription before it finishes stops handleConfig from running with
     * this activity.
     */
    fun checkPrivacyUpdate(activity: Activity, force: Boolean): Disposable {
        val delay = if (force) 100L else 1000L
        // delay emits on RxJava's computation scheduler, so the fetch runs there; observeOn brings
        // handleConfig back to the main thread to show the dialog.
        val disposable = Observable.just(true)
            .delay(delay, TimeUnit.MILLISECONDS)
            .map { b: Boolean -> loadPrivacyConfig(activity, b) }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ config: DataStructure.UpdateNotice -> handleConfig(force, activity, config) },
            { e: Throwable -> logError(e) }
        )
        return disposable
    }
}
