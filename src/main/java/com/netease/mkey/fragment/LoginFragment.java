/*
 * Shows a six-digit one-time password that follows a server-corrected clock, with a progress bar
 * for the current validity window, a server time label, and banner, toast and marquee ads.
 * startOtp loads the time offset, token and seed from the database and posts otpTicker on the
 * shared static uiHandler. While running is true, otpTicker reposts itself about every 100 ms;
 * stopOtp clears the flag and removes the pending tick. Lifecycle callbacks, the pager's
 * setActive, and the hidden and user-visible hints start and stop the ticker and feed
 * updateVisibility. Ad refreshes and skin changes that arrive while the page is not visible are
 * held in pendingEventRefresh and pendingRefresh until notifyVisibilityChanged reports it visible.
 */
package com.netease.mkey.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.mkey.R;
import com.netease.mkey.activity.MsgViewerActivity;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.QrCodeScanActivity;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.pagelog.PageLogger;
import com.netease.mkey.pagelog.event.PageEventType;
import com.netease.mkey.pagelog.tracker.PageItem;
import com.netease.mkey.pagelog.tracker.PageKey;
import com.netease.mkey.pagelog.tracker.PageUtils;
import com.netease.mkey.core.BusEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.GameAdConfigChangedEvent;
import com.netease.mkey.core.Logger;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.core.ProductChangedEvent;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.migrate.AdConfigManager;
import com.netease.mkey.migrate.GameLauncher;
import com.netease.mkey.migrate.MigrateFrequency;
import com.netease.mkey.migrateV2.MigrateHelper;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.service.NotificationToolService;
import com.netease.mkey.util.DensityUtil;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.util.InputFieldUtil;
import com.netease.mkey.util.RestartErrorHelper;
import com.netease.mkey.util.ServiceStarter;
import com.netease.mkey.util.SkinManager;
import com.netease.mkey.widget.AdToastDialog;
import com.netease.mkey.widget.ColorUtils;
import com.netease.mkey.widget.MessageDialogFragment;
import com.netease.mkey.widget.NotificationBanner;
import com.netease.mkey.widget.OverlappingBanner;
import com.netease.mkey.widget.TabPagerAdapter;
import com.netease.mkey.widget.ToolbarHelper;
import com.netease.permission.PermissionCallback;
import com.netease.permission.PermissionManager;
import com.netease.permission.core.RxPermissions;
import com.netease.permission.PermissionRequest2;

