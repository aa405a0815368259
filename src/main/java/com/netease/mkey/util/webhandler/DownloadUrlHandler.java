/*
 * Starts APK downloads requested from a WebView after checking the loading page and the target URL
 * against the stored web API download config. Repeated requests for the same URL within two
 * seconds are dropped, using per-URL timestamps kept in lastRequestTimes. Accepted requests are
 * handed to the shared ApkDownloadManager.
 */
package com.netease.mkey.util.webhandler;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebView;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.Logger;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.util.ApkDownloadManager;
import com.netease.mkey.util.ApkDownloader;

import java.util.HashMap;

public class DownloadUrlHandler extends DataStructure.BaseValidator {

    /**
     * Last accepted request time for each download URL, in SystemClock.elapsedRealtime
     * milliseconds. Entries are only added or overwritten here.
     */
    private HashMap<String, Long> lastRequestTimes;

    private Context context;

    public DownloadUrlHandler(Context context) {
        this.context = context;
        new ApkDownloader(this.context);
        lastRequestTimes = new HashMap<String, Long>();
    }

    public boolean isAllowed(String site, String url, boolean matchAll) {
        return AppHolder.getApp().getDatabase().getWebApiDownloadConfig().check(site, url, matchAll);
    }

    public boolean handleDownload(WebView view, Uri uri) {
        String url = uri.toString();

        String site = view.getUrl();

        if (!isAllowed(site, url, false)) {
            Logger.debug("download blocked! site:" + site + " url:" + url);
            return false;
        }

        Long lastRequestTime = lastRequestTimes.get(url);

        Long now = SystemClock.elapsedRealtime();

        // elapsedRealtime is monotonic, so changing the wall clock cannot shorten the window.
        // Example: with an accepted request at 10000 ms, a repeat at 11500 ms is rejected (1500 <
        // 2000) and one at 12000 ms is accepted. Only accepted requests refresh the stored time.
        if (lastRequestTime != null && now - lastRequestTime < 2000) {
            return false;
        }

        lastRequestTimes.put(url, now);

        ApkDownloadManager.getInstance(context).startDownload(url);

        return true;
    }
}
