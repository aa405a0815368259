/*
 * Shows a URL in a WebView inside an SDK fragment, with an optional title bar. newInstance packs
 * the flags, URL and title into arguments, and onCreateView reads them back, enables JavaScript,
 * keeps navigation inside the WebView and loads the URL. back() is the single exit path for the
 * title bar's back button. It steps back through web history while there is any, and otherwise
 * dismisses the fragment and finishes its host activity.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base0.R;

/**
 * A web page shown as the SDK's dialog: its title bar (back steps back in the page, then closes) and
 * the page.
 */
public class WebViewDialogFragment extends SdkFragment implements IFullScreenDialogFragment {
    private static final String KEY_NEED_TITLE = "isNeedTitle";
    private static final String KEY_NEED_SECOND_TITLE = "isNeedSecondTitle";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private WebView webView;

    public static WebViewDialogFragment newInstance(boolean isNeedTitle, boolean isNeedSecondTitle, String url, String title, String postFormData) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_NEED_TITLE, isNeedTitle);
        bundle.putBoolean(KEY_NEED_SECOND_TITLE, isNeedSecondTitle);
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_webview, container, false);
        // A missing arguments bundle is replaced by an empty one. The title bar then shows,
        // because its flag defaults to true, and no URL loads.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        view.findViewById(R.id.rl_title_bar).setVisibility(args.getBoolean(KEY_NEED_TITLE, true) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_title)).setText(args.getString(KEY_TITLE));
        // The back label goes through back(), so pressing it moves through page history before it
        // closes anything.
        view.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links that the page follows open inside this WebView instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = args.getString(KEY_URL);
        // A null or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }

    /**
     * Back in the page's history, else the dialog and its page close.
     */
    public void back() {
        // Before onCreateView, webView is null, so back() skips history and closes straight away.
        // When the fragment is detached, getActivity() is null and nothing happens.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (getActivity() != null) {
            // Dismissing first and then finishing the host activity removes the whole page, not
            // just this dialog.
            dismissAllowingStateLoss();
            getActivity().finish();
        }
    }
}
