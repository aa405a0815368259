package com.netease.mkey.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.netease.mkey.activity.GameCenterDetailsEkeyActivity;
import com.netease.mkey.activity.GameCenterEkeyActivity2;
import com.netease.mkey.core.Logger;
import com.netease.mkey.gamecenter.DataStructure;
import com.netease.mkey.gamecenter.GameCenterUtils;
import com.netease.mkey.util.webhandler.DownloadUrlHandler;
import com.netease.mkey.util.webhandler.SecurityUrlHandler;

public class GameCenterWebViewClient extends WebViewClient {
    private FragmentActivity activity;
    private GameCenterUrlHandler gameCenterHandler;
    private DownloadUrlHandler downloadHandler;
    private SecurityUrlHandler urlHandler;

    public GameCenterWebViewClient(final FragmentActivity activity) {
        this.activity = activity;
        this.gameCenterHandler = new GameCenterUrlHandler(activity);
        this.downloadHandler = new DownloadUrlHandler(activity);
        this.urlHandler = new SecurityUrlHandler(activity);
    }

    private boolean handleUrl(final WebView view, String url) {
        if (AppUrlHelper.handleAppUrl(activity, url)) {
            return true;
        }

        // A null URL is replaced by a placeholder before parsing so the later handlers always
        // receive a Uri.
        final Uri uri = Uri.parse(url == null ? "activity_about:blank" : url);
        if (uri == null) {
            return false;
        }

        if (downloadHandler.handleDownload(view, uri)) {
            return true;
        }

        if (this.urlHandler.shouldOverrideUrl(view, uri)) {
            return true;
        }

        final String scheme = uri.getScheme();
        // Every mkey URI is consumed even when its host is not "gamecenter", so WebView never
        // tries to load the scheme itself.
        if (scheme != null && scheme.equals("mkey")) {
            final String host = uri.getHost();
            // host may be null for an opaque mkey URI, so the constant is compared against it.
            if ("gamecenter".equals(host)) {
                gameCenterHandler.handleMkeyUri(view, uri);
            }
            return true;
        }

        return false;
    }

    /**
     * Only passes the URL to SecurityUrlHandler.setTargetUrl; nothing runs here.
     */
    public void runScript(String url) {
        this.urlHandler.setTargetUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // While the activity is finishing, page starts are ignored and shouldOverrideUrlLoading
        // returns true, which cancels navigation.
        if (activity.isFinishing()) {
            return;
        }

        // Stops a page that is either handled by the chain or blocked; everything else loads
        // normally.
        if (handleUrl(view, url) || AppUrlHelper.isBlockedUrl(url)) {
            view.stopLoading();
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity.isFinishing()) {
            return true;
        }
        return handleUrl(view, url);
    }

    private static final class GameCenterUrlHandler {

        private Context context;

        public GameCenterUrlHandler(Context context) {
            this.context = context;
        }

        /**
         * Only the paths "/list" and "/details" act; any other path is silently ignored.
         */
        public void handleMkeyUri(final WebView view, final Uri uri) {
            final String path = uri.getPath();
            if (path.equals("/list")) {
                openList(view, uri);
            } else if (path.equals("/details")) {
                openDetails(view, uri);
            }
        }

        /**
         * A missing or empty gameid does nothing, while an id with no local app info falls back to
         * the main game-center screen. getQueryParameter throws UnsupportedOperationException for
         * opaque URIs, which is logged.
         */
        private void openDetails(final WebView view, final Uri uri) {
            String gameId;
            try {
                gameId = uri.getQueryParameter("gameid");
            } catch (UnsupportedOperationException e) {
                Logger.logException(e);
                return;
            }
            if (gameId == null || gameId.equals("")) {
                return;
            }
            final DataStructure.AppInfo appInfo = GameCenterUtils.getAppInfo(context, gameId);
            if (appInfo == null) {
                openGameCenter();
                return;
            }
            Intent intent = GameCenterUtils.createAppIntent(context, GameCenterDetailsEkeyActivity.class, appInfo);
            context.startActivity(intent);
        }

        private void openGameCenter() {
            Intent intent = new Intent(context, GameCenterEkeyActivity2.class);
            context.startActivity(intent);
        }

        /**
         * Ignores the view and the URI and always opens the main game-center activity.
         */
        private void openList(final WebView view, final Uri uri) {
            openGameCenter();
        }
    }
}
