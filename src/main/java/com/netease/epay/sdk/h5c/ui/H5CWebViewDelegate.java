/*
 * Runs an in-app web page for the h5c module on top of WebViewFragmentDelegate, using a MoltHybrid
 * JS bridge, a custom user agent and session cookies. Every loadUrl call may first ask the server
 * for a replacement URL, then optionally shows a native loading dialog before the real load.
 * Main-frame HTML requests on a matching host set the current offline package name, and later GET
 * requests are offered to the shared web turbo so packaged files can be served locally; hit counts
 * feed offlinePkgHitInfo and the performance tracker. initView must run before loading, because it
 * creates the tracker and sets up the bridge, user agent and cookies. HTTP errors show a themed
 * error view and start an asynchronous network check that is reported to Sentry.
 */
package com.netease.epay.sdk.h5c.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.common.JSEventHelper;
import com.netease.epay.sdk.base.hybrid.molt.MoltHybrid;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.monitor.tools.NsTools;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.CookieClearConfig;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.IWebViewFragmentService;
import com.netease.epay.sdk.base.ui.WebViewFragmentDelegate;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.base.view.SwebProgressBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.R;
import com.netease.epay.sdk.h5c.http.HttpUtil;
import com.netease.epay.sdk.h5c.model.ReplaceInitUrlModel;
import com.netease.epay.sdk.h5c.util.H5PerformanceTracker;
import com.netease.epay.sdk.h5c.view.H5CErrorView;
import com.netease.epay.sdk.h5c.view.H5cWebView;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class H5CWebViewDelegate extends WebViewFragmentDelegate {
    private static final String REQUEST_METHOD_GET = "GET";
    private final H5cPageConfig pageConfig;
    /**
     * URL of the last main-frame request that got an HTTP error, passed to the H5C error view so
     * it can show the URL that failed.
     */
    private String lastRequestUrl;
    /**
     * Created in initView; the page callbacks check it for null because they can run before
     * initView.
     */
    private H5PerformanceTracker h5PerformanceTracker;
    private final long MAX_PROGRESS_TIME = 5000;
    /**
     * Set only when showNativeLoading actually opened the loading dialog, so onProgressChanged
     * dismisses a dialog only when one was opened, and only once.
     */
    private boolean hasInitLoading = false;
    /**
     * Hit counters are public so code outside this class can update them; they are reset only when
     * a document request switches to a different app name.
     */
    public boolean offlineSourceEntryHit = false;
    public int offlineSourceHitTimes = 0;
    public int offlineOldSourceHitTimes = 0;
    /**
     * App name taken from the first path segment of the last main-frame document URL, or null when
     * that URL is not on the matching host; it decides whether later requests are offered to the
     * offline package.
     */
    private String offlinePkgName;

    public H5CWebViewDelegate(IWebViewFragmentService fragment, String url, H5cPageConfig config) {
        // The base class gets no extra request data; the page HTML from the config is set
        // afterwards as postFormData, and the default hybrid is replaced by a MoltHybrid so
        // onPageStarted can inject its local bridge.
        super(fragment, url, null, null, null, false);
        this.hybrid = new MoltHybrid();
        this.pageConfig = config;
        this.postFormData = config.html;
    }

    private void hideProgressBar() {
        View progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void exchangeRealUrl(final String url) {
        // With no non-empty requestReplaceInitUrl query parameter the URL is loaded as given; for
        // example "...?requestReplaceInitUrl=1" goes to the server first.
        if (TextUtils.isEmpty(Uri.parse(url).getQueryParameter("requestReplaceInitUrl"))) {
            showNativeLoading(url);
            return;
        }
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "queryUrl", url);
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller != null && !TextUtils.isEmpty(controller.getH5cScene())) {
            LogicUtil.jsonPut(params, "h5cScene", controller.getH5cScene());
        }
        // The server result only decides which URL is loaded: if parsing fails, or the redirectUrl
        // is missing or empty, the original URL is used, so a page is still loaded in every
        // handled outcome.
        HttpClient.startRequest("redirect_cashier.htm", params, false, this.fragment.getActivity(), new NetCallback<ReplaceInitUrlModel>() {

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning true tells the callback that the failure was handled here, and the
                // original URL is loaded instead.
                H5CWebViewDelegate.this.showNativeLoading(url);
                return true;
            }

            @Override
            public void success(FragmentActivity activity, ReplaceInitUrlModel data) {
                if (data == null || TextUtils.isEmpty(data.redirectUrl)) {
                    H5CWebViewDelegate.this.showNativeLoading(url);
                } else {
                    H5CWebViewDelegate.this.showNativeLoading(data.redirectUrl);
                }
            }
        });
    }

    /**
     * 灰度配置开启时禁用 WebView 缓存
     */
    private void forbidWebViewCacheIfNeed(WebSettings webSettings) {
        if (BaseData.sCfgData != null && DemoteCfgData.isGray(BaseData.sCfgData.disableH5cWebViewCacheConfig)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    private void forceHideProgressBar() {
        if (this.progressBar != null) {
            // Hides the progress bar after five seconds, whether or not the page has finished
            // loading.
            this.progressBar.postDelayed(() -> hideProgressBar(), 5000L);
        }
    }

    private String getH5AppName(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return null;
        }
        // Only URLs containing this host marker can map to an offline package; for any other URL
        // no app name is set and offline lookup is skipped.
        if (!uri.toString().contains("h5.payments.example")) {
            return null;
        }
        try {
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            // The path starts with "/", so element 0 is empty: "/cashier/pay.html" splits into
            // ["", "cashier", "pay.html"] and gives "cashier". A path of just "/" splits into an
            // empty array, the index error is caught, and null is returned.
            String[] s = path.split("/");
            return s[1];
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C47");
            return null;
        }
    }

    private String getOfflinePkgDocUrl(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return null;
        }
        try {
            String h5AppName = getH5AppName(uri);
            if (TextUtils.isEmpty(h5AppName)) {
                return null;
            }
            return uri.getScheme() + "://" + uri.getHost() + "/" + h5AppName + "/index.html";
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C48");
            return null;
        }
    }

    private boolean isRequestDocument(Map<String, String> requestHeaders) {
        if (requestHeaders == null || requestHeaders.isEmpty()) {
            return false;
        }

        String acceptHeader = requestHeaders.get("Accept");
        if (TextUtils.isEmpty(acceptHeader)) {
            return false;
        }

        // A request counts as a page document only if its Accept header mentions text/html;
        // subresource requests such as scripts and images usually don't, so they keep their own
        // URL.
        return acceptHeader.contains("text/html");
    }

    private void setupCookieDeviceId() {
        CookieUtil.setEpayCookie(webView.getContext(), webView, "epayH5CDID", BaseData.getBus().sessionId);
    }

    private void setupH5c() {
        // The bridge is set up before the user agent and cookies are changed.
        hybrid.initJSBridge(webView, -1);
        // The static flag means old cookies are cleared only once per process, not once per page.
        if (!BaseData.isPreviousEPayCookieUnset) {
            CookieUtil.clearPreviousEpayCookie(CookieClearConfig.query());
            BaseData.isPreviousEPayCookieUnset = true;
        }
        setupUserAgent();
        setupCookieDeviceId();
        forceHideProgressBar();
    }

    private void setupUserAgent() {
        WebSettings settings = webView.getSettings();
        settings.setSupportMultipleWindows(true);
        // Example: an agent ending in "epay163SDK" becomes "... epay163H5C epayH5CDID/<sessionId>
        // epayOSType/Android", plus " epayH5CScene/<scene>" when the controller has a scene.
        String originalUserAgent = settings.getUserAgentString().replace("epay163SDK", "epay163H5C");
        String epayH5CDID = "epayH5CDID/" + BaseData.getBus().sessionId;
        String osType = " epayOSType/Android";
        String h5cScene = "";
        String value = originalUserAgent + " " + epayH5CDID + osType;
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller != null && !TextUtils.isEmpty(controller.getH5cScene())) {
            h5cScene = " epayH5CScene/" + controller.getH5cScene();
            value += h5cScene;
        }

        // The same string is stored for the module's native HTTP requests, so they send the same
        // user agent as the WebView.
        HttpUtil.setH5cUserAgent(value);
        settings.setUserAgentString(value);
        forbidWebViewCacheIfNeed(settings);
    }

    private boolean shouldShowNativeLoading(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri parse = Uri.parse(url);
            String value = parse.getQueryParameter("showNativeLoading");
            // Only whether the parameter is present matters: "?showNativeLoading" with no value
            // gives an empty string, which is not null, so loading is still shown.
            return value != null;
        } catch (Exception e) {
        }
        return false;
    }

    private void showNativeLoading(String url) {
        if (shouldShowNativeLoading(url) && this.fragment != null) {
            LoadingHandler.getInstance().showLoading(this.fragment.getActivity(), url);
            hasInitLoading = true;
        }
        // Calls the superclass load on purpose; calling this class's loadUrl would send the URL
        // back through exchangeRealUrl.
        super.loadUrl(url);
    }

    @Override
    protected HashMap<String, String> getSentryExtra() {
        HashMap<String, String> extraMap = super.getSentryExtra();
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller != null) {
            extraMap.put("h5cScene", controller.getH5cScene());
            extraMap.put("initUrl", controller.getInitUrl());
            JSONObject callingParams = controller.getCallingParams();
            if (callingParams != null) {
                for (Iterator<String> it = callingParams.keys(); it.hasNext(); ) {
                    String next = it.next();
                    // Each calling parameter is added with a "CP" prefix so it can't clash with
                    // the base keys: key "orderId" becomes "CPorderId".
                    extraMap.put("CP" + next, callingParams.optString(next));
                }
            }
        }
        return extraMap;
    }

    @Override
    public void initView(Fragment fragment, BaseWebView webView, ErrorView webErrorView, SwebProgressBar progressBar) {
        super.initView(fragment, webView, webErrorView, progressBar);
        this.h5PerformanceTracker = new H5PerformanceTracker();
        if (webView instanceof H5cWebView) {
            ((H5cWebView)webView).attachH5CWebViewDelegate(this);
        }
        // The hybrid configuration uses postUrl, the URL given to the constructor, not a URL found
        // later by exchangeRealUrl.
        webView.setHyBridConfigs(this.postUrl);
        setupH5c();
    }

    @Override
    protected boolean keepPreviousPageCookies() {
        // Reads an optional JSON object such as {"keepPreviousCookies":true}; empty or invalid
        // data means the previous cookies are not kept.
        if (TextUtils.isEmpty(pageConfig.pageInitDta)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(pageConfig.pageInitDta);
            return jsonObject.optBoolean("keepPreviousCookies",false);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C83");
        }
        return false;
    }

    @Override
    public void loadUrl(String url) {
        // Every load, including ones started by the base class through this method, goes through
        // the optional server URL exchange.
        exchangeRealUrl(url);
    }

    @Override
    protected boolean needInjectSpecialCookie() {
        // Despite its query-like name, this injects each string in newH5cCookies as it runs, so
        // each call injects them again; it returns true only if the array had at least one entry.
        if (TextUtils.isEmpty(pageConfig.pageInitDta)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(pageConfig.pageInitDta);
            JSONArray newH5cCookies = jsonObject.optJSONArray("newH5cCookies");
            if (newH5cCookies != null && newH5cCookies.length() != 0) {
                for (int i = 0; i < newH5cCookies.length(); i++) {
                    injectSpecialCookie(newH5cCookies.optString(i));
                }
                return true;
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C20");
        }
        return false;
    }

    public String offlinePkgHitInfo() {
        LogUtil.d("OfflinePkgRecord", String.format("offlinePkgHitInfo offlinePkgName: %s,offlineSourceHitTimes:%s, offlineOldSourceHitTimes:%s", offlinePkgName, offlineSourceHitTimes, offlineOldSourceHitTimes));
        // Gives a fixed miss string when no app is set or neither counter is positive; otherwise,
        // for example, "cashier", 3, 1 and an entry hit give "cashier_3_1_Y".
        if (TextUtils.isEmpty(offlinePkgName) || (offlineSourceHitTimes <= 0 &&
                offlineOldSourceHitTimes <= 0)) {
            return "未命中";
        }

        return offlinePkgName + "_" + offlineSourceHitTimes + "_" + offlineOldSourceHitTimes + "_" + (offlineSourceEntryHit ? "Y" : "N");
    }

    @Override
    protected boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new window's target is read from the hit test result; returning false for a non-HTTP
        // URL or a null one declines the new window.
        String url = view.getHitTestResult().getExtra();
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }

        Context context = view.getContext();
        // A network URL opens in a new H5C activity linked to the same controller id, with the
        // default title.
        H5CWebViewActivity.launch(pageConfig.getH5cControllerId(), context, url,
                H5cPageConfig.DEFAULT_TITLE);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.h5PerformanceTracker != null) {
            // Reports the new and old hit counts as one total, together with whether the entry
            // document itself came from the package.
            this.h5PerformanceTracker.setOfflinePkgInfo(offlinePkgName, offlineSourceHitTimes + offlineOldSourceHitTimes, offlineSourceEntryHit);
            this.h5PerformanceTracker.getPerformance((H5cWebView) view);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The local bridge is injected again at the start of every page, because each navigation
        // gives the page a new script context.
        Hybrid hybrid = this.hybrid;
        if (hybrid instanceof MoltHybrid) {
            MoltHybrid moltHybrid = (MoltHybrid) hybrid;
            moltHybrid.injectLocalBridge(view);
        }
        if (this.h5PerformanceTracker != null) {
            // Casts the view to H5cWebView, so this delegate assumes it is attached to that
            // WebView type.
            this.h5PerformanceTracker.injectPerformanceJS((H5cWebView) view);
        }
    }

    @Override
    protected void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (hasInitLoading && newProgress >= 90 && this.fragment != null) {
            // Once progress reaches 90 the dialog is closed after a delay of up to ten seconds,
            // and the flag is cleared so later progress updates don't close it again.
            LoadingHandler.getInstance().dismissDelayed(this.fragment.getActivity(), 10000L);
            hasInitLoading = false;
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Errors on subresources are ignored here; only a main-frame HTTP error replaces the page
        // with the error view.
        if (request.isForMainFrame()) {
            try {
                // The URL read is wrapped so that a failure there can't stop the error page from
                // showing.
                lastRequestUrl = request.getUrl() == null ? null : request.getUrl().toString();
            } catch (Throwable th) {
            }
            showErrorPage(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
        }
    }

    public void onWebViewNavClick() {
        JSEventHelper.onWebViewNavClick(this.webView, null);
    }

    public void onWebViewPause() {
        JSEventHelper.onWebViewPause(this.webView, null);
    }

    public void onWebViewResume() {
        JSEventHelper.onWebViewResume(this.webView, null);
    }

    @Override
    protected WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
        final Uri uri = request.getUrl();
        // When the controller's test check matches, null is returned before any offline lookup or
        // base handling, so the WebView loads the request itself.
        if (H5CController.testExitError(view, uri)) {
            return null;
        }
        // Non-GET requests and requests made while offlinePkgName is null always go to the base
        // handler, because the offline lookup below needs both a package name and the GET method.
        boolean isDocument = request.isForMainFrame() && isRequestDocument(request.getRequestHeaders());
        String requestUrl = uri.toString();
        if (isDocument) {
            String appName = getH5AppName(uri);
            if (!TextUtils.equals(this.offlinePkgName, appName)) {
                this.offlinePkgName = appName;
                this.offlineSourceHitTimes = 0;
                this.offlineOldSourceHitTimes = 0;
                LogUtil.d("OfflinePkgRecord", "Load h5AppName: " + offlinePkgName + " from url: " + requestUrl);
            }
            // For documents, the lookup key becomes the app's index.html, so any page path in the
            // app is served from the packaged entry file; for a non-matching host this gives null,
            // and offlinePkgName is null as well.
            requestUrl = getOfflinePkgDocUrl(uri);
        }
        if (!TextUtils.isEmpty(offlinePkgName) && request.getMethod().equalsIgnoreCase("GET")) {
            AbsWebTurbo h5cWebTurbo = BaseData.h5cWebTurbo;
            if (h5cWebTurbo != null) {
                // Subresource requests use their own URL, together with the package name kept from
                // the last document request.
                WebResourceResponse offlinePkgResource = h5cWebTurbo.interceptRequest(view, offlinePkgName, requestUrl);
                if (offlinePkgResource != null) {
                    if (isDocument) {
                        offlineSourceEntryHit = true;
                    }

                    LogUtil.d("OfflinePkgRecord", "命中离线包资源：" + requestUrl);
                    return offlinePkgResource;
                }
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    protected void showErrorPage(final int errorCode, final String description) {
        super.showErrorPage(errorCode, description);
        if (this.webErrorView != null && this.webView != null) {
            // The background colour follows the current light or dark theme, using epaysdk_bg from
            // resources when no themed value applies.
            int bgColor = LightDarkSupport.getColor(this.webView.getContext(), "epaysdk_bg", R.color.epaysdk_bg);
            this.webErrorView.setBackgroundColor(bgColor);
            if (this.webErrorView instanceof H5CErrorView) {
                ((H5CErrorView) this.webErrorView).setWebViewErrorUrls(this.postUrl, this.webView.getUrl(), lastRequestUrl);
            }
        }
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (controller != null && this.webView != null) {
            final String h5cScene = controller.getH5cScene();
            // The network check runs asynchronously; the scene, error code and description are
            // captured now so the report matches this error even if the page changes before the
            // callback runs.
            NsTools.check(new NsTools.CheckCallback() {

                @Override
                public void onData(int checkCode, Map<String, String> map) {
                    if (map != null) {
                        map.put("h5cScene", h5cScene);
                        map.put("checkCode", "" + checkCode);
                        map.put("errorCode", "" + errorCode);
                        map.put("errorDesc", description);
                        ExceptionUtil.uploadSentry("EP5C85", h5cScene + "网络检测异常", map);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
