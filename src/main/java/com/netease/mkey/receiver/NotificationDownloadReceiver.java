/*
 * Receives a broadcast and starts an APK install chosen by its "type" extra. "mkeyUpdate" goes to
 * MkeyUpdateDownloader; "apkDownload" passes its URL and file path extras to ApkDownloadManager.
 */
package com.netease.mkey.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mkey.log.sink.AppLogger;
import com.netease.mkey.util.ApkDownloadManager;
import com.netease.mkey.util.MkeyUpdateDownloader;

public class NotificationDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent data) {
		if (data == null) {
			return;
		}
		AppLogger.logReceiver(this);
		String type = data.getStringExtra("type");
		// TextUtils.equals accepts a null type, so a missing or unknown type falls through and
		// nothing happens.
		if (TextUtils.equals(type, "mkeyUpdate")) {
			MkeyUpdateDownloader.getInstance(context).installApk();
		} else if (TextUtils.equals(type, "apkDownload")) {
			String filePath = data.getStringExtra("apkDownloadFilePath");
			String url = data.getStringExtra("apkDownloadUrl");
			ApkDownloadManager.getInstance(context).installApk(url, filePath);
		}
	}

}
