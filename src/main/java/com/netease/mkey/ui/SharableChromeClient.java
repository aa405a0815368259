/*
 * A stock WebChromeClient for the sharable page, with every callback left at its default.
 */
package com.netease.mkey.ui;

import android.webkit.WebChromeClient;

/**
 * Written from its caller: the sharable page's chrome client; the page's title is fixed by the
 * share message, so nothing is overridden.
 */
class SharableChromeClient extends WebChromeClient {
	SharableChromeClient(SharableWebActivity activity) {
	}
}
