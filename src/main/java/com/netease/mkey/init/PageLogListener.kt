/*
 * Receives page events from PageManager. Ignored pages are written to the debug log. Entered pages
 * have their on-screen time measured, are reported through PageLogger when that time reaches 100
 * ms, and are always written to the debug log with the collected parameters.
 */
package com.netease.mkey.init

import android.text.TextUtils
import com.netease.mkey.R
import com.netease.mkey.log.Logger
import com.netease.mkey.pagelog.PageLogger
import com.netease.mkey.pagelog.event.PageEventType
import com.netease.mkey.pagelog.tracker.PageItem
import com.netease.mkey.pagelog.tracker.PageListener

class PageLogListener : PageListener {
    override fun onIgnoredPage(pageInfo: PageItem) {
        val typeString = AppBase.getContext().getString(R.string.filtered_pages)
        // The label is built as "sourceType(className) ": a sourceType of "activity" with
        // className "Main" gives "activity(Main) ".
        val type = pageInfo.sourceType + "("
        val simpleName = pageInfo.className + ") "
        Logger.debug("pageManager", typeString + type + simpleName, true)
    }

    override fun onPageEntered(pageInfo: PageItem) {
        try {
            val builder = PageLogger.ParamBuilder()
            /**********************页面信息上报*********************************/
            val start = pageInfo.recordedTime
            val end = pageInfo.enterTime
            // timeSpent is enterTime minus recordedTime. For 1000 and 1080 it is 80, which falls
            // below 100, so the page is not reported.
            val timeSpent = end - start

            // Pages shown for less than 100 ms are only logged locally, not reported.
            val report = timeSpent >= 100

            val pageKey = pageInfo.pageKey
            val key = pageKey.key

            val pageParam: String? = pageKey.toJsonString()
            // An empty JSON object "{}" is replaced by "-9999". Any other value, including null,
            // is kept as it is.
            val param: String? = if (TextUtils.equals("{}", pageParam)) "-9999" else pageParam
            builder.addParam("page_on_time", (end - start).toString())
            builder.addParam("page_key", key)
            builder.addParam("page_param", param)

            // The refer_page_key parameter is added only when a previous page exists.
            val referer = pageInfo.previousPage
            if (referer != null) {
                val referPageKey = referer.pageKey
                val referKey = referPageKey.key
                val referPageParam = referPageKey.toJsonString()
                builder.addParam("refer_page_key", referKey)
            }

            if (report) {
                PageLogger.logEventWithParams(PageEventType.PAGE_VIEW, builder.params)
            }

            /************************日志调试******************************/
            val stringBuilder = StringBuilder()
            stringBuilder.append(AppBase.getContext().getString(R.string.defined_pages))
            if (!report) {
                stringBuilder.append("[消费时长小于 100 ms，不上报] ")
            }

            val sourceType = pageInfo.sourceType + "("
            val simpleName = pageInfo.className + ") "
            // The !! throws if params is null. The catch below absorbs that.
            stringBuilder.append(sourceType).append(simpleName).append(builder.params!!.toString())
            Logger.debug("pageManager", stringBuilder.toString(), true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
