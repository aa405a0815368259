/*
 * Shows a web page in a WebView for the account passed in the launching Intent, and routes special
 * links to in-app handlers. onCreate reads three serialized extras and configures the WebView.
 * onPostResume calls refreshPage, which waits for the options menu and then calls loadOrRefresh.
 * That method either reuses the URL held in the static URL_CACHE or starts GameInfoTask, directly
 * or after a LoginHelper login, and the task's result is cached and passed to loadPage.
 * PageWebViewClient filters navigations and subresource requests, FullscreenChromeClient overlays
 * video custom views on the window, and LongClickListener offers to save long-pressed images once
 * storage permission is granted.
 */
package com.netease.mkey.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.Logger;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.util.ActivityHelper;
import com.netease.mkey.util.AppUrlHelper;
import com.netease.mkey.util.FileDownloader2;
import com.netease.mkey.util.LoginHelper;
import com.netease.mkey.util.WebViewConfigurator;
import com.netease.mkey.util.webhandler.AppInfoUrlHandler;
import com.netease.mkey.util.webhandler.DownloadUrlHandler;
import com.netease.mkey.util.webhandler.ExternalAppUrlHandler;
import com.netease.mkey.util.webhandler.ReminderUrlHandler;
import com.netease.mkey.util.webhandler.UploadUrlHandler;
import com.netease.mkey.view.FileUploadWebView;
import com.netease.mkey.view.RefreshActionView;
import com.netease.mkey.widget.PopupMenuDialog;
import com.netease.mkey.widget.TimedLruCache;
import com.netease.permission.PermissionManager;
import com.netease.permission.PermissionRequest2;
import com.netease.permission.core.RxPermissions;

import app.image2.ViewUtils;

import java.io.ByteArrayInputStream;

public class GameAssistantWebActivity extends BaseActivity {
    /**
     * Static, so one cache is shared by every instance of this activity and outlives any single
     * instance within the process; entries are keyed by getCacheKey.
     */
    private static final TimedLruCache<String> URL_CACHE = new TimedLruCache<>(30, 3600000L);

    private final Handler handler = new Handler();
    /**
     * Required extra: onCreate finishes the activity when it is missing, so later code reads it
     * without null checks.
     */
    private DataStructure.UserAccount assistantInfo;

    /**
     * Required like assistantInfo; its secret field goes into both the cache key and the server
     * request.
     */
    private DataStructure.SecretRecord userInfo;

    /**
     * Optional extra: getServerName falls back to an empty string when it is null, but
     * loadOrRefresh and the code-3 branch read its key and value.
     */
    private DataStructure.EncodedEntry serverInfo;

    /**
     * Created lazily by getFileChooserHelper; use that getter rather than this field.
     */
    private UploadUrlHandler fileChooserHelper;

    /**
     * Set only by onCreateOptionsMenu; refreshPage keeps rescheduling itself until it becomes
     * true.
     */
    private boolean menuReady;

    /**
     * True from GameInfoTask.onPreExecute until onPostExecute, so onPostResume does not start a
     * second request while one is in flight.
     */
    private boolean loading;

    /**
     * False until the first loadPage call; after that loadPage reloads the current page instead of
     * loading the given URL.
     */
    private boolean pageLoaded;

    private FileUploadWebView webView;

    /**
     * Holder that is added to the decor view while a custom view is shown; it is null otherwise.
     */
    private FullscreenHolder fullscreenView;

    /**
     * Non-null exactly while fullscreen is active; enterFullscreen and exitFullscreen use it as
     * the state flag.
     */
    private View customView;

    private WebChromeClient.CustomViewCallback customViewCallback;

    private LoginHelper loginHelper;


