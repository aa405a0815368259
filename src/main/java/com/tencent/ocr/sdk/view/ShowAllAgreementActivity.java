/*
 * Full-agreement screen that loads a fixed document page into a WebView. onCreate sets the layout
 * before initWebView, because initWebView looks up views by id. initWebView configures the
 * WebView, keeps followed links inside it, confirms JavaScript alerts without a dialog and wires
 * the back button. The system back key walks the WebView history before leaving, while the
 * on-screen back button closes the screen at once.
 */
package com.tencent.ocr.sdk.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.utils.SdkLog;

public class ShowAllAgreementActivity extends PublicBaseActivity {

    /**
     * Null until initWebView runs, which is why onBackPressed checks it.
     */
    public WebView webView;

    public final void initWebView() {
        webView = (WebView) findViewById(R.id.txy_ocr_agreement_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Content-provider access and script access from file URLs are turned off.
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.loadUrl("https://privacy.example/document/preview/c119741c0a8e47bc98093835793162ea");
        // Each link is loaded into this same WebView, and returning true keeps the system from
        // handing the URL to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (SdkLog.Holder.instance.enabled) {
                    AiLog.debug("OcrAgreementShowActivity", "onJsAlert: " + message);
                }
                // Confirming at once lets the page's script continue without any dialog, and
                // returning true tells the WebView the alert was handled.
                result.confirm();
                return true;
            }
        });
        findViewById(R.id.txy_show_back_action_btn).setOnClickListener(v -> onBackClick(v));
    }

    @Override
    public void onBackPressed() {
        if (SdkLog.Holder.instance.enabled) {
            AiLog.debug("OcrAgreementShowActivity", "onBackPressed!");
        }
        // For example, after following two links, back twice steps through the history and the
        // third back leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_agreement);
        initWebView();
    }

    private void onBackClick(View v) {
        finish();
    }
}
