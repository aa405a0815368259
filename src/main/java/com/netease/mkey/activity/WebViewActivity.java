/*
 * Opens a URL in a JavaScript-enabled WebView inside the app. It has options for a white
 * background, for taking the title from the page, and for reloading when the user comes back. Back
 * walks the page history before leaving the screen.
 */
package com.netease.mkey.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mkey.R;

/**
 * Shows a web page: extra "url", with "title" or, under "auto_title", the page's own title.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private boolean needRefresh;

    public static void start(Context context, String url) {
        // Starts with an empty title and every option off.
        start(context, "", url);
    }

    public static void start(Context context, String title, String url) {
        launchWithOptions(context, title, url, false, false, false);
    }

    public static void launchWithOptions(Context context, String title, String url, boolean whiteBackground,
            boolean autoTitle, boolean needRefresh) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("white_background", whiteBackground);
        intent.putExtra("auto_title", autoTitle);
        intent.putExtra("need_refresh", needRefresh);
        // Starting an activity from a context that is not an activity, such as the application or
        // a service, needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        needRefresh = intent.getBooleanExtra("need_refresh", false);
        webView = findViewById(R.id.web);
        if (intent.getBooleanExtra("white_background", false)) {
            webView.setBackgroundColor(Color.WHITE);
        }
        final boolean autoTitle = intent.getBooleanExtra("auto_title", false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Without auto_title, the title from the extra stays even as pages change.
                if (autoTitle) {
                    setTitle(title);
                }
            }
        });
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when the screen comes back from being stopped. So need_refresh
        // reloads the page after the user returns from elsewhere, not on first display.
        if (needRefresh) {
            webView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
