/*
 * Picks a splash ad from the stored config and shows its cached image in a top-aligned dialog.
 * show and onCreate both call getSplashAdToShow, which chooses an ad once and caches it in
 * splashAd. onCreate then lays out the dialog and runs AdImageLoader, which waits for the image
 * view to get a size, draws the image, records the display time and arms the timeout. Clicks go
 * through AdClickAction subclasses chosen by the ad's action. Close, cancel, click and timeout
 * each report to SplashAdListener. setActivity must be called before show, or nothing is shown.
 */
package com.netease.mkey.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.netease.mkey.R;
import com.netease.mkey.activity.GameCenterDetailsEkeyActivity;
import com.netease.mkey.activity.GameCenterEkeyActivity2;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.gamecenter.DataStructure.AppInfo;
import com.netease.mkey.gamecenter.GameCenterUtils;
import com.netease.mkey.h5.WebActivity;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.util.PreferenceStore;

import app.image2.BitmapUtils;
import app.image2.DiskCacheUtils;
import app.image2.ViewUtils.DebouncedViewListener;

import com.jakewharton.disklrucache.DiskLruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SplashAdDialog extends Dialog {
    private Activity activity;
    /**
     * Bound to the looper of the thread that builds the dialog; it carries the image loader's size
     * polls and the timeout, all of which are cleared in dismiss.
     */
    private Handler handler = new Handler();
    private PreferenceStore prefs;
    private ImageView adImage;
    private ImageView closeButton;
    private DataStructure.SplashConfig splashConfig;
    /**
     * The chosen ad, cached so later calls to getSplashAdToShow reuse it; it is package-private so
     * click and close listeners can pass it on to the listener.
     */
    DataStructure.SplashAdConfig splashAd;
    SplashAdListener listener;
    /**
     * Game app infos keyed by game id, filled during ad selection and read by createClickListener.
     */
    private HashMap<String, AppInfo> appInfoMap;

    /**
     * Window y offset applied in onCreate, so it must be set before show.
     */
    private int yOffset = 0;

    public SplashAdDialog(Context context) {
        super(context);
        this.prefs = new PreferenceStore(context);
    }

    /**
     * Maps the ad's action to a click listener. Ecard and webview map directly. A gamecenter ad
     * with an empty target id opens the game center, while one with an id needs app info found
     * during selection. Null means the image gets no click listener.
     */
    private View.OnClickListener createClickListener(DataStructure.SplashAdConfig ad) {
        if (ad.action == null) {
            return null;
        }
        if (ad.action.equals("ecard")) {
            return new EcardClickAction(this, ad);
        } else if (ad.action.equals("webview")) {
            return new WebViewClickAction(this, ad);
        } else if (ad.action.equals("gamecenter")) {
            if (ad.actionTargetGameId.equals("")) {
                return new GameCenterClickAction(this, ad);
            } else if (appInfoMap == null) {
                return null;
            } else {
                AppInfo appInfo = appInfoMap.get(ad.actionTargetGameId);
                if (appInfo == null) {
                    return null;
                } else {
                    return new GameCenterDetailClickAction(this, appInfo);
                }
            }
        } else {
            return null;
        }
    }

    private DataStructure.SplashAdConfig getSplashAdToShow() {
        // Without an activity set, no ad is chosen.
        if (activity == null) {
            return null;
        } else if (splashAd != null) {
            return splashAd;
        } else {
            DataStructure.SplashConfig config = loadSplashConfig();
            splashConfig = config;
            if (config != null && config.ads != null && config.ads.size() != 0) {
                // showInterval is in seconds: with 3600 and a last display 30 minutes ago,
                // 1,800,000 ms < 3,600,000 ms, so no ad is shown.
                if (System.currentTimeMillis() - getLastDisplayTime() < ((long) config.showInterval) * 1000) {
                    return null;
                } else {
                    DiskLruCache cache = getAdCache();
                    final ArrayList<DataStructure.SplashAdConfig> availableAds = new ArrayList<>();
                    DataStructure.SplashAdConfig config1;
                    for (@SuppressWarnings("rawtypes")
                    Iterator localIterator = config.ads.iterator(); localIterator.hasNext(); ) {
                        config1 = (DataStructure.SplashAdConfig) localIterator.next();
                        // fromTime and toTime are in seconds. Ads not yet started or already ended
                        // are skipped, and of the rest only those whose image is already in the
                        // disk cache are kept.
                        if (config1.fromTime != null && config1.fromTime.longValue() * 1000 > System.currentTimeMillis()) {
                        } else if (config1.toTime != null && config1.toTime.longValue() * 1000 < System.currentTimeMillis()) {
                        } else if (DiskCacheUtils.contains(cache, config1.getCacheKey())) {
                            availableAds.add(config1);
                        }
                    }
                    if (availableAds.size() == 0) {
                        return null;
                    } else {
                        // Target game ids of gamecenter ads are gathered so their app infos load
                        // in one call.
                        HashSet<String> gameIds = new HashSet<>();
                        for (DataStructure.SplashAdConfig adConfig : availableAds) {
                            if (adConfig.action != null && adConfig.action.equals("gamecenter") && !adConfig.actionTargetGameId.equals("")) {
                                gameIds.add(adConfig.actionTargetGameId);
                            }
                        }
                        appInfoMap = GameCenterUtils.getAppInfosById(getContext(), gameIds);
                        ArrayList<DataStructure.SplashAdConfig> eligibleAds = new ArrayList<>();
                        for (DataStructure.SplashAdConfig adConfig : availableAds) {
                            // Untargeted and non-gamecenter ads stay eligible; a targeted ad stays
                            // only if its game is known and not yet installed.
                            if (adConfig.action == null || !adConfig.action.equals("gamecenter")) {
                                eligibleAds.add(adConfig);
                            } else if (adConfig.actionTargetGameId.equals("")) {
                                eligibleAds.add(adConfig);
                            } else {
                                AppInfo info = appInfoMap.get(adConfig.actionTargetGameId);
                                if (info == null || GameCenterUtils.isInstalled(getContext(), info)) {
                                } else {
                                    eligibleAds.add(adConfig);
                                }
                            }
                        }
                        // If no ad is eligible this is null, and splashAd stays null, so the next
                        // call runs the selection again.
                        splashAd = pickWeightedAd(eligibleAds);
                        return splashAd;
                    }
                }
            } else {
                return null;
            }
        }
    }

    /**
     * 记录的时间晚于当前时间则返回0
     */
    private long getLastDisplayTime() {
        // With no stored time, the default of 0 makes the interval check pass at once.
        long date = this.prefs.getLong(getLastDisplayKey(), 0L);
        if (date > System.currentTimeMillis()) date = 0;
        return date;
    }

    /**
     * Weighted random pick: weights 1 and 3 give a sum of 4, and a draw of 2.5 passes the first ad
     * (running sum 1) and stops at the second (4 >= 2.5). An empty list gives null, and all-zero
     * weights give the first ad, since 0 >= 0.
     */
    private DataStructure.SplashAdConfig pickWeightedAd(ArrayList<DataStructure.SplashAdConfig> ads) {
        long sum = 0L;
        for (DataStructure.SplashAdConfig adConfig : ads) {
            sum += adConfig.weight;
        }
        double std = Math.random() * sum;
        DataStructure.SplashAdConfig ad = null;
        sum = 0L;
        for (DataStructure.SplashAdConfig adConfig : ads) {
            ad = adConfig;
            sum += adConfig.weight;
            if (sum >= std) {
                break;
            }
        }
        return ad;
    }

    private void saveDisplayTime(long date) {
        this.prefs.putLong2(getLastDisplayKey(), date);
    }

    protected DataStructure.SplashConfig loadSplashConfig() {
        return AppHolder.getApp().getDatabase().getSplashConfig();
    }

    protected DiskLruCache getAdCache() {
        return AppHolder.getApp().getImageLoader();
    }

    /**
     * Uses SplashAdDialog's own simple name even in subclasses, giving
     * last_display_timeSplashAdDialog unless a subclass overrides this.
     */
    protected String getLastDisplayKey() {
        return "last_display_time" + SplashAdDialog.class.getSimpleName();
    }

    /**
     * Only sets a flag in FlagStore; it starts no screen itself.
     */
    protected void onEcardClicked(DataStructure.SplashAdConfig ad) {
        FlagStore.put("ntsec_tab_index", 1);
    }

    protected void openGameDetail(AppInfo info) {
        Intent intent = GameCenterUtils.createAppIntent(getContext(), GameCenterDetailsEkeyActivity.class, info);
        // If no intent can be built for the game, the click does nothing beyond the dismiss and
        // the listener call.
        if (intent == null) {
            return;
        }
        getContext().startActivity(intent);
    }

    protected void openGameCenter(DataStructure.SplashAdConfig ad) {
        Intent intent = new Intent(getContext(), GameCenterEkeyActivity2.class);
        getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns the ad already cached by show; if there is none, the dialog closes before any
        // content is set.
        final DataStructure.SplashAdConfig ad = getSplashAdToShow();
        if (ad == null) {
            dismiss();
            return;
        }
        // Back or a touch outside cancels the dialog, which the cancel listener below reports as a
        // close.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Top gravity plus yOffset places the dialog that many pixels below the top.
        getWindow().getAttributes().gravity = Gravity.TOP;
        getWindow().getAttributes().y = this.yOffset;
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad);
        this.adImage = ((ImageView) this.findViewById(R.id.image));
        this.closeButton = ((ImageView) this.findViewById(R.id.close));
        closeButton.setOnClickListener(new CloseClickListener(this));

        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                //默认可以取消的,当点击返回键,或触摸空白区域时dismiss
                if (listener != null)
                    listener.onClosed(splashAd);

            }
        });
        // The image bytes come from the same disk cache that selection checked. The loader's first
        // run is synchronous, and it reposts itself until the view has a size.
        byte[] imageBytes = (byte[]) DiskCacheUtils.readObject2(getAdCache(), ad.getCacheKey());
        new AdImageLoader(ad, imageBytes).run();
    }

    protected void openWebView(DataStructure.SplashAdConfig ad) {
        DataStructure.PreferenceItem item = new DataStructure.PreferenceItem();
        item.key = ad.webViewUrl;
        item.value = ad.iconUrl;
        item.extra = ad.desc;
        item.description = ad.webViewTitle;
        item.checked = ad.isSharable();
        WebActivity.startWithShareInfo(getContext(), item);
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        // Shows nothing when no ad qualifies; onShown fires before super.show, and so before
        // onCreate lays out the dialog.
        if (getSplashAdToShow() == null) {
            return;
        } else {
            if (listener != null)
                listener.onShown(splashAd);
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // However the dialog closes, its pending size poll and timeout go with it, so a tap,
        // close or Back is not followed by a timeout as well.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * Base for ad click listeners: after the debounce, dismiss comes first, then the subclass
     * action, then the listener's onAdClicked.
     */
    abstract class AdClickAction extends DebouncedViewListener {
        @Override
        protected void onDebouncedClick(View v) {
            dismiss();
            onAdClicked(v);
            if (listener != null)
                listener.onAdClicked(splashAd);
        }

        protected abstract void onAdClicked(View v);
    }

    /**
     * Events of one splash ad: shown, closed by button or cancel, clicked, and timed out,
     * including when the view never got a size.
     */
    public interface SplashAdListener {
        void onShown(DataStructure.SplashAdConfig splashAd);

        void onClosed(DataStructure.SplashAdConfig splashAd);

        void onAdClicked(DataStructure.SplashAdConfig splashAd);

        void onTimeout(DataStructure.SplashAdConfig splashAd);
    }

    private class AdImageLoader implements Runnable {
        private int width;
        private int height;
        /**
         * Taken when the loader is built in onCreate; the one-second size wait counts from here.
         */
        private long startTime = SystemClock.elapsedRealtime();
        private byte[] imageBytes;
        private DataStructure.SplashAdConfig ad;

        public AdImageLoader(DataStructure.SplashAdConfig ad, byte[] imageBytes) {
            this.imageBytes = imageBytes;
            this.ad = ad;
        }

        /**
         * True only when both view dimensions are non-zero.
         */
        private boolean updateSize() {
            width = adImage.getWidth();
            height = adImage.getHeight();
            return width != 0 && height != 0;
        }

        private void waitOrDismiss() {
            // The view may have no size yet right after creation; it is polled every 5 ms for up
            // to one second, then the dialog is dismissed without showing the ad, and the
            // listener is told as at the ad's own timeout.
            if (SystemClock.elapsedRealtime() - startTime >= 1000L) {    //超时
                dismiss();
                if (listener != null)
                    listener.onTimeout(splashAd);
            } else {
                handler.postDelayed(this, 5);
            }
        }

        @Override
        public void run() {
            if (!updateSize()) {
                waitOrDismiss();
                return;
            }
            Bitmap bitmap = BitmapUtils.decodeBytes(imageBytes, width, height);
            adImage.setImageBitmap(bitmap);
            // The display interval counts from here, once the image is set, not from show.
            saveDisplayTime(System.currentTimeMillis());

            // The image stays unclickable when no action maps.
            final View.OnClickListener clickAction = createClickListener(ad);
            if (clickAction != null) {
                adImage.setOnClickListener(clickAction);
            }
            // Closes the dialog 300 ms before the ad's duration in seconds ends: a duration of 3
            // gives 3000 - 300 = 2700 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    if (listener != null)
                        listener.onTimeout(splashAd);
                }
            }, (int) (ad.duration * 1000) - 300);
        }
    }
}
