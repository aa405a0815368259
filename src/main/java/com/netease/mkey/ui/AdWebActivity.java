/*
 * Shows a splash-ad web page. onCreate reads a JSON-encoded SplashAdConfig from intent extra "1".
 * It finishes with RESULT_CANCELED when that config or its URL is missing or empty; otherwise it
 * sets the title and loads the URL into a configured WebView. The refresh action queues a
 * self-reposting Runnable that waits for menuCreated, which onCreateOptionsMenu sets, before
 * reloading. Back presses walk the WebView history first and only finish the activity once there
 * is nothing to go back to.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.DataStructure.Holder;
import com.netease.mkey.util.JsonUtil;
import com.netease.mkey.util.WebViewConfigurator;
import com.netease.mkey.view.RefreshActionView;

public class AdWebActivity extends BaseActivity {
    WebView webView;
	private DataStructure.SplashAdConfig splashAdConfig;
	
	/**
	 * Everything is set up only when isNetworkAvailable() is true; otherwise a message dialog is
	 * shown and webView stays null, which the reload loop and onBackPressed both check for.
	 */
	private void loadUrl(String url) {
		if (isNetworkAvailable()) {
			webView = (WebView)findViewById(R.id.content);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
			// WebViewConfigurator hands back the WebView it configured, so the field is reassigned
			// to that result before the background colour and clients are set on it.
			webView =
					new WebViewConfigurator(this, webView)
							.enableJavaScript().enableCache().enableZoom().enableDomStorage().getWebView();
			webView.setBackgroundColor(getResources().getColor(R.color.web_bg));
			
			webView.setWebViewClient(new AdWebViewClient(this));
			webView.setWebChromeClient(new AdWebChromeClient(this));
			webView.loadUrl(url);
		} else {
			dialogHelper.showMessage("网络不可用，请检查网络设置！", "返回");
		}
	}
	
	@Override
	protected void onRefreshAction(RefreshActionView button) {
		// The indeterminate progress indicator is turned on here and again when the queued reload
		// actually runs; onPostResume turns it off.
		setSupportProgressBarIndeterminateVisibility(true);
		startReloadLoop();
		super.onRefreshAction(button);
	}

    /**
     * Cleared in onCreate and set in onCreateOptionsMenu; the reload loop polls it.
     */
    boolean menuCreated;
	
	// Waits until the options menu exists before reloading the page.
	public void startReloadLoop() {
		final Handler handler = new Handler();
		// The Holder lets the anonymous Runnable reach itself, so it can post itself again; a
		// local variable cannot be captured before it is assigned.
		final Holder<Runnable> holder = new Holder<Runnable>();
		holder.value = new Runnable() {

			@Override
			public void run() {
				if (menuCreated) {
					// When loadUrl skipped setup for lack of network, webView is null and the loop
					// ends here without a reload.
					if (webView != null) {
						setSupportProgressBarIndeterminateVisibility(true);
						webView.reload();
					}
				} else {
					// Retries every 20 ms with no limit on attempts until menuCreated is true.
					handler.postDelayed(holder.value, 20);
				}
			}			
		};
		handler.postDelayed(holder.value, 20);
	}
	
	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
            setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(5);
		setContentView(R.layout.web_only);

        splashAdConfig = null;
        Intent intent = getIntent();
        if (intent != null) {
            // The extra under key "1" is parsed from JSON into a SplashAdConfig.
            splashAdConfig = JsonUtil.fromJsonClass(intent.getStringExtra("1"), DataStructure.SplashAdConfig.class);
        }
        // A missing config, a null URL or an empty URL all end the activity as cancelled; the
        // return keeps the rest of onCreate from running on a null config.
        if (splashAdConfig == null ||
            splashAdConfig.webViewUrl == null ||
            splashAdConfig.webViewUrl.equals("")) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        menuCreated = false;
		setTitle(splashAdConfig.webViewTitle);

        loadUrl(splashAdConfig.webViewUrl);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh_only, menu);
        menuCreated = true;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Hides the progress indicator each time the activity resumes.
		setSupportProgressBarIndeterminateVisibility(false);
	}
}
