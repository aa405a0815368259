/*
 * Hosts an H5 page in a fragment. Arguments from newInstance are read into url and titleConfig.
 * onViewCreated checks them, builds the title bar, a pooled WebView, the error view and the
 * progress bar, and hands these views to an H5CWebViewDelegate that loads the page and receives
 * the forwarded lifecycle and activity-result calls. A failed check or a failed setup ends the
 * page through exit, which reports a ControllerResult to H5CController. A url carrying the
 * requestFsTransparent query parameter switches on transparent mode, which clears view backgrounds
 * and changes the status bar color.
 */
package com.netease.epay.sdk.h5c.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.speed.SpeedFrameLayout;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.INamedPage;
import com.netease.epay.sdk.base.ui.IWebViewFragmentService;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.ui.WebViewFragmentDelegate;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.NetworkUtils;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.inbar.InnerBarUtils;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.SwebProgressBar;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.h5c.Constants;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.R;
import com.netease.epay.sdk.h5c.msg.H5cWebViewOptionMsg;
import com.netease.epay.sdk.h5c.turbo.H5CWebViewCacheHolder;
import com.netease.epay.sdk.h5c.turbo.offlinepkg.OfflinePkgUtils;
import com.netease.epay.sdk.h5c.util.ActivityResultCallbackHandler;
import com.netease.epay.sdk.h5c.util.H5cNamedPageHelper;
import com.netease.epay.sdk.h5c.util.QuickBackClickHandler;
import com.netease.epay.sdk.h5c.view.H5CErrorView;
import com.netease.epay.sdk.h5c.view.H5cWebView;

/**
 * Listens for clicks on the title bar and the error view buttons, and receives the web view
 * callbacks declared by IWebViewFragmentService.
 */
