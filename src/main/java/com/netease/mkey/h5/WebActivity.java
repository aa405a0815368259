/*
 * Opens the URL from the starting intent in a GLWebView made by GLWebViewFactory, with the
 * activity as its listener. Every start helper goes through buildIntent, which carries the URL
 * from PreferenceItem.key and the title from its description. A title given at start stays fixed;
 * without one, the page's own title replaces the activity title as the page loads. Back steps
 * through the web history before closing the screen, and activity results go first to the view's
 * registered handlers.
 */
package com.netease.mkey.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.h5.webview.GLWebView;
import com.netease.mkey.h5.webview.GLWebViewFactory;
import com.netease.mkey.h5.webview.GLWebViewListener;
import com.netease.mkey.h5.webview.WebViewHolder;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's web page screen: the page runs in a GLWebView with the JS bridge handlers.
 */
public class WebActivity extends BaseActivity implements GLWebViewListener {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private GLWebView webView;
    private boolean fixedTitle;

    public static void start(Context context, String url) {
        start(context, url, null);
    }

    /**
     * Wraps the plain URL and title in a PreferenceItem, so every start path builds its intent the
     * same way.
     */
    public static void start(Context context, String url, String title) {
        DataStructure.PreferenceItem item = new DataStructure.PreferenceItem();
        item.key = url;
        item.description = title;
        startWithShareInfo(context, item);
    }

    public static void startWithShareInfo(Context context, DataStructure.PreferenceItem item) {
        Intent intent = buildIntent(context, item);
        // Starting from a context that is not an activity, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFromFragment(Fragment fragment, DataStructure.PreferenceItem item, int requestCode) {
        // The result comes back to the fragment's onActivityResult with requestCode, not to the
        // activity's.
        fragment.startActivityForResult(buildIntent(fragment.getActivity(), item), requestCode);
    }

    private static Intent buildIntent(Context context, DataStructure.PreferenceItem item) {
        return new Intent(context, WebActivity.class)
                .putExtra(EXTRA_URL, item.key)
                .putExtra(EXTRA_TITLE, item.description);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty URL closes the screen at once; webView then stays null, which the
        // later callbacks check.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // An empty title counts as none, so onReceivedTitle then follows the page.
        fixedTitle = !TextUtils.isEmpty(title);
        if (fixedTitle) {
            setTitle(title);
        }
        webView = GLWebViewFactory.create(this, null, url, this, WebViewHolder.INSTANCE.getHolder());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handlers get first claim on the result; the activity's default handling runs only
        // when none consumes it or when there is no web view.
        if (webView == null || !webView.getRegisterHandlerHelper().dispatchActivityResult(this, null, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The handlers are released while the view they are registered on still exists, and
            // only then is the view destroyed.
            webView.getRegisterHandlerHelper().release();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onUrlHandled(boolean handled) {
    }

    @Override
    public void onPageFinished(boolean errorOccurred, String url) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // A fixed title is never replaced by the page's.
        if (!fixedTitle) {
            setTitle(title);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
    }
}
