/*
 * A WebChromeClient that inherits every behaviour; the activity argument is accepted but not kept.
 */
package com.netease.mkey.ui;

import android.webkit.WebChromeClient;

/**
 * Written from its caller: the ad page's chrome client; the page's title is the ad's, so nothing is
 * overridden.
 */
class AdWebChromeClient extends WebChromeClient {
	AdWebChromeClient(AdWebActivity activity) {
	}
}
