/*
 * Shows the page of a ShareMessage in a WebView and, when the message is sharable, offers it
 * through WeChat session, WeChat timeline and Weibo channels from the action bar. onCreate checks
 * the message passed under extra key "1" and loads its url. onCreateOptionsMenu then registers the
 * channels and calls setupShare, which needs shareProvider to be set already. A refresh polls
 * pageLoaded before reloading, and Back steps through the WebView history before closing with
 * RESULT_CANCELED.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.DataStructure.Holder;
import com.netease.mkey.core.ShareEvent;
import com.netease.mkey.core.ShareMessage;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.gamecenter.CacheConfig.Caches;
import com.netease.mkey.util.WebViewConfigurator;
import com.netease.mkey.view.RefreshActionView;
import com.netease.ps.unisharer.ShareTarget;
import com.netease.ps.unisharer.UniSharerActionProvider;
import com.netease.ps.unisharer.WeChatSessionChannel;
import com.netease.ps.unisharer.WeChatTimelineChannel;
import com.netease.ps.unisharer.WeiboShareProvider;

import app.image2.ImageLoader;

public class SharableWebActivity extends BaseActivity {
	/**
	 * Read from the launching Intent. Once onCreate passes its checks, url and title are non-null
	 * and description is at least an empty string.
	 */
	ShareMessage shareInfo;
	/**
	 * Set only when the menu is built for a sharable message.
	 */
	UniSharerActionProvider shareProvider;
	/**
	 * Starts as false in onCreate; waitForPageLoad keeps polling until it is true.
	 */
	boolean pageLoaded;
	WebView webView;

	private void loadUrl(String url) {
		// Without network only a message is shown and webView stays null, which onBackPressed
		// checks for.
		if (!isNetworkAvailable()) {
			dialogHelper.showMessage("网络不可用，请检查网络设置！", "返回");
			return;
		}
		webView = (WebView) findViewById(R.id.content);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// From here on, the WebView returned by WebViewConfigurator replaces the earlier
		// reference.
		webView = new WebViewConfigurator(this, webView).enableJavaScript().enableDomStorage().enableCache().enableZoom().getWebView();
		webView.setBackgroundColor(getResources().getColor(R.color.web_bg));
		webView.setWebViewClient(new SharableWebClient(this));
		webView.setWebChromeClient(new SharableChromeClient(this));
		webView.loadUrl(url);
	}

	private void setupShare() {
		// For example, title A, description B and url u give the text 【A】 B u. The description
		// cannot be null here, because onCreate replaces a null one with an empty string.
		final ShareContent shareContent = new ShareContent("【" + shareInfo.title + "】 " + shareInfo.description + " " + shareInfo.url);
		shareContent.title = shareInfo.title;
		shareContent.description = shareInfo.description;
		shareContent.url = shareInfo.url;
		shareContent.contentType = 1;
		shareContent.setImageUrl(shareInfo.iconUrl);
		// The bundled default bitmap is attached first, so the content has an image at once. Its
		// width and height also set the size asked for in the remote icon request.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_msg_icon_default);
		shareContent.thumbnail = b;
		shareContent.image = b;
		if (shareInfo.iconUrl != null) {
			new ImageLoader(getApplicationContext(), Caches.remoteContent.name, Caches.remoteContent.version, Caches.remoteContent.sizeLimit).loadRemoteBitmap(shareInfo.iconUrl, b.getWidth(), b.getHeight(), new ImageLoader.BitmapCallback() {

				@Override
				public void onBitmapReady(Bitmap bp) {
					// When the remote bitmap arrives it replaces the default, and the content is
					// given to the provider again.
					shareContent.thumbnail = null;
					shareContent.image = null;
					shareContent.thumbnail = bp;
					shareContent.image = bp;
					shareProvider.setShareContent(shareContent);
				}
			});
		}
		shareProvider.setShareContent(shareContent);
	}

	@Override
	protected void onRefreshAction(RefreshActionView refreshView) {
		setSupportProgressBarIndeterminateVisibility(true);
		waitForPageLoad();
		super.onRefreshAction(refreshView);
	}

	// Polls until the page has finished loading, then reloads it.
	public void waitForPageLoad() {
		final Handler handler = new Handler();
		// The Holder lets the runnable post itself again, because an anonymous class cannot refer
		// to a local variable that is still being assigned.
		final Holder<Runnable> reloadTask = new Holder<Runnable>();
		reloadTask.value = new Runnable() {
			@Override
			public void run() {
				if (pageLoaded) {
					setSupportProgressBarIndeterminateVisibility(true);
					webView.reload();
				} else {
					// Checks again every 20 ms until pageLoaded becomes true.
					handler.postDelayed(reloadTask.value, 20);
				}
			}
		};
		handler.postDelayed(reloadTask.value, 20);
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
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu_close);

		Intent intent = getIntent();
		if (intent != null)
			shareInfo = (ShareMessage) intent.getSerializableExtra("1");

		// A missing message, url or title, or an empty url, ends the activity with RESULT_CANCELED
		// before any page is loaded.
		if (shareInfo == null || shareInfo.url == null || shareInfo.title == null || shareInfo.url.equals("")) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		if (shareInfo.description == null)
			shareInfo.description = "";
		pageLoaded = false;
		setTitle(shareInfo.title);
		loadUrl(shareInfo.url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.sharable_web_view, menu);
		super.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_share);
		// For a message that is not sharable, the share item is only hidden and shareProvider
		// stays null.
		if (!shareInfo.sharable) {
			item.setVisible(false);
		} else {
			shareProvider = (UniSharerActionProvider) MenuItemCompat.getActionProvider(item);
			shareProvider.clearShareTargets();
			shareProvider.registerProvider(new WeChatSessionChannel(this));
			shareProvider.registerProvider(new WeChatTimelineChannel(this));
			shareProvider.registerProvider(new WeiboShareProvider(this));
			shareProvider.setOnShareTargetSelectedListener(new UniSharerActionProvider.ShareTargetSelectedListener() {

				@Override
				public void onShareTargetSelected(ShareTarget target) {
					// Each chosen target is tracked with the message's source, the target's label
					// and the title.
					Analytics.track(new ShareEvent(shareInfo.source, target.getLabel(), shareInfo.title));
				}
			});
			setupShare();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the url in an external viewer, then still passes the item to the base class.
		if (item.getItemId() == R.id.menu_browser) {
			Intent browserIntent = new Intent("android.intent.action.VIEW");
			browserIntent.setData(Uri.parse(shareInfo.url));
			this.startActivity(browserIntent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Hides the progress indicator that onRefreshAction and the reload turn on.
		setSupportProgressBarIndeterminateVisibility(false);
	}
}
