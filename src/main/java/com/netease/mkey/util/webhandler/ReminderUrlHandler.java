/*
 * Lets web pages that pass the event-alarm API config schedule and cancel local reminder alarms.
 * handleUrl checks the current page, then routes "/set" to handleSet and "/cancel" to
 * handleCancel. handleSet validates the time and text and shows a confirmation dialog.
 * SetConfirmListener or SetCancelListener then stores or skips the alarm and posts the JavaScript
 * callback a second later. The busy flag keeps only one "/set" flow open at a time and is cleared
 * by whichever path ends it. Alarms are kept in the app database and mirrored to EventAlarmService
 * through ServiceStarter.
 */
package com.netease.mkey.util.webhandler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.webkit.WebView;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.Logger;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.service.EventAlarmService;
import com.netease.mkey.util.ServiceStarter;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.MessageDialog;

import app.image2.MiscUtils;

import androidx.fragment.app.FragmentActivity;

/*
 * Handles "/set" and "/cancel" reminder requests from web pages and reports
 * the outcome to a JavaScript callback.
 */

public class ReminderUrlHandler extends DataStructure.BaseValidator {
    /**
     * Application context taken from the host activity. It is used for the service starts made
     * here and by SetConfirmListener.
     */
    Context context;

    /**
     * Main-looper handler that the listener classes use for their one-second delayed callbacks.
     */
    Handler handler;

    /**
     * Set when a "/set" request enters handleSet. It is cleared on a validation failure or by the
     * confirm or cancel runnable. While it is true, further "/set" requests return true without
     * any callback.
     */
    boolean busy = false;

    /**
     * Built on the host activity rather than the application context, because a dialog needs an
     * activity window.
     */
    private MessageDialog dialogHelper;

    public ReminderUrlHandler(FragmentActivity hostActivity) {
        this.context = hostActivity.getApplicationContext();
        dialogHelper = new MessageDialog(hostActivity);
        this.handler = new Handler(context.getMainLooper());
    }

    private void handleCancel(WebView webView, Uri uri) {
        String callback;
        String eventId;

        try {
            callback = uri.getQueryParameter("callback");
            eventId = uri.getQueryParameter("");
        } catch (UnsupportedOperationException ex) {
            return;
        }

        // A missing or invalid callback name ends the request silently, since there is nowhere to
        // report the error.
        if (callback == null || !isValidIdentifier(callback))
            return;

        String errorMessage = null;

        if (eventId == null || eventId.equals(""))
            errorMessage = "提醒ID不能为空";
        else if (!isValidId(eventId))
            errorMessage = "";

        if (errorMessage != null) {
            runJsCallback(webView, callback, errorMessage);
            return;
        }

        // delete event from db, and service
        DataStructure.EventAlarmRecord record = AppHolder.getApp().getDatabase().getAlarmByEventId(eventId);

        // The record is fetched before deletion so its groupId is still available for the remove
        // intent. For an unknown id the record is null and no service call is made, yet the page
        // is still told it succeeded.
        AppHolder.getApp().getDatabase().deleteAlarm(eventId);

        if (record != null)
            ServiceStarter.startService(context,
                    EventAlarmService.createRemoveIntent(context, record.groupId));

        runJsCallback(webView, callback, null);
    }

    /**
     * Calls callback(null) on success or callback("message") on failure. A null or empty callback
     * name produces no call.
     */
    private void runJsCallback(WebView webView, String callback, String error) {
        if (callback == null || callback.equals(""))
            return;

        webView.loadUrl("javascript:" + callback +
                "(" + (error == null ? "null" : CommonUtils.quoteJsonString(error)) + ")");
    }

    private boolean isValidId(String key) {
        return key.matches("");
    }

    private String sanitize(String text) {
        if (text == null)
            return null;

        text = text.replaceAll("", "").trim();

        return text;
    }


    /**
     * Event id is "web:", then the alarm time in milliseconds, then ":" and the hex form of 16
     * random bytes. For example, time 5000 gives "web:5000:" followed by the hex digits. The
     * random part keeps ids distinct for identical times.
     */
    final String generateKey(long time) {
        return "web:" + time + ":" + CommonUtils.bytesToHex(CommonUtils.randomBytes(16));
    }

