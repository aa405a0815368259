/*
 * Hosts a WebView under a title bar whose back button walks web history before leaving.
 * newInstance stores every option in arguments, and onCreateView reads them and enables JavaScript
 * and DOM storage. It then picks how to load: a POST of the form to the post URL, else a GET of
 * the URL, else a GET of the post URL. setTitleText and hideActionMenuAndLostBackKey change the
 * bar after creation. onClosePage, which subclasses can override, decides whether leaving finishes
 * the host activity.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base0.R;

import java.nio.charset.StandardCharsets;

/**
 * A web page inside the SDK: its title bar (title, back) and a WebView loading the url, or posting
 * the form data to the post url.
 */
public class WebViewFragment extends Fragment {
    private static final String KEY_NEED_TITLE = "WebView_isNeedTitle";
    private static final String KEY_TITLE = "WebView_titleName";
    private static final String KEY_NEED_SECOND_TITLE = "WebView_isNeedSecondTitle";
    private static final String KEY_NEED_BACK = "WebView_isNeedBack";
    private static final String KEY_HELP = "WebView_helpAddress";
    private static final String KEY_URL = "WebView_url";
    private static final String KEY_POST_URL = "WebView_postUrl";
    private static final String KEY_POST_FORM = "WebView_postFormData";

    /**
     * Protected so that subclasses can drive the same WebView. It is null until onCreateView runs.
     */
    protected WebView webView;
    private TextView tvTitle;
    private View backView;
    /**
     * Once set to true it is never reset in this class. From then on onClosePage no longer
     * finishes the activity.
     */
    private boolean backKeyLost;

    public static WebViewFragment newInstance(boolean isNeedTitle, String titleName, boolean isNeedSecondTitle, boolean isNeedBack,
                                              String helpAddress, String url, String postFormData, String postUrl, String extra) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_NEED_TITLE, isNeedTitle);
        bundle.putString(KEY_TITLE, titleName);
        bundle.putBoolean(KEY_NEED_SECOND_TITLE, isNeedSecondTitle);
        bundle.putBoolean(KEY_NEED_BACK, isNeedBack);
        bundle.putString(KEY_HELP, helpAddress);
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_POST_FORM, postFormData);
        bundle.putString(KEY_POST_URL, postUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_webview, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The title bar and the back button both default to visible when their flags are absent.
        view.findViewById(R.id.rl_title_bar).setVisibility(args.getBoolean(KEY_NEED_TITLE, true) ? View.VISIBLE : View.GONE);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(args.getString(KEY_TITLE));
        backView = view.findViewById(R.id.tv_back);
        // Hidden as INVISIBLE, not GONE, so the back button still takes its space in the layout.
        backView.setVisibility(args.getBoolean(KEY_NEED_BACK, true) ? View.VISIBLE : View.INVISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button leaves the page only when the WebView has no history left to go
                // back through.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onClosePage();
                }
            }
        });
        webView = view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = args.getString(KEY_URL);
        String postUrl = args.getString(KEY_POST_URL);
        String form = args.getString(KEY_POST_FORM);
        // A POST needs both a non-empty post URL and a non-null form, and an empty form still
        // posts with an empty body. Example: url empty, postUrl set and form null skips the first
        // two branches and sends a GET to postUrl.
        if (!TextUtils.isEmpty(postUrl) && form != null) {
            // The form string is sent as its UTF-8 bytes as the POST body.
            webView.postUrl(postUrl, form.getBytes(StandardCharsets.UTF_8));
        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(postUrl)) {
            webView.loadUrl(postUrl);
        }
        return view;
    }

    /**
     * Ignored before onCreateView, when tvTitle is still null, and for a null title.
     */
    public void setTitleText(String title) {
        if (tvTitle != null && title != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * Hides the back button; the back key then no longer leaves the page.
     */
    public void hideActionMenuAndLostBackKey() {
        // The flag is set even before the view exists, so it still applies. The button is hidden
        // only if it has already been created.
        backKeyLost = true;
        if (backView != null) {
            backView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The page is left (its back with no web history left).
     */
    protected void onClosePage() {
        if (!backKeyLost) {
            finish();
        }
    }

    /**
     * Finishes the host activity, and does nothing when the fragment is detached.
     */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
