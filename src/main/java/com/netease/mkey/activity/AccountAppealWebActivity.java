package com.netease.mkey.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.util.AppUrlHelper;
import com.netease.mkey.util.UrlChecker;
import com.netease.mkey.util.WebViewConfigurator;
import com.netease.mkey.util.webhandler.UploadUrlHandler;
import com.netease.mkey.view.RefreshActionView;

public class AccountAppealWebActivity extends BaseActivity {

    private DataStructure.Configuration.AccountAppealConfig appealConfig;
    private boolean pageLoaded;
    private WebView webView;
    private UploadUrlHandler jsBridge;

    /**
     * Created on first use, so the web client and onActivityResult share one handler.
     */
    private UploadUrlHandler getJsBridge() {
        if (jsBridge == null) {
            jsBridge = new UploadUrlHandler(this);
        }
        return jsBridge;
    }

    private void clearCookies() {
        // Below API 21 only the older removeAllCookie exists. The newer call takes an optional
        // callback, and none is passed here.
        if (Build.VERSION.SDK_INT < 21) {
            CookieManager.getInstance().removeAllCookie();
        } else {
            CookieManager.getInstance().removeAllCookies(null);
        }
    }

    /**
     * When offline, shows a message and loads nothing. The first successful call loads the url,
     * and later calls reload the current page, since pageLoaded stays true.
     */
    private void loadAppealUrl(String url) {
        if (!isNetworkAvailable()) {
            dialogHelper.showMessage("网络不可用，请检查网络设置！", "确定");
        } else {
            if (!pageLoaded) {
                webView.loadUrl(url);
            } else {
                webView.reload();
            }
            pageLoaded = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results the upload handler recognises are consumed there and do not reach the base
        // class.
        if (getJsBridge().onActivityResult(requestCode, resultCode, intent)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first. Only when no history is left does the screen
        // close with RESULT_CANCELED.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView for the progress spinner to show.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_account_appeal_web);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu_close);

        webView = (WebView) findViewById(R.id.content);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebViewConfigurator configurator = new WebViewConfigurator(this, webView);
        configurator.setupSettings();
        configurator.enableCache();
        configurator.setupClient();
        configurator.setupDownloads();
        // The two set calls below replace any clients that setupClient installed.
        webView = configurator.getWebView();
        webView.setBackgroundColor(getResources().getColor(R.color.web_bg));

        webView.setWebViewClient(new AppealWebViewClient());
        webView.setWebChromeClient(new AppealWebChromeClient());

        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        clearCookies();
        String url;
        appealConfig = ekeyDb.getAccountAppealConfig();
        if (appealConfig == null) {
            finish();
            return;
        }

        setTitle(appealConfig.title);
        url = appealConfig.url;

        loadAppealUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account_appeal_web_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRefreshAction(RefreshActionView view) {
        if (webView != null) {
            setProgressBarIndeterminateVisibility(true);
            webView.reload();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        // Wipes cookies, history and cache before closing. onCreate also reaches this when no
        // configuration is stored, after the WebView already exists.
        clearCookies();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("activity_about:blank");
        webView = null;
        super.finish();
    }

    private class AppealWebViewClient extends WebViewClient {

        private boolean shouldHandleUrl(WebView view, String url) {
            if (AppUrlHelper.handleAppUrl(AccountAppealWebActivity.this, url)) {
                return true;
            }
            boolean result = false;

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (uri != null && scheme != null && scheme.equals("mkey") && host != null
                    && host.equals("csa")) {
                result = getJsBridge().handleUpload(view, uri);
            }
            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Checked again when a page starts, so an empty, handled or blocked url is stopped
            // even if it never passed through shouldOverrideUrlLoading.
            if (url == null || url.length() < 1 || shouldHandleUrl(view, url)
                    || AppUrlHelper.isBlockedUrl(url)) {
                view.stopLoading();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            return shouldHandleUrl(view, url);
        }
    }

    private class AppealWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress below 100 keeps the spinner on, and exactly 100 hides it.
            if (newProgress != 100) {
                setProgressBarIndeterminateVisibility(true);
            } else {
                setProgressBarIndeterminateVisibility(false);
            }
        }
    }

    public static void start(Context context, String url) {
        // Does nothing when UrlChecker.intercept returns true. Otherwise it opens the screen,
        // which loads the stored configuration's address, not this url.
        if(UrlChecker.intercept(context, url) != false) {
            return;
        }

        Intent intent = new Intent(context, AccountAppealWebActivity.class);
        context.startActivity(intent);
    }

}
