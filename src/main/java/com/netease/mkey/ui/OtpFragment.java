/*
 * Shows the one-time-password screen for one SkinItem account, whose layout, background, logo,
 * mail icon and glow style come from the arguments bundle. While running, the ticker Runnable
 * re-posts itself on the shared static handler. Each tick eases three chained progress bars
 * through the current 30-second period and refreshes the optional server-time text once per
 * second. At each period change it recomputes the code from the data store's time offset, serial
 * and key. startOtp and stopOtp start and stop that loop and the glow animation; page selection
 * and the r and s overrides call them. Other views lead to time sync, QR scanning, the message
 * list and reactivation.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.netease.mkey.R;
import com.netease.mkey.cache.MemoryCache;
import com.netease.mkey.core.NotificationBarConfig;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.core.SkinItem;
import com.netease.mkey.service.EkeyServiceClient;
import com.netease.mkey.ui.base.BaseFragment;
import com.netease.mkey.ui.util.NotificationBar;
import com.netease.mkey.util.GlowAnimator;
import com.netease.mkey.util.PageSelectionListener;
import com.netease.mkey.util.SpringAnimator;
import com.netease.mkey.util.SpringAnimatorListener;
import com.netease.ps.widget.BaseOnClickListener;
import com.netease.ps.widget.BaseOnDialogClickListener;
import com.netease.ps.widget.CommonUtils;
import com.netease.ps.widget.PopupDialog;
import com.netease.ps.widget.WaitingTask;

import java.util.Locale;

public class OtpFragment extends BaseFragment implements PageSelectionListener {
    /**
     * Static and built when the class loads, so all instances post their ticker frames and delayed
     * runnables to this one Handler. stopOtp removes only this instance's ticker.
     */
    static Handler handler = new Handler();
    final com.facebook.rebound.d springSystem = com.facebook.rebound.m.c();
    /**
     * Closed and cleared by s() when it is non-null.
     */
    PopupDialog activeDialog = null;

    private OtpViewHelper viewHelper;
    private GlowAnimator animConfig;
    private SkinItem account;
    private View rootView;

    @Optional @InjectView(R.id.background)
    protected ImageView mBackgroundImage;
    @Optional @InjectView(R.id.logo)
    protected ImageView mLogo;
    @InjectView(R.id.ekey_otp)
    protected TextView mOtpView;
        @InjectView(R.id.otp_progress_1)
    protected ProgressBar mOtpProgress1;
    @InjectView(R.id.otp_progress_2)
    protected ProgressBar mOtpProgress2;
    @InjectView(R.id.otp_progress_3)
    protected ProgressBar mOtpProgress3;
    @InjectView(R.id.otp_hint)
    protected View mOtpHintView;
    @InjectView(R.id.mail)
    protected ImageView mMailIcon;
    @InjectView(R.id.mail_icon_click_area)
    protected View mMailIconContainer;
    @InjectView(R.id.mail_new)
    protected ImageView mNewMailIndicator;
    @Optional @InjectView(R.id.server_time)
    protected TextView mServerTimeTextView;
    @InjectView(R.id.recover_ekey_button)
    protected View mActivateButton;
    @InjectView(R.id.recover_ekey_block)
    protected View mReactivateBlock;
    @Optional @InjectView(R.id.calibrator)
    protected View mCalibratorButton;
    @InjectView(R.id.otp_block)
    protected View mOtpBlock;
    @InjectView(R.id.qrcode_login_mask)
    protected View mQrCodeLoginButton;
    @InjectView(R.id.qrcode_image)
    protected View mQrCodeImage;
    @InjectView(R.id.glow_bg)
    protected View mQrcodeGlower;


    /**
     * Stores the account as a Serializable under key "1"; onCreateView reads it back to choose the
     * layout and images.
     */
    public static final OtpFragment newInstance(SkinItem account) {
        final OtpFragment fragment = new OtpFragment();
        final Bundle args = new Bundle();
        args.putSerializable("1", account);
        fragment.g(args);
        return fragment;
    }

    /**
     * Does nothing when b() is true; otherwise makes the QR image visible and starts a spring
     * animation on it.
     */
    final void showQrCode() {
        if (b())
            return;
        mQrCodeImage.setVisibility(View.VISIBLE);
        final SpringAnimator animator = new SpringAnimator(springSystem, mQrCodeImage)
                .configure(500, 25, 20,  0.0, 1.0);
        animator.start();
        animator.setListener(new SpringAnimatorListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.g spring) {
                if (OtpFragment.this.b())
                    return;
            }
        });
    }

    /**
     * Set by showMailIcon's spring listener. startNewMailBlink waits for this flag together with
     * the icon's visibility.
     */
    boolean mailAnimated = false;
    final void showMailIcon() {
        if (b())
            return;
        mMailIcon.setVisibility(View.VISIBLE);
        final SpringAnimator animator = new SpringAnimator(springSystem, mMailIcon)
                .configure(500, 20, 25,  0.0, 1.0);
        animator.setListener(new SpringAnimatorListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.g spring) {
                if (OtpFragment.this.b())
                    return;
                if (spring == null || spring.g())
                    mailAnimated = true;
            }
        });
        animator.start();
    }

    /**
     * Shared by the calibrator button and the server-time text. Each click starts a TimeSyncTask
     * and replays the bounce animator that onCreateView stored in the clicked view's tag. A tag of
     * another type is ignored by catching ClassCastException.
     */
    private View.OnClickListener clickListener = new BaseOnClickListener() {
        @Override
        protected void onViewClick(View view) {
            new TimeSyncTask(OtpFragment.this).execute();
            try {
                SpringAnimator animator = (SpringAnimator) view.getTag();
                if (animator != null)
                    animator.start();
            } catch (ClassCastException e) {
            }
        }
    };
    
    /**
     * The data store's time offset, read in startOtp and again at each 30-second period change.
     * The ticker uses it to shift the wall clock.
     */
    Long otpSeed;
    boolean running;
    // Difference between wall-clock time and uptime, used to schedule frames with postAtTime.
    long uptimeOffset;
    /**
     * Shifted time of the previous frame. Resetting it to 0 makes the first tick after startOtp
     * rewrite the time text and the code.
     */
    long lastDisplayedTime;
    
    /**
     * Widths of the three progress bars, measured once they are laid out and also used as their
     * max values. totalProgressWidth stays 0 until then.
     */
    private int progressWidth1 = 0;
    private int progressWidth2 = 0;
    private int progressWidth3 = 0;
    private int totalProgressWidth = 0;
    /**
     * Runs the ticker once synchronously, and that call schedules the following frames. startOtp
     * must run after onCreateView, because it uses animConfig and the views bound there.
     */
    private void startOtp() {
        uptimeOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
        lastDisplayedTime = 0;
        otpSeed = getDataStore().getTimeOffset();
        running = true;
        ticker.run();
        animConfig.start(mQrcodeGlower);
    }
    
    /**
     * Clearing running stops the ticker from re-posting itself; removeCallbacks drops any frame
     * that is already queued.
     */
    private void stopOtp() {
        running = false;
        handler.removeCallbacks(ticker);
        this.animConfig.stop();
    }
    
    /**
     * Current bar fill as a fraction of the total width. For example, bars at 100, 100 and 50 out
     * of 300 give 0.833. Returns 0 before the widths are known.
     */
    final float getProgressFraction() {
        return totalProgressWidth == 0 ? 0
                : ((float) (mOtpProgress1.getProgress() + mOtpProgress2.getProgress() + mOtpProgress3.getProgress())) / totalProgressWidth;
    }

    Runnable ticker =
            new Runnable() {
                @Override
                public void run() {
                    // Despite its name, this holds the current wall-clock milliseconds.
                    long elapsedTime = System.currentTimeMillis();

                    long actualTime = OtpLib.subtractSecondsMillis(elapsedTime, otpSeed);
                    // Position within the 30-second period. For example, 12000 ms past a period
                    // boundary gives 0.4.
                    float fraction = (actualTime % 30000) / 30000.0f;
                    float progress = getProgressFraction();
                    // When the period has wrapped but the bars still show the end of the previous
                    // one, fraction is pushed past 1 so the bars keep moving forward instead of
                    // jumping back.
                    if (fraction < progress)
                        fraction++;

                    // Ease the progress bar towards the current position within the 30 s period.
                    boolean continuing = false;
                    // Each frame closes 30% of the gap, with a minimum step of 0.0022, and gaps of
                    // 0.0055 or less snap. For example, progress 0.5 and fraction 0.6 step to
                    // 0.53, and another frame follows in 4 ms.
                    if (fraction - progress > 0.0055f) {
                        progress += Math.max((fraction - progress) * 0.3f, 0.0022f);
                        if (progress >= fraction) {
                            progress = fraction;
                        }
                        continuing = true;
                    } else {
                        progress = fraction;
                    }
                    // Returns a value pushed past 1 to the range 0..1 after the wrap.
                    if (progress >= 1.0f) {
                        progress--;
                    }
                    setProgressFraction(progress);

                    // Integer division by 1000 changes once per second, so the time text is
                    // rewritten only when the shown second changes.
                    if (lastDisplayedTime/1000 != actualTime/1000) {
                        String timeString = CommonUtils.formatTime("%H:%M:%S", actualTime);
                        if (mServerTimeTextView != null)
                            mServerTimeTextView.setText(timeString);
                    }
                    
                    // The same test per 30-second window rereads the offset and recomputes the
                    // code only at a period change. For example, otp 123456 shows as "123 456". A
                    // serial that is not a decimal number makes Long.parseLong throw.
                    if (lastDisplayedTime/30000 != actualTime/30000) {
                        otpSeed = getDataStore().getTimeOffset();
                        long otp =
                                OtpLib.getOtp(OtpLib.getOtpTime(otpSeed),
                                        Long.parseLong(getDataStore().getEkeySn()), CommonUtils.stringToBytes(getDataStore().getEkeyKey()));
                        mOtpView.setText(String.format(Locale.US, "%03d %03d", otp / 1000, otp % 1000));
                    }
                    
                    // After stopOtp, running is false, so a ticker that is already executing draws
                    // this frame but queues no next one.
                    if (running) {
                        lastDisplayedTime = actualTime;
                        if (continuing) {
                            handler.postDelayed(ticker, 4);
                        } else {
                            // Next 33 ms frame boundary, converted to uptime.
                            long n = (elapsedTime / 33) * 33 + 33 + 8 - uptimeOffset;
                            // For example, elapsedTime 1000 gives 990 + 33 + 8 = 1031, which is 8
                            // ms past the 1023 boundary before the uptime offset is subtracted.
                            handler.postAtTime(ticker, n);
                        }
                    }
                }
            };

    /**
     * Returns early when b() is true. Widths are measured lazily: while the first bar reports
     * width 0, nothing is drawn and measurement is retried on the next call.
     */
    private void setProgressFraction(float fraction) {
        if (b())
            return;

        if (totalProgressWidth <= 0) {
            progressWidth1 = mOtpProgress1.getWidth();
            if (progressWidth1 == 0)
                return;
            progressWidth2 = mOtpProgress2.getWidth();
            progressWidth3 = mOtpProgress3.getWidth();

            mOtpProgress1.setMax(progressWidth1);
            mOtpProgress2.setMax(progressWidth2);
            mOtpProgress3.setMax(progressWidth3);
            totalProgressWidth = progressWidth1 + progressWidth2 + progressWidth3;
        }
        
        if (totalProgressWidth > 0) {
            // Fills the bars in order. For example, widths 100, 100 and 100 with fraction 0.5 give
            // w = 150: bar 1 is full at 100, the remaining 50 goes to bar 2, and bar 3 is 0.
            int w = (int) (totalProgressWidth * fraction);
            int dw = w > progressWidth1 ? w - progressWidth1 : 0;
            mOtpProgress1.setProgress(dw == 0 ? w : progressWidth1);
            
            w = dw > progressWidth2 ? dw - progressWidth2 : 0;
            mOtpProgress2.setProgress(w == 0 ? dw : progressWidth2);

            dw = w > progressWidth3 ? w - progressWidth3 : 0;
            mOtpProgress3.setProgress(dw == 0 ? w : progressWidth3);
        }
    }
    
    /**
     * Does nothing when the new-mail view is absent. Otherwise a WaitingTask waits until the mail
     * icon is visible and its spring has finished, then shows or hides the new-mail dot.
     */
    final void startNewMailBlink() {
        if (mNewMailIndicator != null) {
            new WaitingTask(33, 20000) {
                
                @Override
                public boolean isReady() {
                    return mMailIcon.getVisibility() == View.VISIBLE && mailAnimated;
                }
                
                @Override
                public void onReady() {
                    if (OtpFragment.this.b())
                        return;

                    final String lastBox = getDataStore().getLastReadMessageId();
                    final String latestBox = getDataStore().getLatestMessageId();
                    // Null message ids count as empty, so two nulls match. Matching ids mean
                    // everything has been read, so a shown dot is sprung out and set to GONE when
                    // its spring reports done.
                    if ((lastBox == null ? "" : lastBox).equals(latestBox == null ? "" : latestBox)) {
                        if (mNewMailIndicator.getVisibility() == View.GONE)
                            return;
                        SpringAnimator animator =
                                new SpringAnimator(springSystem, mNewMailIndicator)
                                        .configure(300, 10, 5, 1, 0);
                        animator.start();
                        animator.setListener(new SpringAnimatorListener() {
                            @Override
                            public void onSpringUpdate(com.facebook.rebound.g spring) {
                                if (spring == null || spring.g())
                                    mNewMailIndicator.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Reached when the ids differ, or when they match and the hide animation has
                    // just started. A dot that is not yet visible is sprung in.
                    if (mNewMailIndicator.getVisibility() != View.VISIBLE) {
                        SpringAnimator animator =
                                new SpringAnimator(springSystem, mNewMailIndicator)
                                        .configure(300, 10, 5, 0, 1);
                        animator.start();
                    }
                    mNewMailIndicator.setVisibility(View.VISIBLE);
                }
            };
        }
    }

    /**
     * The confirmation text warns that after activation other apps can no longer use this login
     * feature. Accepting restarts StarterActivity with CLEAR_TOP and the REACTIVATE action.
     */
    @OnClick(R.id.recover_ekey_button)
    void onRecoverEkeyClick() {
        dialogHelper.showConfirm("激活后其他APP将无法使用将军令登录功能，确定吗？", "确定", new BaseOnDialogClickListener() {
                    @Override protected void onDialogClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(OtpFragment.this.j(), StarterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction("com.netease.mkey.StarterActivity.REACTIVATE");
                        OtpFragment.this.j().startActivity(intent);
                    }
                }, "取消", null, true, null);
    }

    /**
     * true hides the code block and the hint and shows the reactivation block; false does the
     * reverse, so only one of the two is shown.
     */
    private void showReactivateBlock(boolean b) {
        if (b) {
            mOtpBlock.setVisibility(View.GONE);
            mOtpHintView.setVisibility(View.GONE);
            mReactivateBlock.setVisibility(View.VISIBLE);
        } else {
            mOtpBlock.setVisibility(View.VISIBLE);
            mOtpHintView.setVisibility(View.VISIBLE);
            mReactivateBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The account must be read before inflation because it supplies the layout id.
        account = (SkinItem) i().getSerializable("1");
        this.rootView = inflater.inflate(account.layoutId, container, false);
        // Binds the annotated fields through OtpFragment$$ViewInjector. Required views missing
        // from an account's layout make this call fail.
        ButterKnife.inject(OtpFragment.this, rootView);

        this.notificationBar = new NotificationBar(j(), rootView,  
                R.id.notification_bar,  R.id.notification_bar_text,  R.id.notification_bar_button);

        if (viewHelper != null)
            viewHelper.setupViews(rootView, inflater, savedInstanceState);

        if (mBackgroundImage != null && account.backgroundId != null)
            mBackgroundImage.setImageResource(account.backgroundId);
        if (mLogo != null && account.logoId != null)
            mLogo.setImageResource(account.logoId);

        // The calibrator and server-time views share clickListener. Each gets its own bounce
        // animator stored as the view's tag, which the listener reads back.
        if (mCalibratorButton != null) {
            mCalibratorButton.setOnClickListener(clickListener);
            final SpringAnimator animator = new SpringAnimator(springSystem, mCalibratorButton)
                    .configureBounce(500, 5, 1.5);
            mCalibratorButton.setTag(animator);
        }
        if (mServerTimeTextView != null) {
            mServerTimeTextView.setOnClickListener(clickListener);
            final SpringAnimator animator = new SpringAnimator(springSystem, mServerTimeTextView)
                    .configureBounce(500, 10, 5);
            mServerTimeTextView.setTag(animator);
        }
        if (this.mQrCodeLoginButton != null) {
            this.mQrCodeLoginButton.setOnClickListener(new BaseOnClickListener() {
                @Override
                protected void onViewClick(View view) {
                    final Intent intent = new Intent(OtpFragment.this.j(), QrCodeScanActivity.class);
                    OtpFragment.this.a(intent);
                }
            });
        }

        // Posting to the root view runs the QR animation once the view is attached. The mail icon
        // follows 400 ms later on the static handler.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                showQrCode();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMailIcon();
                    }
                }, 400);
            }
        });

        mMailIcon.setImageResource(account.mailIconId);
        if (mMailIconContainer != null) {
            mMailIconContainer.setOnClickListener(new BaseOnClickListener() {
                @Override
                protected void onViewClick(View view) {
                    final Intent intent = new Intent(OtpFragment.this.j(), MsgListActivity.class);
                    OtpFragment.this.a(intent);
                }
            });
        }

        // The service client exists only under NtSecActivity, and r and s start and stop it only
        // when it is non-null.
        if (j() instanceof NtSecActivity) {
            this.ekeyService = new EkeyServiceClient(j(), new OtpServiceCallback(this));
        }
        
        // The glow settings come from the account. startOtp starts the glow on the QR glow view
        // and stopOtp stops it.
        this.animConfig = 
                new GlowAnimator().setColor(account.glowColor)
                    .setAlphaRange(account.glowMinAlpha, account.glowMaxAlpha)
                    .setScale(1.0)
                    .setDuration(account.glowDuration)
                    .setRadius(account.glowRadius);
        return rootView;
    }

    @Override
    public void onPageSelectionChanged(boolean selected) {
        // A selected page runs the ticker and the glow; a deselected page stops both.
        if (selected)
            startOtp();
        else
            stopOtp();
    }

    boolean resumed = false;

    private EkeyServiceClient ekeyService;
    
    @Override
    public void r() {
        // Starts the ticker, the service client if present and the new-mail check. It then sets
        // the reactivation view from the data store and updates the notification bar from the
        // cached config.
        super.r();
        startOtp();
        resumed = true;
        if (this.ekeyService != null)
            this.ekeyService.start();
        startNewMailBlink();
        showReactivateBlock(getDataStore().needsReactivation());
        if (this.notificationBar != null)
            this.notificationBar.update((NotificationBarConfig) MemoryCache.get("notification_bar_config"));
    }
    
    @Override
    public void s() {
        // Clears resumed and stops the ticker and glow. It then closes any open dialog and stops
        // the service client before calling super.s().
        resumed = false;
        stopOtp();
        if (activeDialog != null) {
            activeDialog.close();
            activeDialog = null;
        }
        if (ekeyService != null)
            ekeyService.stop();
        super.s();
    }
    
    /**
     * Created in onCreateView; r checks it for null before updating it.
     */
    NotificationBar notificationBar;

}