public class H5CWebViewFragment extends FullSdkFragment implements View.OnClickListener,
        IWebViewFragmentService, INamedPage {

    public static final String TAG = "H5CWebViewFragment";

    private ActivityTitleBar bar;

    private H5CWebViewDelegate delegate;

    private ImageView viewBack;
    private ImageView viewClose;

    private LinearLayout webViewContainer;
    private H5cWebView webView;
    private H5CErrorView webErrorView;
    private SwebProgressBar progressBar;

    private String url;
    private H5cPageConfig titleConfig;
    private QuickBackClickHandler quickBackClickHandler;

    /**
     * Walks from the view up through its parents while each parent is a View, clearing every
     * background on the way. It stops at the first parent that is not a View, such as the view
     * root, and it leaves siblings untouched.
     */
    private static void clearBackgroundUpwards(View view) {
        while (view != null) {
            view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            view.setBackgroundColor(Color.TRANSPARENT);
            if (!(view.getParent() instanceof View))
                break;
            view = (View) view.getParent();
        }
    }

    /**
     * Wraps the code and message in a ControllerResult bound to the hosting activity. Inside an
     * H5CWebViewActivity it always sets the finish reason to ERROR_PARAM before dealResult runs.
     */
    private void exit(String errCode, String msg) {
        ControllerResult c = new ControllerResult(errCode, msg);
        FragmentActivity fa = getActivity();
        c.activity = fa;
        if (fa instanceof H5CWebViewActivity) {
            ((H5CWebViewActivity) fa).setFinishReason(Constants.ActivityFinishReason.ERROR_PARAM);
        }
        H5CController.dealResult(c);
    }

    private void loadUrl() {
        delegate.loadUrl();
    }

    /**
     * Clears backgrounds depth-first over the view and every descendant it has at the time of the
     * call.
     */
    private static void makeViewHierarchyTransparent(View view) {
        if (view == null) return;
        // Set background transparent
        view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.setBackgroundColor(Color.TRANSPARENT);

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                makeViewHierarchyTransparent(group.getChildAt(i));
            }
        }
    }

    /**
     * Combines both passes: the ancestor chain and the whole subtree become transparent, while
     * siblings of the ancestors keep their backgrounds.
     */
    public static void makeWholeTreeTransparent(View view) {
        clearBackgroundUpwards(view);
        makeViewHierarchyTransparent(view);
    }

    /**
     * True only when the host is an H5CWebViewActivity whose needIntercept returns true; any other
     * host never intercepts.
     */
    private boolean needInterceptClose() {
        FragmentActivity activity = getActivity();
        return activity instanceof H5CWebViewActivity &&
                ((H5CWebViewActivity) activity).needIntercept();
    }

    /**
     * The keys "url" and "page_config" must match the ones readArgs uses, and the config is stored
     * as Serializable.
     */
    public static H5CWebViewFragment newInstance(String url, H5cPageConfig config) {
        H5CWebViewFragment webViewFragment = new H5CWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putSerializable("page_config", config);
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    private void onClosePage() {
        // An intercepting host keeps the activity open, so the close button does nothing.
        if (needInterceptClose()) return;
        if (getActivity() != null) getActivity().finish();
    }

    private void openNetworkDiagnostic() {
        String networkDiagnosticUrl = webErrorView.getNetworkDiagnosticUrl();
        // If the error view has no diagnostic URL, the diagnose click opens nothing.
        if (!TextUtils.isEmpty(networkDiagnosticUrl)) {
            WebViewActivity.launch(getActivity(), networkDiagnosticUrl);
        }
    }

    /**
     * 读取参数, 如果存在返回异常信息, 如果成功则返回 null
     */
    private String readArgs() {
        // Sets url and titleConfig as a side effect even when it returns an error. Example: an
        // empty url with a config that has html returns null, so the page can load from html
        // alone.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            titleConfig = (H5cPageConfig) args.getSerializable("page_config");
            if (titleConfig == null) {
                return "打开页面配置为空";
            }
            if (TextUtils.isEmpty(url) && !titleConfig.hasHtml()) {
                return "url为空或者html为空";
            }
            return null;
        }
        return "页面配置为空";
    }

    private H5cWebView requireWebView() {
        // The view may come from a cache, so the scroll bars, layout params and background are
        // reapplied on every obtain.
        H5cWebView h5cWebView = H5CWebViewCacheHolder.getInstance().obtain(getContext());

        h5cWebView.setHorizontalScrollBarEnabled(false);
        h5cWebView.setVerticalScrollBarEnabled(false);
        // Uses LinearLayout params because the view is added to the LinearLayout
        // webview_container.
        h5cWebView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        h5cWebView.setBackgroundColor(getResources().getColor(R.color.epaysdk_bg));
        h5cWebView.setContentDescription("epaysdk_bg");
        return h5cWebView;
    }

    private void setupTransparentWebView(View view) {
        // Does nothing unless url is non-empty and carries requestFsTransparent. Otherwise it
        // clears the WebView itself and then the fragment view tree together with its ancestors.
        if (TextUtils.isEmpty(url)) return;
        if (!shouldUseTransparentWebView()) return;
        webView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        webView.setBackgroundColor(Color.TRANSPARENT);
        makeWholeTreeTransparent(view);
    }

    private void setupViews(View view) {
        // The delegate is created first but gets its views only in initView, after every view
        // below has been found.
        delegate = new H5CWebViewDelegate(this, url, titleConfig);
        bar = rootView.findViewById(R.id.atb);
        bar.setVisibility(titleConfig.titleVisible ? View.VISIBLE : View.GONE);

        viewBack = bar.findViewById(R.id.ivBack);
        viewClose = bar.findViewById(R.id.ivClose);

        bar.setBackShow(titleConfig.showBack);
        bar.setCloseShow(titleConfig.showClose);

        // Saves the action menu state before any title change; restoreActionMenu returns the bar
        // to this saved state.
        bar.saveActionMenuStates();
        if (titleConfig.hasTitle()) {
            bar.setTitle(titleConfig.title);
        }

        bar.setCloseListener(this);
        bar.setBackListener(this);

        // webView
        long start = System.currentTimeMillis();
        webViewContainer = view.findViewById(R.id.webview_container);
        webView = requireWebView();
        webViewContainer.addView(webView);
        SpeedManager.getInstance().markWebViewCreate(start, System.currentTimeMillis());

        // webError
        webErrorView = view.findViewById(R.id.webErrorView);
        webErrorView.setOnRetryBtnClickListener(this);

        // progressBar
        progressBar = view.findViewById(R.id.progressbar);

        delegate.initView(this, webView, webErrorView, progressBar);

        // Bound to this WebView instance. backKeyAction consults it, and doUpdateVisitedHistory
        // resets it.
        quickBackClickHandler = new QuickBackClickHandler(webView);
        webErrorView.setExitListener(this);
        webErrorView.setNetworkDiagnoseListener(this);

        View egg = findV(R.id.view_egg_info);
        OfflinePkgUtils.addEggViewClick(egg, delegate);

        // A failure while making the views transparent is only reported under its code; it does
        // not abort setup or loading.
        try {
            setupTransparentWebView(view);
        } catch (Throwable e) {
            ExceptionUtil.handleException(e, "EP5C80");
        }
    }

    /**
     * Only the presence of the parameter matters, so any value counts. Example:
     * "...?requestFsTransparent=1" gives true, and a url without it gives false.
     */
    private boolean shouldUseTransparentWebView() {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        String requestParam = uri.getQueryParameter("requestFsTransparent");
        return requestParam != null;
    }

    @Override
    protected void back(View backView) {
        super.back(backView);
        if (getActivity() != null) getActivity().onBackPressed();
    }

    @Override
    public boolean backKeyAction() {
        // Tells the delegate about the navigation first, then lets the quick-back handler decide.
        // Before setupViews has run, the handler is null and the method returns false.
        if (delegate != null) {
            delegate.onWebViewNavClick();
        }
        if (quickBackClickHandler != null) {
            return quickBackClickHandler.handleBack();
        }
        return false;
    }

    @Override
    public void changeBackIcon(WebView webView) {

    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        LogUtil.d("SDK.H5C", "doUpdateVisitedHistory: " + url + ", isReload: " + isReload);
        // A change in history clears the quick-back state, so quick-back timing starts over from
        // the new entry.
        if (quickBackClickHandler != null) {
            quickBackClickHandler.reset();
        }
    }

    @NonNull
    @Override
    public String getPageName() {
        return H5cNamedPageHelper.getPageName(this);
    }

    @Override
    protected void initStatusBarColor() {
        // Transparent pages take the themed "epaysdk_nav_bg" color, falling back to the mask color
        // resource; other pages keep the base behavior.
        if (shouldUseTransparentWebView()) {
            @ColorInt
            int navColor = LightDarkSupport.getColor(getContext(), "epaysdk_nav_bg", R.color.epaysdk_v2_alert_mask_bg);
            InnerBarUtils.initStatusBarColor(getActivity(), navColor);
        } else {
            super.initStatusBarColor();
        }
    }

    public boolean isTitleBarVisible() {
        // Reads bar, so it needs setupViews to have completed.
        return bar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate handles the result first, then any callback that the page has registered on
        // the WebView.
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
        ActivityResultCallbackHandler callback = webView.getPageResultCallback();
        if (callback != null) {
            callback.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view identity. The error-view buttons are compared against the instances
        // the error view currently returns.
        if (view == viewBack) {
            back(view);
        } else if (view == viewClose) {
            onClosePage();
        } else if (view == webErrorView.getRetryButton()) {
            // Retrying while offline only shows a toast. When online, it hides the error view,
            // shows the WebView and reloads the current page.
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtil.show(getContext(), "当前网络不可用，请检查网络配置");
                return;
            }
            webErrorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        } else if (view == webErrorView.getExitButton()) {
            if (getActivity() instanceof H5CWebViewActivity) {
                ((H5CWebViewActivity) getActivity()).setFinishReason(Constants.ActivityFinishReason.ERROR_PAGE);
            }
            // Ends the page with FC2701, putting the error view's error info into the message.
            exit("FC2701", "页面加载失败[" + webErrorView.getErrorInfo() + "]");
        } else if (view == webErrorView.getDiagnoseButton()) {
            openNetworkDiagnostic();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fills url and titleConfig before inflation; the error result is checked later in
        // onViewCreated.
        readArgs();
        View view = inflater.inflate(R.layout.epaysdk_h5c_frag, container, false);
        // Wraps the layout for speed tracking under the host activity's simple name, so the
        // fragment must already be attached.
        return SpeedFrameLayout.wrapper(getActivity().getClass().getSimpleName(), view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onWebViewPause();
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onWebViewResume();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the arguments are validated first, setup needs the fields they fill, and
        // loading needs the delegate that setup creates.
        String errMsg = readArgs();
        if (!TextUtils.isEmpty(errMsg)) {
            exit("FC1503", errMsg);
            return;
        }

        try {
            setupViews(view);
        } catch (Throwable t) {
            LogUtil.e(TAG, "setupViews failed, exit. error: %s", t.getMessage());
            // Any throwable during setup ends the page with FC1503 and skips loading.
            exit("FC1503", "WebView创建失败");
            return;
        }

        // Runs only when both validation and setup have succeeded.
        loadUrl();
    }

    @Override
    public void restoreActionMenu() {
        bar.restoreActionMenuStatus();
    }

    @Override
    public void setTitleText(String text) {
        // A title fixed in the page config always wins over titles reported by the page, and empty
        // page titles are ignored.
        if (titleConfig.hasTitle()) return;
        if (!TextUtils.isEmpty(text)) {
            bar.setTitle(text);
        }
    }

    public void updateTitleConfig(@NonNull H5cWebViewOptionMsg msg) {
        // Overrides the config's visibility, back and close flags and title directly from the
        // message.
        bar.setVisibility(msg.visible ? View.VISIBLE : View.GONE);
        bar.setBackShow(msg.showBack);
        bar.setCloseShow(msg.showClose);
        bar.setTitle(msg.title);
    }

    public void loadUrl(String url) {
        // Does nothing before setupViews has created the delegate.
        if (delegate != null) {
            delegate.loadUrl(url);
        }
    }

}
