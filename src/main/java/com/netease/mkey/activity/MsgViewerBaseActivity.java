/*
 * Base for message screens: onCreate sets the layout, and a subclass supplies the message and must
 * call loadMessageContent itself once the message is available.
 */
package com.netease.mkey.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;

/**
 * Shows one message of the message centre: its title and the page at its url.
 */
public abstract class MsgViewerBaseActivity extends BaseActivity {
    protected abstract DataStructure.MessageItem getMessage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_viewer);
    }

    protected void loadMessageContent() {
        DataStructure.MessageItem message = getMessage();
        ((TextView) findViewById(R.id.title)).setText(message.title);
        WebView webView = findViewById(R.id.web);
        // A null or empty url falls back to the stored HTML content, loaded with no base URL.
        if (message.url != null && !message.url.isEmpty()) {
            webView.loadUrl(message.url);
        } else {
            webView.loadDataWithBaseURL(null, message.content, "text/html", "utf-8", null);
        }
    }
}
