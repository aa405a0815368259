/*
 * Keeps the owning activity so that page events can drive its action-bar progress indicator.
 */
package com.netease.mkey.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Written from its caller: the ad page's client; once a page has loaded, the refresh's progress
 * stops.
 */
class AdWebViewClient extends WebViewClient {
	private final AdWebActivity activity;

	AdWebViewClient(AdWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Runs after the superclass call, for every finished page; nothing in this client turns
		// the indicator back on.
		activity.setSupportProgressBarIndeterminateVisibility(false);
	}
}