    /**
     * Shared by both login paths, in loadOrRefresh and in the code-3 retry: a successful login
     * requests the page URL again, passing the login's param and serverId to the task.
     */
    private LoginHelper.LoginCallback loginCallback = new LoginHelper.LoginCallback() {
        @Override
        public void onLoginSuccess(String param, byte[] guestId, String guestTicket, String serverId,
                                            boolean remember) {
            new GameInfoTask(param, serverId).execute();
        }

        @Override
        public void onLoginCancel() {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Consumes a long press only on images with a known URL, so long presses elsewhere keep the
     * WebView's default behaviour.
     */
    class LongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            WebView wv = (WebView)v;
            WebView.HitTestResult result = wv.getHitTestResult();
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // An image hit with no extra has no URL to save, so the event is passed on rather
                // than consumed.
                if (result.getExtra() == null) {
                    return false;
                }
                showImageMenu(result.getExtra());
                return true;
            }
            return false;
        }

        /**
         * Only the save item does anything. It asks for WRITE_EXTERNAL_STORAGE with a rationale,
         * and the download itself waits for StoragePermissionCallback.onGranted.
         */
        private void onSaveItemSelected(final String imagePath, MenuItem item) {
            if (item.getItemId() == R.id.save) {
                RxPermissions rxPermissions = PermissionManager.getInstance().getRxPermissionsForActivity(GameAssistantWebActivity.this);
                StoragePermissionCallback callback = new StoragePermissionCallback(imagePath);
                PermissionRequest2.Builder requestBuilder = new PermissionRequest2.Builder();
                requestBuilder.addPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                requestBuilder.setRationale(getString(R.string.permission_explanation_storage));
                requestBuilder.setShowRationale(true);
                rxPermissions.request(callback, requestBuilder.build());
            }
        }

        private void showImageMenu(String url) {
            PopupMenuDialog.Builder builder = new PopupMenuDialog.Builder(GameAssistantWebActivity.this);
            builder.inflateMenu(R.menu.webview_image_pressed);
            builder.setShowIcon(false);
            builder.setOnMenuItemSelectedListener(item -> {
                onSaveItemSelected(url, item);
            });
            builder.show();
        }

        /**
         * Carries the image URL across the asynchronous permission request so the download can
         * start once access is granted.
         */
        class StoragePermissionCallback implements com.netease.permission.PermissionCallback {
            private final String imagePath;

            StoragePermissionCallback(String imagePath) {
                this.imagePath = imagePath;
            }

            @Override
            public void onGranted() {
                String downloadPath = FileDownloader2.getDownloadDirectory(getApplicationContext());
                // Writes into the app's download directory; the same path is handed to
                // SaveImageCallback so the success toast can name it.
                FileDownloader2.downloadFileWithRename(imagePath, downloadPath, new SaveImageCallback(downloadPath));
            }

            @Override
            public void onDenied(boolean isPermanent) {
                // A non-permanent denial shows nothing, so the user can simply try again; only a
                // permanent denial tells them to enable storage access.
                if (isPermanent) {
                    showToast("权限不足！请为将军开启“存储”权限");
                }
            }

            @Override
            public void onShowRationale() {
                showToast("权限不足！请为将军开启“存储”权限");
            }

            class SaveImageCallback implements FileDownloader2.DownloadListener {
                private final String downloadPath;

                SaveImageCallback(String downloadPath) {
                    this.downloadPath = downloadPath;
                }


                @Override
                public void onFail() {
                    showToast("保存图片失败!");
                }

                @Override
                public void onSuccess() {
                    showToast(String.format("图片已保存至 %s 文件夹", downloadPath));
                }

