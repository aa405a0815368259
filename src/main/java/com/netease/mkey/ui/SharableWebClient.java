/*
 * Sets the sharable activity's pageLoaded flag whenever the WebView finishes a page, on top of the
 * default WebViewClient handling.
 */
package com.netease.mkey.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Written from its caller: tells the sharable page that its page has loaded, which its refresh
 * waits for.
 */
class SharableWebClient extends WebViewClient {
	private final SharableWebActivity activity;

	SharableWebClient(SharableWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Nothing here resets it, so after the first finished load it stays true.
		activity.pageLoaded = true;
	}
}
