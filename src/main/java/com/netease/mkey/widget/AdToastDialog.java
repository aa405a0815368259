/*
 * Shows a bitmap ad in a dialog with a transparent background, with optional auto-dismiss after a
 * configured number of seconds. Each time it shows, it records an "ad_toast" frequency entry and
 * logs an exposure event. On a tap it dismisses itself, requests a fresh "ad_toast" ad config,
 * opens that config's link and logs a click event. The image view exists only after onCreate, and
 * Dialog runs onCreate on the first show(), so showAd must show the dialog before it touches the
 * view. A pending auto-dismiss is cancelled whenever the dialog is dismissed.
 */
package com.netease.mkey.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.image2.ViewUtils;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.pagelog.PageLogger;
import com.netease.mkey.pagelog.event.PageEventType;
import com.netease.mkey.pagelog.tracker.PageUtils;
import com.netease.mkey.migrate.AdConfigManager;
import com.netease.mkey.migrate.MigrateFrequency;

/**
 * 页面内弹出toast广告
 */
public class AdToastDialog extends Dialog {
    private ImageView adImageView;
    /**
     * Used only to get the page name that goes into the exposure and click log parameters.
     */
    private Fragment fragment;

    public AdToastDialog(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Returns without showing anything when the config is null or the bitmap is null or recycled.
     * Any exception after that point is swallowed, so a failure while showing or logging never
     * reaches the caller.
     */
    public void showAd(Bitmap imageBitmap, DataStructure.GameAdConfig cfg) {
        if (cfg == null || imageBitmap == null || imageBitmap.isRecycled()) {
            return;
        }

        try {
            // show() comes first because it triggers onCreate, which assigns adImageView; without
            // it the next lines would hit a null view on the first call.
            if (!isShowing()) {
                show();
            }
            MigrateFrequency.recordFrequency(getContext(), "ad_toast");
            adImageView.setImageBitmap(imageBitmap);
            adImageView.setVisibility(View.VISIBLE);
            // The duration is in seconds. For example, a duration of 3 posts the dismiss after 3 *
            // 1000 = 3000 ms. Removing the old callback first means a repeat call restarts the
            // timer instead of stacking timers. A duration of zero or less leaves the dialog up
            // until the user dismisses it.
            if (cfg.duration > 0) {
                adImageView.removeCallbacks(dismissRunnable);
                adImageView.postDelayed(dismissRunnable, ((long)cfg.duration) * 1000);
            }

            PageLogger.ParamBuilder builder = new PageLogger.ParamBuilder();
            builder.addParam("page_id", PageUtils.getFragmentPageName(fragment));
            builder.addParam("type", "2");
            String game = AdConfigManager.loadAdConfigGame(getContext());
            // An empty game or URL is logged as "-9999". The content field is always "-9999".
            builder.addParam("game", TextUtils.isEmpty(game) ? "-9999" : game);
            String url = cfg.resolveTargetUrl();
            builder.addParam("url", TextUtils.isEmpty(url) ? "-9999" : url);
            builder.addParam("content", "-9999");
            PageLogger.logEventWithParams(PageEventType.EXPOSURE_AD_PLACE, builder.getParams());
        } catch (Exception e) {

        }
    }

    /**
     * The isShowing check makes a timer that fires after the dialog is already gone do nothing.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can be closed with the back key or by touching outside it. Either way the
        // dismiss listener below runs.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.toast_ad_dialog_layout);
        adImageView = findViewById(R.id.toast_ad_iv);

        adImageView.setOnClickListener(new ViewUtils.DebouncedViewListener() {

            // Called with the config returned by requestAdConfig. A null config means nothing is
            // opened and nothing is logged. The link is opened before the logging block, so a
            // logging exception cannot stop navigation.
            private void openAdAndLog(DataStructure.GameAdConfig adConfig) {
                if (adConfig == null) {
                    return;
                }
                AdConfigManager.openAdLink(AdToastDialog.this.getContext(), adConfig);

                try {
                    PageLogger.ParamBuilder builder = new PageLogger.ParamBuilder();
                    builder.addParam("page_id", PageUtils.getFragmentPageName(fragment));
                    builder.addParam("type", "2");
                    String game = AdConfigManager.loadAdConfigGame(AdToastDialog.this.getContext());
                    builder.addParam("game", TextUtils.isEmpty(game) ? "-9999" : game);
                    String url = adConfig.resolveTargetUrl();
                    builder.addParam("url", TextUtils.isEmpty(url) ? "-9999" : url);
                    builder.addParam("content", "-9999");
                    PageLogger.logEventWithParams(PageEventType.CLK_AD_PLACE, builder.getParams());
                } catch (Exception e) {

                }
            }

            @Override
            protected void onDebouncedClick(View v) {
                // The dialog is dismissed before the config request, so it closes at once no
                // matter how long the request takes.
                AdToastDialog.this.dismiss();

                AdConfigManager.requestAdConfig(v.getContext(), "ad_toast", this::openAdAndLog);
            }
        });
        // Cancels any pending auto-dismiss so the timer does not outlive the dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adImageView != null) {
                    adImageView.removeCallbacks(dismissRunnable);
                }
            }
        });
    }
}