                /**
                 * Progress is ignored; the user only sees the final success or failure toast.
                 */
                @Override
                public void onProgress(float progress) { }
            }
        }
    }

    private class FullscreenChromeClient extends WebChromeClient {
        /**
         * setFlags uses FLAG_FULLSCREEN as the mask, so exit=true writes 0 into that bit and
         * clears it, while exit=false sets it. No other window flag is touched.
         */
        private void setFullscreenFlag(boolean exit) {
            int flag = exit ? 0
                    : WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        private void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
            // Only one custom view can be shown at a time. A second request is refused at once by
            // reporting it hidden through its own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            fullscreenView = new FullscreenHolder(GameAssistantWebActivity.this);
            // Both the custom view and the holder use -1, MATCH_PARENT, so the video covers the
            // whole decor view above the WebView.
            fullscreenView.addView(view, new FrameLayout.LayoutParams(-1, -1));
            decor.addView(fullscreenView, new FrameLayout.LayoutParams(-1, -1));
            customView = view;
            setFullscreenFlag(false);
            customViewCallback = callback;
        }

        /**
         * Undoes enterFullscreen in reverse: it clears the flag, detaches the holder, drops the
         * references and then tells WebView the view is gone. It returns early when nothing is
         * shown, so repeated hide calls are harmless.
         */
        private void exitFullscreen() {
            if (customView == null) {
                return;
            }
            setFullscreenFlag(true);
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.removeView(fullscreenView);

            fullscreenView = null;
            customView = null;
            customViewCallback.onCustomViewHidden();

            if (webView != null)
                webView.setVisibility(View.VISIBLE);
        }

        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(GameAssistantWebActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            return frameLayout;
        }

        @Override
        public void onHideCustomView() {
            exitFullscreen();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The spinner stays visible for every progress value below 100 and is hidden only when
            // the load completes.
            if (newProgress != 100) {
                setProgressBarIndeterminateVisibility(true);
            } else {
                setProgressBarIndeterminateVisibility(false);
            }
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            enterFullscreen(view, callback);
        }
    }

    /**
     * Handle page loading.
     */
    private class PageWebViewClient extends WebViewClient {
        /**
         * Each handler is created with this activity as its context and reused for the client's
         * lifetime.
         */
        private AppInfoUrlHandler navigationHandler = new AppInfoUrlHandler(GameAssistantWebActivity.this);
        private ReminderUrlHandler alarmUrlHandler = new ReminderUrlHandler(GameAssistantWebActivity.this);
        private DownloadUrlHandler resourceInterceptor = new DownloadUrlHandler(GameAssistantWebActivity.this);

        private ExternalAppUrlHandler schemeHandler = new ExternalAppUrlHandler(GameAssistantWebActivity.this);

        /**
         * Top-level page URL recorded in onPageStarted; shouldInterceptRequest passes it to the
         * download handler's isAllowed as the page making each request.
         */
        private String lastUrl;

        /**
         * Returns true when the URL was taken over by an in-app handler, in this order: app URLs,
         * downloads, external apps, then the mkey scheme. The first handler that accepts the URL
         * wins, and dispatch happens as a side effect of the call.
         */
        private boolean shouldHandleUrl(final WebView view, final String url) {
            Logger.debug("url: " + url);
            if (AppUrlHelper.handleAppUrl(GameAssistantWebActivity.this, url)) {
                return true;
            }
            Uri uri = Uri.parse(url);
            if (resourceInterceptor.handleDownload(view, uri)) {
                return true;
            }
            if (schemeHandler.handleExternalApp(view, uri)) {
                return true;
            }
            if (uri != null) {
                String scheme = uri.getScheme();
                // For mkey URLs the hosts alarm, csa and app go to their handlers. Any other host
                // still returns true, so the URL is swallowed without action; a URL with no host
                // returns false and loads normally.
                if (scheme!= null && scheme.equals("mkey")) {
                    String host = uri.getHost();
                    if (host != null) {
                        if (host.equals("alarm")) {
                            alarmUrlHandler.handleUrl(view, uri);
                        } else if (host.equals("csa")) {
                            getFileChooserHelper().handleUpload(view, uri);
                        } else if (host.equals("app")){
                            navigationHandler.shouldHandle(view, uri);
                        }
                    } else {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // shouldHandleUrl dispatches as it checks, so a URL it claims is handled here and then
            // stopped. Empty, handled or blocked URLs never become lastUrl.
            if (url != null && url.length() >= 1
                    && !shouldHandleUrl(view, url)
                    && !AppUrlHelper.isBlockedUrl(url)) {
                lastUrl = view.getUrl();
            } else {
                view.stopLoading();
            }
        }

        @Deprecated
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            // Returning null lets WebView fetch the resource itself; empty URLs and requests the
            // download handler rejects take this path.
            if (url == null || "".equals(url)) {
                return null;
            }
            final Uri uri = Uri.parse(url);
            boolean interceptReject = !resourceInterceptor.isAllowed(lastUrl, url, true);
            if (interceptReject) {
                return null;
            }
            // This callback runs off the main thread, so the download is posted to the Handler
            // created with the activity on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resourceInterceptor.handleDownload(view, uri);
                }
            });
            // An allowed request is answered with an empty text/plain body, so WebView receives no
            // content for it while the posted handler deals with it.
            ByteArrayInputStream data = new ByteArrayInputStream(new byte[0]);
            return new WebResourceResponse("text/plain", "UTF-8", data);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldHandleUrl(view, url);
        }
    }

    /**
     * Joins server name, secret and user id with spaces; for example "s1", "abc" and "42" give "s1
     * abc 42", and with no serverInfo the key becomes " abc 42".
     */
    private String getCacheKey() {
        return getServerName() + " " + userInfo.secret + " " + assistantInfo.userId;
    }

    private UploadUrlHandler getFileChooserHelper() {
        if (fileChooserHelper == null) {
            fileChooserHelper = new UploadUrlHandler(this);
        }
        return fileChooserHelper;
    }

    private String getCachedUrl() {
        // Passes a freshness window of 5 * 60 * 1000 = 300000 ms, five minutes, in addition to the
        // TTL set by putWithTtl.
        return URL_CACHE.getIfFresh(getCacheKey(), 5 * 60 * 1000L);
    }

    private String getServerName() {
        return serverInfo == null ? "" : serverInfo.key;
    }

    /**
     * Without a network it shows a message and loads nothing, and pageLoaded stays false.
     * Otherwise it loads the URL the first time and reloads the current page on later calls,
     * ignoring the argument. It then wires the back and exit buttons and marks the page loaded.
     */
    private void loadPage(final String url) {
        if (!isNetworkAvailable()) {
            dialogHelper.showMessage("网络不可用，请检查网络设置！", "返回");
            return;
        }
        if (!pageLoaded) {
            webView.loadUrl(url);
        } else {
            webView.reload();
        }

        View backBtn = findViewById(R.id.nav_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        View exitBtn = findViewById(R.id.exit_web);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        pageLoaded = true;
    }

    private void loadOrRefresh(String url, boolean forceReload) {
        setProgressBarIndeterminateVisibility(true);
        if (url == null) {
            // A null url means there is no cached URL. Servers with category 2 log in first, and
            // the login callback starts GameInfoTask; all others query straight away with no login
            // data.
            if (serverInfo != null && serverInfo.category == 2) {
                loginHelper.login(serverInfo.key, serverInfo.value, loginCallback);
            } else {
                new GameInfoTask(null, null).execute();
            }
        } else {
            // Reads the URL the WebView actually shows, which can differ from the cached one after
            // in-page navigation; that URL takes priority when reloading.
            String loadedUrl = ((WebView) findViewById(R.id.web)).getUrl();
            // Without forceReload an already loaded page is kept and only the spinner is hidden.
            // For example, on return from the background with a page showing, nothing reloads.
            if (!forceReload && loadedUrl!=null) {
                setProgressBarIndeterminateVisibility(false);
            } else {
                loadPage(loadedUrl != null ? loadedUrl : url);
                // Hides the spinner 500 ms after the load starts; onProgressChanged also switches
                // it as loading progresses.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBarIndeterminateVisibility(false);
                    }
                }, 500L);
            }
        }
    }

    @Override
    protected void onRefreshAction(RefreshActionView refreshButton) {
        setProgressBarIndeterminateVisibility(true);
        refreshPage(true);
        super.onRefreshAction(refreshButton);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results the upload helper claims stop here; all others go to the base class and then to
        // the WebView's own file-upload handling.
        if (getFileChooserHelper().onActivityResult(requestCode, resultCode, intent)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
        webView.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        WebView webView = (WebView) findViewById(R.id.web);
        // Walks back through the WebView history first and leaves the activity only when there is
        // no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(5);
        setContentView(R.layout.web_with_nav);
        ActivityHelper.startRevealAnimation(this, savedInstanceState);

        userInfo = null;
        Intent intent = getIntent();
        if (intent != null) {
            userInfo = (DataStructure.SecretRecord) intent.getSerializableExtra("1");
            serverInfo = (DataStructure.EncodedEntry) intent.getSerializableExtra("2");
            assistantInfo = (DataStructure.UserAccount) intent.getSerializableExtra("3");
        }
        // Both extras are needed for the cache key and the server request, so the activity closes
        // as cancelled without building any views. onDestroy checks for that case.
        if (userInfo == null || assistantInfo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // When remember is set, a navigation bar with debounced back and exit buttons is shown;
        // otherwise the whole bar is hidden.
        if (assistantInfo.remember) {
            Button btn = (Button) findViewById(R.id.exit_web);
            btn.setText("返回游戏助手");
            btn.setOnClickListener(new ViewUtils.DebouncedViewListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    finish();
                }
            });

            findViewById(R.id.nav_back).setOnClickListener(new ViewUtils.DebouncedViewListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    onBackPressed();
                }
            });

        } else {
            View bar = findViewById(R.id.nav_bar);
            bar.setVisibility(View.GONE);
        }

        // Resets all three state flags before the first resume triggers loading.
        menuReady = loading = pageLoaded = false;
        setTitle(assistantInfo.avatarUrl);
        loginHelper = new LoginHelper(this);

        WebViewConfigurator configurator;

        webView = findViewById(R.id.web);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        configurator = new WebViewConfigurator(this, webView);
        configurator.setupSettings();
        configurator.enableCache();
        configurator.enableJavaScript();
        configurator.setupUserAgent();
        configurator.setupDownloads();
        // The WebView is re-read from the configurator and cast back to FileUploadWebView, so
        // later code uses whatever instance the configurator returns.
        webView = (FileUploadWebView) configurator.getWebView();
        webView.setBackgroundColor(getResources().getColor(R.color.web_bg));
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new FullscreenChromeClient());
        webView.setOnLongClickListener(new LongClickListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_assistant, menu);
        // Unblocks the polling loop in refreshPage; no page loads until this has run.
        menuReady = true;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is never set up when onCreate finished early for missing extras
        if (webView == null) {
            return;
        }
        // Clears history and loads about:blank so the page stops running, then drops the reference
        // so the pause and resume guards skip it.
        webView.clearHistory();
        webView.loadUrl("about:blank");
        webView = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause needs API level 11 (HONEYCOMB); the null check covers an activity that
        // finished early in onCreate.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isFinishing()) return;
        setProgressBarIndeterminateVisibility(false);
        // Refreshes only when no request is in flight and either no cached URL is left or nothing
        // has been loaded yet. A fresh cache entry with a loaded page means no network call.
        if (!loading && (getCachedUrl() == null || !pageLoaded)) {
            refreshPage(false);
        }

        // If any of the five caller allow-lists or configs is empty, a config update is requested
        // so the URL handlers get their data.
        if (ekeyDb.getEventAlarmApiConfig().callerUrlWhitelist.isEmpty()
                || ekeyDb.getImageUploadConfig().callerUrlPatternWhitelist.isEmpty()
                || ekeyDb.getWebApiPackageConfig().callerConfig.isEmpty()
                || ekeyDb.getWebApiExternalConfig().callerConfig.isEmpty()
                || ekeyDb.getWebApiDownloadConfig().callerConfig.isEmpty()) {
            MessengerService.requestConfigUpdate(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    /**
     * Captures the cached URL once, at call time, then runs a runnable that reposts itself through
     * the holder every 20 ms until menuReady is true. For example, if the menu is ready after
     * about 50 ms, the third run proceeds with the URL captured at the start.
     */
    public void refreshPage(boolean forceReload) {
        final String url = getCachedUrl();
        final DataStructure.Holder<Runnable> holder = new DataStructure.Holder<Runnable>();
        holder.value = new Runnable() {
            @Override
            public void run() {
                if (menuReady) {
                    loadOrRefresh(url, forceReload);
                } else {
                    handler.postDelayed(holder.value, 20);
                }
            }
        };
        handler.postDelayed(holder.value, 20);
    }

    /**
     * Asks the server for the page URL. onPreExecute and onPostExecute run on the main thread
     * around the network call in doInBackground.
     */
    private class GameInfoTask extends AsyncTask<Integer, Integer, DataStructure.ResultBuilder<ServerApi.ExpiringCode>> {

        /**
         * Extra request data. It is null for a direct query, or the param from a successful login.
         */
        private String param1;

        /**
         * Extra request data. It is null for a direct query, or the serverId from a successful
         * login.
         */
        private String param2;

        /**
         * Created in onPreExecute with the current server time offset, so it exists before
         * doInBackground runs.
         */
        private ServerApi serverApi;

        public GameInfoTask(String param1, String param2) {
            this.param1 = param1;
            this.param2 = param2;
        }

        @Override
        protected DataStructure.ResultBuilder<ServerApi.ExpiringCode> doInBackground(Integer... params) {
            try {
                return serverApi.checkAlarmStatus(ekeyDb.getDeviceId(), getServerName(), userInfo.secret,
                        assistantInfo.userId, param1, param2);
            } catch (ServerApi.ApiException e) {
                Logger.logException(e);
                DataStructure.ResultBuilder<ServerApi.ExpiringCode> result = new DataStructure.ResultBuilder<>();
                result.setDefaultError(e.getErrorMessage());
                return result;
            }
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<ServerApi.ExpiringCode> result) {
            super.onPostExecute(result);
            // Cleared before the isFinishing check, so the flag is reset even when the activity is
            // closing.
            loading = false;
            if (isFinishing()) {
                return;
            }
            GameAssistantWebActivity.this.setProgressBarIndeterminateVisibility(false);
            if (!result.hasValue) {
                long code = result.code;
                // Code 2 offers a button that finishes with RESULT_FIRST_USER, code 3 logs in
                // again and repeats the request through loginCallback, and any other code shows
                // the message with a back button.
                if (code == 2) {
                    dialogHelper.showMessageWithButtons(result.message, "去绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    }, "取消", null, true);
                } else if (code == 3) {
                    loginHelper.reLogin(serverInfo.key, serverInfo.value, loginCallback);
                } else {
                    dialogHelper.showMessage(result.message, "返回");
                }
                return;
            }

            String cacheKey = getCacheKey();
            ServerApi.ExpiringCode expiringCode = result.value;
            // expiresAt is in seconds and the cache takes milliseconds; for example, 60 becomes
            // 60000.
            URL_CACHE.putWithTtl(cacheKey, expiringCode.code, expiringCode.expiresAt * 1000L);
            loadPage(result.value.code);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            serverApi = new ServerApi(GameAssistantWebActivity.this, ekeyDb.getServerTimeOffset());
        }
    }

    /**
     * Black full-window container for custom views. Returning true from onTouchEvent consumes
     * touches that reach the holder itself, so they do not fall through to the WebView below.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

}