import app.image2.BitmapUtils;
import app.image2.MiscUtils;
import app.image2.ViewUtils.DebouncedDialogListener;
import app.image2.ViewUtils.DebouncedViewListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends BaseProgressFragment implements TabPagerAdapter.PageActiveListener {
    /**
     * Static, so it is shared by every instance. All ticker, animation and digit runnables are
     * posted here, and postAtTime targets are in the SystemClock.uptimeMillis time base.
     */
    private static Handler uiHandler = new Handler();
    /**
     * Set when a splash ad page is opened. While it is true, fetchToastAd skips requesting a toast
     * ad. It is cleared when the page becomes hidden, or on a cancelled result for request code
     * 1000.
     */
    private boolean splashAdPending;
    private View rootView;
    /**
     * True between onResume and onPause. Calibration results and the restart after the refresh
     * animation are ignored while it is false.
     */
    private boolean resumed2 = false;
    private SkinManager styleManager;
    private DataStructure.SkinTheme styleConfig;
    /**
     * Disposables of the ad image decodes. They are only disposed and cleared in onDestroy.
     */
    private ArrayList<Disposable> pendingTasks = new ArrayList<>();
    private MessengerService.ServiceClient messenger;
    /**
     * Progress dialog shown during time calibration. It is dismissed either when the result
     * arrives or in onPause, whichever comes first.
     */
    private MessageDialogFragment progressDialog4 = null;

    /**
     * Wall-clock time minus uptime, captured in startOtp, used to turn a wall-clock target into an
     * uptime value for postAtTime.
     */
    private long clockOffset;

    /**
     * Server time offset read from the database and passed to every OtpLib call. When it is null,
     * startOtp returns without starting the ticker.
     */
    private Long otpParams;
    private String otpSecret;
    private String otpSalt;
    /**
     * Server-corrected millis of the previous tick. It is compared at whole-second and whole-step
     * granularity to decide what to redraw. It is reset to 0 so the first tick redraws everything.
     */
    private long lastStepTime;
    /**
     * Step offset seen by the previous tick. A decrease means a new validity window has begun.
     */
    private int lastStepIndex;
    private boolean running;
    /**
     * Set for the duration of an otpTicker run. stopOtp waits until it is false.
     */
    private boolean tickInProgress;

    /**
     * Last visibility passed to notifyVisibilityChanged.
     */
    private boolean visibleToUser;

    /**
     * True once an ad bitmap has replaced the skin background. While it is set, background clicks
     * open the ad and skin changes are only stored. applyStyle and showSplashAd clear it.
     */
    private boolean bannerShown;
    private NotificationBanner marqueeView;
    private AdToastDialog toastDialog;
    private OverlappingBanner bannerTip;

    /**
     * Skin change received while not visible. The stored theme is applied on the next transition
     * to visible.
     */
    private boolean pendingRefresh = false;
    /**
     * Ad config change received while not visible. Ads are refetched on the next transition to
     * visible.
     */
    private boolean pendingEventRefresh = false;

    /**
     * Requests server time off the main thread, stores the derived offset in the database, and
     * wraps either the value or the API error in a ResultBuilder. onPreExecute shows the progress
     * dialog and onPostExecute dismisses it.
     */
    private class TimeCalibrateTask extends AsyncTask<Integer, Integer, DataStructure.ResultBuilder<Long>> {
        private ServerApi api;

        @Override
        protected DataStructure.ResultBuilder<Long> doInBackground(Integer... arg0) {
            EkeyDb database = getDatabase();
            // The API client is built with the offset currently stored, before it is replaced
            // below.
            api = new ServerApi(getActivity(), database.getServerTimeOffset());
            try {
                long newTime = OtpLib.secondsSince(api.requestServerTime(database.getDeviceId()));
                database.setServerTimeOffset(newTime);

                DataStructure.ResultBuilder<Long> b = new DataStructure.ResultBuilder<>();
                b.setValue(new Long(newTime));
                return b;
            } catch (ServerApi.ApiException e) {
                DataStructure.ResultBuilder<Long> b = new DataStructure.ResultBuilder<>();
                b.setError(e.getCode(), e.getErrorMessage());
                return b;
            }
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<Long> result) {
            super.onPostExecute(result);
            // If the fragment is paused, the result is dropped. onPause has already dismissed the
            // dialog, but the database still holds the new offset.
            if (!resumed2) return;
            if (progressDialog4 != null) {
                progressDialog4.dismissAllowingStateLoss();
                progressDialog4 = null;
            }
            if (result.hasValue) {
                // Only the offset changes; the running ticker picks it up on its next tick, and
                // the token and seed stay as they were.
                otpParams = result.value;
                updateProgressMessage("时间已经成功校准");
            } else {
                // These two error codes show the restart dialog; any other error message is shown
                // as a progress message.
                if (result.code == 65537L ||
                        result.code == 65541L) {
                    RestartErrorHelper.showRestartDialog(getActivity(), result.message);
                } else {
                    updateProgressMessage(result.message);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog4 = MessageDialogFragment.newInstance(R.layout.dialog_progress, R.id.text,
                    "校准中，请稍候……", R.style.DialogTheme, true);
            progressDialog4.show(getActivity().getSupportFragmentManager(), "progress_dialog");
        }
    }

    /**
     * Handles messages from the messenger service client, which is only created when the host
     * activity is an NtSecActivity.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reloads offset, token and seed from the database and redraws the digits at once
                // without animation. The ticker is not restarted; it reads these fields on its
                // next tick.
                case 40: {
                    otpParams = getDatabase().getServerTimeOffset();
                    otpSecret = getDatabase().getSessionToken();
                    otpSalt = getDatabase().getSecretSeed();
                    showOtpDigits(OtpLib.generateOtp(otpParams, otpSecret, otpSalt),
                            false);
                    break;
                }
                // Refreshes the warning banner unless the fragment can no longer show it.
                case 11: {
                    if (isUnavailable()) {
                        return;
                    }
                    updateBanner();
                    break;
                }
                // Switches between the refresh button and the hint, depending on the current
                // refresh limit.
                case 16: {
                    updateRefreshState();
                    break;
                }
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Every debounced tap on the server time starts a new calibration task and plays a staggered
     * scale animation on the label.
     */
    private android.view.View.OnClickListener serverTimeClickListener = new DebouncedViewListener() {
        @Override
        protected void onDebouncedClick(View view) {
            new TimeCalibrateTask().execute(new Integer[0]);
            InputFieldUtil.scaleInStaggered(mServerTimeView, 0.8f, 0.8f, 2);
        }
    };

    @BindView(R.id.background)
    protected ImageView mBackgroundImage;

    @BindView(R.id.qrcode_image_bg)
    protected ImageView mQrCodeImageBg;

    @BindView(R.id.qrcode_image)
    protected View mQrCodeImage;

    @BindView(R.id.recover_ekey_block)
    protected View mReactivateBlock;

    @BindView(R.id.qrcode_login_button)
    protected View mQrCodeLoginButton;

    @BindView(R.id.qrcode_login_hint)
    protected TextView mQrcodeHintView;

    @BindView(R.id.otp_refresh)
    protected View mOtpRefreshView;

    @BindView(R.id.otp_refresh_icon)
    protected View mOtpRefreshIconView;

    @BindView(R.id.otp_refresh_hint)
    protected View mOtpRefreshHintView;

    @BindView(R.id.otp_hint)
    protected TextView mOtpHintView;

    @BindView(R.id.otp_block)
    protected View mOtpBlock;

    @BindView(R.id.otp_progress)
    protected ProgressBar mProgress;

    @BindView(R.id.otp_digit_0)
    protected TextView mOtpDigit0;

    @BindView(R.id.otp_digit_1)
    protected TextView mOtpDigit1;

    @BindView(R.id.otp_digit_2)
    protected TextView mOtpDigit2;

    @BindView(R.id.otp_digit_3)
    protected TextView mOtpDigit3;

    @BindView(R.id.otp_digit_4)
    protected TextView mOtpDigit4;

    @BindView(R.id.otp_digit_5)
    protected TextView mOtpDigit5;

    @BindView(R.id.otp_digit_0_bg)
    protected View mOtpDigit0Bg;

    @BindView(R.id.otp_digit_1_bg)
    protected View mOtpDigit1Bg;

    @BindView(R.id.otp_digit_2_bg)
    protected View mOtpDigit2Bg;

    @BindView(R.id.otp_digit_3_bg)
    protected View mOtpDigit3Bg;

    @BindView(R.id.otp_digit_4_bg)
    protected View mOtpDigit4Bg;

    @BindView(R.id.otp_digit_5_bg)
    protected View mOtpDigit5Bg;

    @BindView(R.id.server_time)
    protected TextView mServerTimeView;

    @BindView(R.id.iv_upgrade_extrance)
    protected ImageView mIvUpgradeExtrance;

    /**
     * Wires the QR scan entry (behind a camera permission request), the server time label, the
     * upgrade entry and the ad background. Called from onCreateView after ButterKnife has bound
     * the views.
     */
    private void bindClickListeners() {
        mQrCodeImageBg.setOnClickListener(new DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // The scan click is logged before the permission result, so it is logged even when
                // the permission is refused.
                PageLogger.logEventWithParam(PageEventType.CLK_1_SCAN,
                        "page_id", PageUtils.getFragmentPageName(LoginFragment.this));
                RxPermissions permissions = PermissionManager.getInstance().getRxPermissionsForFragment(LoginFragment.this);
                PermissionCallback callback = new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The callback can arrive after the fragment has left its activity. The
                        // scanner is only started while an activity is attached.
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), QrCodeScanActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onDenied(boolean b) {
                        // The message is shown only when the flag is true; otherwise a denial
                        // stays silent.
                        if (b) {
                            updateProgressMessage("权限不足，请在系统设置中为将军令开启“相机”权限");
                        }
                    }

                    @Override
                    public void onShowRationale() {
                        updateProgressMessage("权限不足，请在系统设置中为将军令开启“相机”权限");
                    }

                };
                PermissionRequest2.Builder request = new PermissionRequest2.Builder();
                request.addPermission("android.permission.CAMERA");
                request.setRationale(getString(R.string.permission_explanation_camera));
                request.setShowRationale(true);
                permissions.request(callback, request.build());
            }
        });


        mServerTimeView.setOnClickListener(serverTimeClickListener);
        mIvUpgradeExtrance.setOnClickListener(new DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View v) {
                MigrateHelper.startMigrationFromFragment(
                        LoginFragment.this, "(homepage button) confirm update");
            }
        });
        mBackgroundImage.setOnClickListener(new DebouncedViewListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Only acts while an ad bitmap is displayed; taps on the plain skin background do
                // nothing.
                if (bannerShown) {
                    AdConfigManager.requestAdConfig(view.getContext(),
                            "ad_banner", config -> {
                                // A null config means there is no banner ad, so nothing is opened
                                // or logged.
                                if (config == null) {
                                    return;
                                }
                                AdConfigManager.openAdLink(getContext(), config);
                                // Logging runs after the link has opened, and its exceptions are
                                // swallowed so they cannot surface from the click. A missing game
                                // or URL is logged as "-9999". Banner placements use type "3" and
                                // the marquee uses "4".
                                try {
                                    PageLogger.ParamBuilder pb = new PageLogger.ParamBuilder();
                                    pb.addParam("page_id",
                                            PageUtils.getFragmentPageName(LoginFragment.this));
                                    pb.addParam("type",
                                            "3");
                                    String game = AdConfigManager.loadAdConfigGame(getContext());
                                    pb.addParam("game",
                                            TextUtils.isEmpty(game) ? "-9999" : game);
                                    String url = config.resolveTargetUrl();
                                    pb.addParam("url",
                                            TextUtils.isEmpty(url) ? "-9999" : url);
                                    pb.addParam("content",
                                            "-9999");
                                    PageLogger.logEventWithParams(PageEventType.CLK_AD_PLACE,
                                            pb.getParams());
                                } catch (Exception e) {
                                    // ignore
                                }
                            });
                }
            }
        });

    }

    /**
     * Each tick turns wall-clock time into server-corrected time and fills the bar in
     * 1/1000-second units. Example: with a validity of 30, the max is 30000; at step offset 12 and
     * time%1000 = 437, the progress is 12437.
     */
    private Runnable otpTicker = new Runnable() {
        @Override
        public void run() {
            tickInProgress = true;
            try {
                long time = System.currentTimeMillis();
                long t = OtpLib.subtractSecondsMillis(time, otpParams);
                long step = OtpLib.getValidity(otpParams) * 1000;
                int i = (int) OtpLib.getStepOffset(otpParams);
                int c = (int) OtpLib.getValidity(otpParams);

                mProgress.setMax(1000 * c);
                mProgress.setProgress((int) (1000 * i + (time % 1000)));

                // The label changes only when the whole second changes. Because lastStepTime
                // starts at 0, the first tick always draws it.
                if (lastStepTime / 1000 != t / 1000) {
                    showServerTime(t);
                }

                // An offset that drops, for example from 29 to 0, marks a new window and gets the
                // animated redraw. A change of t/step without that drop, such as on the first tick
                // or after a long gap, redraws at once.
                if (lastStepIndex > i) {
                    showOtpDigits(OtpLib.generateOtp(otpParams,
                            otpSecret, otpSalt), true);
                } else if (lastStepTime / step !=
                        t / step) {
                    showOtpDigits(OtpLib.generateOtp(otpParams,
                            otpSecret, otpSalt), false);
                }
                lastStepIndex = i;

                // Only a running ticker records the time and reposts, so clearing running ends the
                // loop after the current tick. The target is computed on the wall clock and moved
                // into uptime by subtracting clockOffset. Example: time 1,234,567 gives 1,234,625,
                // a tick about 58 ms later.
                if (running) {
                    lastStepTime = t;
                    // next tick lands 25 ms after the next 100 ms boundary of wall-clock time
                    uiHandler.postAtTime(otpTicker, (time / 100 + 1) * 100 + 25 - clockOffset);
                }
            } finally {
                // Cleared in finally so that stopOtp's wait still ends if an OtpLib call throws.
                tickInProgress = false;
            }
        }
    };

    /**
     * Decodes the cached ad image at the background view's measured size on the io scheduler and
     * shows it on the main thread. With no config, no image or an unmeasured view, it falls back
     * to the current skin.
     */
    private void loadBannerAd(DataStructure.GameAdConfig config) {
        if (config == null || TextUtils.isEmpty(config.image)) {
            applyStyle(styleConfig);
            return;
        }
        int width = mBackgroundImage == null ? 0 : mBackgroundImage.getMeasuredWidth();
        int height = mBackgroundImage == null ? 0 : mBackgroundImage.getMeasuredHeight();
        // Before the first layout the measured size is 0. The skin is used in that case and
        // nothing here retries the load.
        if (width == 0 || height == 0) {
            applyStyle(styleConfig);
            return;
        }
        // Emits at most one bitmap, then completes. A missing cache entry or a failed decode
        // completes with no item, leaving the current background unchanged.
        Disposable disposable = Observable.<Bitmap>create(e -> {
            try {
                byte[] data = AdConfigManager.readCachedBytes(config.image);
                if (data != null) {
                    Bitmap bmp = BitmapUtils.decodeBytes(data, width, height);
                    if (bmp != null) {
                        e.onNext(bmp);
                    }
                }
            } catch (Exception ex) {
                // ignore;
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap ->
                {
                    if (mBackgroundImage == null) {
                        return;
                    }
                    try {
                        // Exposure is logged only when the ad first replaces the skin, not when it
                        // reloads while already shown.
                        if (!bannerShown) {
                            PageLogger.ParamBuilder pb = new PageLogger.ParamBuilder();
                            pb.addParam("page_id",
                                    PageUtils.getFragmentPageName(LoginFragment.this));
                            pb.addParam("type",
                                    "3");
                            String game = AdConfigManager.loadAdConfigGame(getContext());
                            pb.addParam("game",
                                    TextUtils.isEmpty(game) ? "-9999" : game);
                            String url = config.resolveTargetUrl();
                            pb.addParam("url",
                                    TextUtils.isEmpty(url) ? "-9999" : url);
                            pb.addParam("content",
                                    "-9999");
                            PageLogger.logEventWithParams(PageEventType.EXPOSURE_AD_PLACE,
                                    pb.getParams());
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    bannerShown = true;
                    mBackgroundImage.setImageBitmap(bitmap);
                },
                        error -> onBackgroundLoadError(error)
                );
        // Tracked so that onDestroy can dispose the load if it is still pending.
        pendingTasks.add(disposable);
    }

    /**
     * Kept as a field so that onDestroyView can remove a pending delayed post.
     */
    private final Runnable adBannerLoader = new Runnable() {
        @Override
        public void run() {
            fetchBannerAd();
        }
    };

    /**
     * If the splash_ad_url flag holds a URL, the page is opened and the toast ad is held back.
     * Either way, bannerShown is reset.
     */
    private void showSplashAd() {
        bannerShown = false;
        String splashAdUrl = (String) FlagStore.get("splash_ad_url");
        if (!TextUtils.isEmpty(splashAdUrl)) {
            splashAdPending = true;
            AdConfigManager.openWebFromFragment(this, splashAdUrl);
        }
    }

    /**
     * Needs the marquee view created in onCreateView and an attached context. The text is set even
     * when the title is empty, but exposure is logged only for a non-empty title.
     */
    private void fetchMarqueeAd() {
        if (marqueeView == null || getContext() == null) return;
        AdConfigManager.requestAdConfig(getContext(), "ad_marquee",
                config -> {
                    if (config == null) {
                        return;
                    }
                    marqueeView.setBannerText(config.title);
                    try {
                        if (!TextUtils.isEmpty(config.title)) {
                            PageLogger.ParamBuilder pb = new PageLogger.ParamBuilder();
                            pb.addParam("page_id",
                                    PageUtils.getFragmentPageName(LoginFragment.this));
                            pb.addParam("type",
                                    "4");
                            String game = AdConfigManager.loadAdConfigGame(getContext());
                            pb.addParam("game",
                                    TextUtils.isEmpty(game) ? "-9999" : game);
                            String url = config.resolveTargetUrl();
                            pb.addParam("url",
                                    TextUtils.isEmpty(url) ? "-9999" : url);
                            pb.addParam("content",
                                    TextUtils.isEmpty(config.title) ? "-9999" : config.title);
                            PageLogger.logEventWithParams(PageEventType.EXPOSURE_AD_PLACE,
                                    pb.getParams());
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                });
    }

    /**
     * Returns if the argument equals the stored state. Otherwise it recomputes visibility as
     * visible, resumed and user-visible together, and notifies only if that result differs.
     * Example: onResume passes true while the stored value is false, but a hidden fragment
     * computes false, so nothing is notified.
     */
    private void updateVisibility(boolean visibleToUser) {
        if (visibleToUser == this.visibleToUser) {
            return;
        }
        visibleToUser = super.isVisible()
                && isResumed()
                && getUserVisibleHint();
        if (visibleToUser != this.visibleToUser) {
            this.visibleToUser = visibleToUser;
            notifyVisibilityChanged(visibleToUser);
        }
    }

    /**
     * Needs an image, an existing dialog, and a pass from the per-day frequency check for the
     * ad_toast key. The bitmap is decoded at a fixed 297 by 416 dp, converted to pixels.
     */
    private void loadToastAd(DataStructure.GameAdConfig config) {
        if (config == null) return;
        boolean active = MigrateFrequency.canShowToday(getContext(), "ad_toast", config.frequency);
        if (!TextUtils.isEmpty(config.image)
                && this.toastDialog != null
                && active) {
            int width = DensityUtil.dpToPx(297.0F);
            int height = DensityUtil.dpToPx(416.0F);
            Disposable disposable = Observable.<Bitmap>create(e -> {
                try {
                    byte[] data = AdConfigManager.readCachedBytes(config.image);
                    if (data != null) {
                        Bitmap bmp = BitmapUtils.decodeBytes(data, width, height);
                        if (bmp != null) {
                            e.onNext(bmp);
                        }
                    }
                } catch (Exception ex) {
                    // ignore;
                }
                e.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> showToastAd(config, bitmap));
            pendingTasks.add(disposable);
        }
    }

    /**
     * Shown only while the host activity is still alive, since the decode finishes asynchronously.
     */
    private void showToastAd(DataStructure.GameAdConfig config, Bitmap bmp) {
        if (this.toastDialog != null && GameLauncher.isActivityAlive(getActivity())) {
            this.toastDialog.showAd(bmp, config);
        }
    }

    /**
     * Toast and marquee are requested at once; the banner is posted 250 ms later. If the view
     * still has no size by then, loadBannerAd falls back to the skin.
     */
    private void refreshAds() {
        fetchToastAd();
        fetchMarqueeAd();
        uiHandler.postDelayed(adBannerLoader, 250);
    }

    private void fetchBannerAd() {
        if (getContext() == null) return;
        AdConfigManager.requestAdConfig(getContext(), "ad_banner",
                config -> loadBannerAd(config));
    }

    /**
     * A showing toast is dismissed first, so a refetch never stacks dialogs. No new toast is
     * requested while a splash ad is pending.
     */
    private void fetchToastAd() {
        Dialog d = this.toastDialog;
        if (d != null) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        if (splashAdPending) return;
        if (this.toastDialog != null && getContext() != null) {
            AdConfigManager.requestAdConfig(getContext(), "ad_toast",
                    config -> loadToastAd(config));
        }
    }

    /**
     * Any decode pipeline error restores the skin background, which also clears bannerShown.
     */
    private void onBackgroundLoadError(Throwable e) {
        applyStyle(styleConfig);
    }

    /**
     * Text color goes to the six digits and the background tint to their six backgrounds.
     */
    private void setOtpColors(int bg, int fg) {
        mOtpDigit0.setTextColor(fg);
        mOtpDigit1.setTextColor(fg);
        mOtpDigit2.setTextColor(fg);
        mOtpDigit3.setTextColor(fg);
        mOtpDigit4.setTextColor(fg);
        mOtpDigit5.setTextColor(fg);

        ColorUtils.setBackgroundTint(mOtpDigit0Bg, bg);
        ColorUtils.setBackgroundTint(mOtpDigit1Bg, bg);
        ColorUtils.setBackgroundTint(mOtpDigit2Bg, bg);
        ColorUtils.setBackgroundTint(mOtpDigit3Bg, bg);
        ColorUtils.setBackgroundTint(mOtpDigit4Bg, bg);
        ColorUtils.setBackgroundTint(mOtpDigit5Bg, bg);
    }

    /**
     * Exactly one of the OTP block and the reactivation block is visible at a time.
     */
    private void showReactivateBlock(boolean display) {
        if (display) {
            mOtpBlock.setVisibility(View.GONE);
            mReactivateBlock.setVisibility(View.VISIBLE);
        } else {
            mOtpBlock.setVisibility(View.VISIBLE);
            mReactivateBlock.setVisibility(View.GONE);
        }
    }

    /**
     * A positive refresh limit shows the refresh control; zero or less shows the hint instead.
     */
    private void updateRefreshState() {
        if (OtpLib.getRefreshLimit() > 0) {
            mOtpRefreshView.setVisibility(View.VISIBLE);
            mOtpHintView.setVisibility(View.GONE);
        } else {
            mOtpRefreshView.setVisibility(View.GONE);
            mOtpHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ticker passes server-corrected millis, formatted as hours, minutes and seconds.
     */
    private void showServerTime(long serverTime) {
        String time = MiscUtils.formatTime(
                "%H:%M:%S", serverTime);
        mServerTimeView.setText(time);
    }

    /**
     * Clearing bannerShown makes background taps inert again and lets the next ad load log a fresh
     * exposure.
     */
    private void applyStyle(DataStructure.SkinTheme theme) {
        bannerShown = false;
        styleManager.showSkinImage(mBackgroundImage, theme);
        ColorUtils.setProgressBarColors(mProgress, theme.progressbarBackgroundColor, theme.progressbarColor);
        setOtpColors(theme.otpBackgroundColor, theme.otpColor);
        mServerTimeView.setTextColor(theme.serverTimeColor);
    }

    /**
     * A current message id of 0 or more shows the warning banner. The banner is created once, and
     * its text is refreshed on every call. A negative id dismisses and drops it.
     */
    private void updateBanner() {
        final long tagId = getDatabase().getCurrentMessageId();
        if (tagId >= 0) {
            if (bannerTip == null) {

                bannerTip = new OverlappingBanner(getActivity(), R.id.login_fragment);
                bannerTip.setText(getDatabase().getWarningMsgConfig().bannerText);

                bannerTip.setOnClickListener(new DebouncedViewListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        // The id is read again at click time. If its message no longer exists, the
                        // id is reset to -1 and nothing opens.
                        long tagId = getDatabase().getCurrentMessageId();
                        Intent intent = new Intent(getActivity(), MsgViewerActivity.class);
                        Bundle bundle = new Bundle();
                        DataStructure.MessageItem item =
                                getDatabase().getMessage(tagId);
                        if (item == null) {
                            getDatabase().setCurrentMessageId(-1L);
                            return;
                        }
                        bundle.putSerializable("1", item);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // The message is marked read only after the viewer has been started.
                        getDatabase().markMessageRead(tagId);
                    }
                });
            }
            bannerTip.setText(getDatabase().getWarningMsgConfig().bannerText);
            bannerTip.show(R.layout.warning_banner);
        } else if (tagId < 0 && bannerTip != null) {
            bannerTip.dismiss();
            bannerTip = null;
        }
    }

    /**
     * Synchronized, and a no-op while running. The token and seed are reloaded even when the
     * offset turns out to be null; in that case it returns with running still false and no tick
     * posted.
     */
    private synchronized void startOtp() {
        if (running) return;

        otpSalt = getDatabase().getSecretSeed();
        otpSecret = getDatabase().getSessionToken();
        // Captured on each start so that otpTicker can schedule against the wall clock through
        // postAtTime.
        clockOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
        lastStepTime = 0;
        lastStepIndex = 0;
        otpParams = getDatabase().getServerTimeOffset();
        if (otpParams == null) return;

        tickInProgress = false;
        running = true;
        showOtpDigits(OtpLib.generateOtp(otpParams,
                otpSecret, otpSalt), false);
        showServerTime(OtpLib.millisSince(otpParams));
        mProgress.setMax(1000 * (int) OtpLib.getValidity(otpParams));
        // The cast applies before multiplying, so the initial progress is a whole number of
        // seconds. The first tick adds the millisecond fraction 100 ms later.
        mProgress.setProgress((int) OtpLib.getStepOffset(otpParams) * 1000);
        uiHandler.postDelayed(otpTicker, 100);
    }

    /**
     * Clears the flag and removes the queued tick. If a tick is still running, it polls the flag
     * every 20 ms until that tick finishes.
     */
    private synchronized void stopOtp() {
        if (!running) return;

        running = false;
        uiHandler.removeCallbacks(otpTicker);
        while (tickInProgress) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Called by the pager adapter as this page becomes active or inactive.
     */
    @Override
    public void setActive(boolean active) {
        if (active)
            startOtp();
        else stopOtp();
    }

    @Override
    public PageItem createPageItem() {
        return new PageItem(new PageKey("1"));
    }

    /**
     * On becoming visible, a deferred ad refresh runs first and also clears pendingRefresh. The
     * banner load then falls back to styleConfig, which already holds the latest theme. A toolbar
     * left pending is shown at the same time.
     */
    @Override
    public void notifyVisibilityChanged(boolean visibleToUser) {
        if (visibleToUser) {
            if (pendingEventRefresh) {
                pendingRefresh = false;
                pendingEventRefresh = false;
                refreshAds();
                FragmentActivity activity = getActivity();
                ToolbarHelper tb = ToolbarHelper.INSTANCE;
                if (tb.isPending() && activity != null) {
                    tb.show(activity, true);
                }
            }
            if (pendingRefresh) {
                pendingRefresh = false;
                applyStyle(styleConfig);
            }
        } else {
            // Once hidden, the splash hold-back is dropped, so the next toast fetch goes ahead.
            splashAdPending = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return from request code 1000 ends the splash hold-back and fetches the
        // toast ad that was skipped.
        if (requestCode == 1000 && resultCode == android.app.Activity.RESULT_CANCELED) {
            splashAdPending = false;
            fetchToastAd();
        }
    }

    /**
     * The ticker starts before resumed2 is set, which the post-animation restart and calibration
     * results both check.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateVisibility(true);
        startOtp();
        resumed2 = true;
        if (messenger != null) {
            messenger.bind();
        }

        showReactivateBlock(getDatabase().needsReactivation());

        updateBanner();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        updateVisibility(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts an ad config fetch as soon as the fragment is created.
        AdConfigManager.fetchAdConfig(getContext());
    }

    /**
     * Mirrors onResume. The calibration dialog is dismissed here because onPostExecute skips its
     * own dismissal once resumed2 is false.
     */
    @Override
    public void onPause() {
        updateVisibility(false);

        resumed2 = false;
        stopOtp();

        if (progressDialog4 != null) {
            progressDialog4.dismissAllowingStateLoss();
            progressDialog4 = null;
        }

        if (messenger != null) {
            messenger.unbind();
        }

        super.onPause();
    }

    /**
     * ButterKnife binds the views before anything touches them. The toast dialog and marquee are
     * built before refreshAds, because the fetchers return early while they are null. showSplashAd
     * runs before refreshAds so that fetchToastAd sees splashAdPending.
     */
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup collection, Bundle savedInstanceState) {
        styleManager = SkinManager.getInstance(getActivity());
        styleConfig = styleManager.getCurrentSkin();
        rootView = inf.inflate(R.layout.fragment_login, collection, false);
        ButterKnife.bind(this, rootView);

        updateRefreshState();

        toastDialog = new AdToastDialog(getContext(), this);
        marqueeView = new NotificationBanner((ViewGroup) rootView, this);

        // The messenger client and its handler exist only under an NtSecActivity; otherwise
        // messenger stays null and the bind and unbind calls are skipped.
        if (getActivity() instanceof NtSecActivity) {
            messenger = new MessengerService.ServiceClient(getActivity(), new MessageHandler());
        }

        showSplashAd();
        bindClickListeners();
        refreshAds();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Every tracked ad decode still in flight is disposed, so its callback no longer touches
        // the views.
        super.onDestroy();
        for (Disposable t : pendingTasks) {
            if (t != null && !t.isDisposed()) {
                t.dispose();
            }
        }
        pendingTasks.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Dialog d = this.toastDialog;
        if (d != null) {
            d.dismiss();
        }
        // Only the delayed banner post is removed here; the ticker was already stopped in onPause.
        uiHandler.removeCallbacks(adBannerLoader);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        updateVisibility(false);
    }

    /**
     * When a refresh is allowed, it spins the icon, plays the progress animation, starts the
     * notification tool service and redraws the digits with animation. Otherwise it shows the
     * cooldown message (only when the host is not locked) and shakes the hint. The click is logged
     * in every branch.
     */
    @OnClick(R.id.otp_refresh)
    void onOtpRefreshClick() {
        if (otpParams != null && OtpLib.canRefresh(otpParams)) {
            InputFieldUtil.rotate(mOtpRefreshIconView, 2, 1000);

            animateProgress();
            ServiceStarter.startService(getActivity(),
                    new Intent(getActivity(), NotificationToolService.class));
            showOtpDigits(OtpLib.generateOtp(otpParams,
                    otpSecret, otpSalt), true);
        } else if (!isHostLocked()) {
            updateProgressMessage("动态密码冷却中...");
            InputFieldUtil.shake(mOtpRefreshHintView);
        } else {
            InputFieldUtil.shake(mOtpRefreshHintView);
        }

        PageLogger.logEventWithParam(PageEventType.CLK_1_REFRESH_CODE,
                "page_id", PageUtils.getFragmentPageName(LoginFragment.this));
    }

    /**
     * Stops the ticker so it does not overwrite the bar, then posts 20 ms frames. Example: max
     * 30000, progress 12000, step offset 12, validity 30 gives 15 frames to 30000 fading toward
     * white. Then 10 frames from 0 toward 12000 fade back, and startOtp resumes the ticker after
     * 500 ms.
     */
    private void animateProgress() {
        stopOtp();

        final int max = mProgress.getMax();
        final int timeWindow1 = (int) OtpLib.getStepOffset(otpParams) * 1000;
        final int validity = (int) OtpLib.getValidity(otpParams) * 1000;
        final int startProgress = mProgress.getProgress();
        final int diff = max - startProgress;
        // The frame count scales to the share of the bar left to fill, out of 25 frames. An empty
        // remainder gives 0 frames and skips phase one.
        final int steps1 = (int) (25 * (diff / (float) max));
        final int steps2 = (int) (25 * (timeWindow1 / (float) validity));
        final long uptime = SystemClock.uptimeMillis();
        final int duration = 20;

        if (steps1 > 0) {
            final int delta = diff / steps1;
            final int[] colors1 = ColorUtils.interpolateColors(
                    styleConfig.progressbarColor, 0xFFFFFFFF, steps1);
            for (int i = 0; i < steps1; ++i) {
                final int step = i;
                uiHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        int value = startProgress + delta * (step + 1);
                        mProgress.setProgress(value);
                        // Frame i uses colors1[i], so each array holds exactly one color per
                        // frame.
                        ColorUtils.setProgressBarColors(mProgress, styleConfig.progressbarBackgroundColor, colors1[step]);
                    }
                }, uptime + i * duration);
            }
        }

        if (steps2 > 0) {
            final int delta = timeWindow1 / steps2;
            final int[] colors2 = ColorUtils.interpolateColors(
                    0xFFFFFFFF, styleConfig.progressbarColor, steps2);
            for (int i = 0; i < steps2; ++i) {
                final int step = i;
                uiHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        int value = delta * step;
                        // Phase two resets the max to the full window, because phase one ran
                        // against whatever max the ticker had set.
                        mProgress.setMax(validity);
                        mProgress.setProgress(value);
                        ColorUtils.setProgressBarColors(mProgress, styleConfig.progressbarBackgroundColor, colors2[step]);
                    }
                }, uptime + (steps1 + i) * duration);
            }
        }

        // Posted after every frame. It restores the theme colors and restarts the ticker only if
        // the fragment is still resumed.
        uiHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ColorUtils.setProgressBarColors(mProgress, styleConfig.progressbarBackgroundColor, styleConfig.progressbarColor);
                if (resumed2) {
                    LoginFragment.this.startOtp();
                }
            }
        }, uptime + (steps1 + steps2) * duration);
    }

    /**
     * Expects at least six characters, since each digit is cut with substring. The animated path
     * reveals digit k at 50·(k+1) ms, from 50 to 300 ms, each with a pulse.
     */
    private void showOtpDigits(String result, boolean absentOldDigit) {
        final String digits = result;
        if (!absentOldDigit) {
            mOtpDigit0.setText(digits.substring(0, 1));
            mOtpDigit1.setText(digits.substring(1, 2));
            mOtpDigit2.setText(digits.substring(2, 3));
            mOtpDigit3.setText(digits.substring(3, 4));
            mOtpDigit4.setText(digits.substring(4, 5));
            mOtpDigit5.setText(digits.substring(5, 6));
        } else {
            int delta = 50;
            final long ut = SystemClock.uptimeMillis();
            uiHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mOtpDigit0.setText(digits.substring(0, 1));
                    InputFieldUtil.pulse(mOtpDigit0);
                }
            }, ut + delta);
            uiHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mOtpDigit1.setText(digits.substring(1, 2));
                    InputFieldUtil.pulse(mOtpDigit1);
                }
            }, ut + 2 * delta);
            uiHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mOtpDigit2.setText(digits.substring(2, 3));
                    InputFieldUtil.pulse(mOtpDigit2);
                }
            }, ut + 3 * delta);
            uiHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mOtpDigit3.setText(digits.substring(3, 4));
                    InputFieldUtil.pulse(mOtpDigit3);
                }
            }, ut + 4 * delta);
            uiHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mOtpDigit4.setText(digits.substring(4, 5));
                    InputFieldUtil.pulse(mOtpDigit4);
                }
            }, ut + 5 * delta);
            uiHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mOtpDigit5.setText(digits.substring(5, 6));
                    InputFieldUtil.pulse(mOtpDigit5);
                }
            }, ut + 6 * delta);
        }
    }

    /**
     * Asks for confirmation first. Confirming restarts StarterActivity with CLEAR_TOP and the
     * reactivate action; cancelling only closes the dialog.
     */
    @OnClick(R.id.recover_ekey_block)
    void onRecoverEkeyClick() {
        loadingDialog.showDialog("激活后其他APP将无法使用将军令登录功能，确定吗？",
                "确定", new DebouncedDialogListener() {
                    @Override
                    protected void onDebouncedClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getActivity(), StarterActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setAction("com.netease.mkey.StarterActivity.REACTIVATE");
                        getActivity().startActivity(i);
                    }
                },
                "取消", null, true, null);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent e) {
        super.onEvent(e);

        // A product change with an empty id is ignored. Otherwise ad config is loaded for that
        // product, and a later GameAdConfigChangedEvent triggers the refresh branch.
        if (e instanceof ProductChangedEvent) {
            String productId = ((ProductChangedEvent) e).product;
            if (TextUtils.isEmpty(productId)) {
                return;
            }
            AdConfigManager.loadByProduct(getContext(), productId);
        } else if (e instanceof GameAdConfigChangedEvent) {
            // Refreshes now if the page is visible; otherwise the refresh is deferred to
            // notifyVisibilityChanged.
            if (visibleToUser) {
                refreshAds();
            } else {
                pendingEventRefresh = true;
            }
        }
    }

    /**
     * Both hint callbacks feed updateVisibility, which cross-checks resumed and visible state
     * before notifying.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility(isVisibleToUser);
    }

    /**
     * While an ad banner is showing, the theme is only stored; it is applied when the background
     * falls back to the skin. Otherwise it is applied now if visible, or stored and marked
     * pending.
     */
    @Override
    protected void onDataEvent(DataStructure.SkinTheme mSkinTheme) {
        super.onDataEvent(mSkinTheme);
        if (bannerShown) {
            styleConfig = mSkinTheme;
            return;
        }
        if (visibleToUser) {
            applyStyle(mSkinTheme);
        } else {
            styleConfig = mSkinTheme;
            pendingRefresh = true;
        }
    }
}
