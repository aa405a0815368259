package com.netease.mkey.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.h5.webview.EmptyWebViewListener;
import com.netease.mkey.h5.webview.GLWebView;
import com.netease.mkey.h5.webview.GLWebViewFactory;
import com.netease.mkey.h5.webview.UserAgentBuilder;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's web page with the JS bridge. Its item: key is the url, description the title.
 */
public class WebActivity extends BaseActivity {
    private GLWebView webView;

    public static void start(Context context, String url) {
        start(context, url, "");
    }

    public static void start(Context context, String url, String title) {
        DataStructure.PreferenceItem item = new DataStructure.PreferenceItem();
        item.key = url;
        item.description = title;
        startWithShareInfo(context, item);
    }

    public static void startWithShareInfo(Context context, DataStructure.PreferenceItem item) {
        Intent intent = new Intent(context, WebActivity.class).putExtra("item", item);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFromFragment(Fragment fragment, DataStructure.PreferenceItem item, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), WebActivity.class).putExtra("item", item), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);
        DataStructure.PreferenceItem item = (DataStructure.PreferenceItem) getIntent().getSerializableExtra("item");
        setTitle(item.description);
        webView = GLWebViewFactory.create(this, null, item.key, new EmptyWebViewListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        }, new UserAgentBuilder(null, null));
        ((ViewGroup) findViewById(R.id.root)).addView(webView);
        webView.loadUrl(item.key);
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
