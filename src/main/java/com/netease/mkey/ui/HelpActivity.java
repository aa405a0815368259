/*
 * Shows a help page in a WebView. onCreate requires the title, url and local_url extras and closes
 * the screen if any is missing. It then turns on JavaScript, DOM storage and caching, sets the
 * background colour and hands loading to LoadHelpPageTask.
 */
package com.netease.mkey.ui;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.util.WebViewConfigurator;

public class HelpActivity extends BaseActivity {

    protected WebView webView;

    protected String title;
    protected String url;
    protected String localUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.web_only);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        localUrl = getIntent().getStringExtra("local_url");
        if (title == null || url == null || localUrl == null) {
            finish();
        } else {
            setTitle(title);
            webView = (WebView) findViewById(R.id.content);
            // The configurator returns the WebView to use, so the field is reassigned from getWebView().
            webView = new WebViewConfigurator(this, webView).enableJavaScript().enableDomStorage().enableCache().getWebView();
            webView.setBackgroundColor(getResources().getColor(R.color.web_bg));
            new LoadHelpPageTask(this).execute();
        }
    }
}