    private boolean handleSet(final WebView webView, Uri uri) {
        final String callback;
        final String rawText;
        String timeString;


        try {
            callback = uri.getQueryParameter("callback");
            rawText = uri.getQueryParameter("text");
            timeString = uri.getQueryParameter("time");
        } catch (UnsupportedOperationException ex) {
            return false;
        }

        if (callback == null || !isValidIdentifier(callback))
            return false;

        // An early error reports time 0, so the page receives 0 seconds in its callback.
        if (timeString == null || timeString.equals("")) {
            notifyError(webView, callback, "缺少时间参数", rawText, 0);
            return false;
        }

        final long time;
        try {
            // The parameter is in Unix seconds and is converted to milliseconds; "1500" becomes
            // 1500000. Values above Long.MAX_VALUE / 1000 wrap around in this multiplication
            // before the range checks below run.
            time = Long.parseLong(timeString) * 1000;
        } catch (NumberFormatException e) {
            Logger.logException(e);
            notifyError(webView, callback, "设置的时间格式错误", rawText, 0);
            return false;
        }

        String errorMessage = null;
        long now = System.currentTimeMillis();
        final String text = sanitize(rawText);

        // Checks run in order and the first failure wins. They reject a past time, a time more
        // than 730 days ahead (730*24*3600*1000L = 63,072,000,000 ms), missing text, text over 200
        // or under 3 characters, and a "web" alarm already stored with the same sanitized text and
        // time.
        if (time < now)
            errorMessage = "";
        else if (time > now + 730 * 24 * 3600 * 1000L)
            errorMessage = "不能设置超过2年的时间";
        else if (text == null)
            errorMessage = "";
        else if (text.length() > 200)
            errorMessage = "提示文本不能长于200字符";
        else if (text.length() < 3)
            errorMessage = "提示信息过短";
        else if (AppHolder.getApp().getDatabase().findAlarms("web", text, time).size() != 0)
            errorMessage = "您已经设过该提醒了";


        if (errorMessage != null) {
            notifyError(webView, callback, errorMessage, rawText, time);
            return false;
        }

        final String time2 = formatTime("", time);
        final String now2 = formatTime("", System.currentTimeMillis());
        final String alarm_time = formatTime("", time);

        if (!now2.equals(alarm_time))
            timeString = alarm_time + " " + time2;
        else
            timeString = time2;

        // handleSet returns true after this, so busy stays set until the confirm or cancel
        // listener posts its runnable.
        dialogHelper.showMessageWithButtons(Html.fromHtml("" + timeString + ""),
                "",
                new SetConfirmListener(this, time, text, webView, callback, rawText),
                "",
                new SetCancelListener(this, webView, callback, rawText, time),
                false);

        return true;
    }

    /**
     * Invokes callback(eventId, error, rawText, seconds), using JavaScript null for missing
     * strings. Time is converted back to seconds, so 1500000 ms becomes 1500. rawText is passed
     * rather than the sanitized text, so the page gets back what it sent.
     */
    private void callJsWithArgs(WebView webView, String callback, String eventId, String error, String rawText, long time) {
        if (callback == null || callback.equals(""))
            return;

        webView.loadUrl("javascript:" + callback +
                "(" + (eventId == null ? "null" : CommonUtils.quoteJsonString(eventId)) + ", " +
                (error == null ? "null" : CommonUtils.quoteJsonString(error)) + ", " +
                (rawText == null ? "null" : CommonUtils.quoteJsonString(rawText)) +
                ", " + (time / 1000) +
                ")");
    }

    /**
     * notifyError and notifySuccess are package-private so the listener and runnable classes can
     * report through the same callback format.
     */
    final void notifyError(WebView webView, String callback, String error, String rawText, long time) {
        callJsWithArgs(webView, callback, null, error, rawText, time);
    }

    final void notifySuccess(WebView webView, String callback, String eventId, String rawText, long time) {
        callJsWithArgs(webView, callback, eventId, null, rawText, time);
    }

    private String formatTime(String format, long time) {
        return MiscUtils.formatTime(format, time);
    }

    public boolean handleUrl(WebView webView, Uri uri) {
        // Pages that fail the event-alarm config check return false, leaving the URL unclaimed.
        if (!AppHolder.getApp().getDatabase().getEventAlarmApiConfig().check(webView.getUrl()))
            return false;

        String path = uri.getPath();

        // A "/set" request arriving while another is open returns true without any callback. busy
        // is reset at once only if handleSet rejects the request.
        if (path.equals("/set")) {
            if (!busy) {
                busy = true;

                if (!handleSet(webView, uri))
                    busy = false;
            }
            return true;
        } else if (path.equals("/cancel")) {
            handleCancel(webView, uri);
            return true;
        }

        return false;
    }
}
