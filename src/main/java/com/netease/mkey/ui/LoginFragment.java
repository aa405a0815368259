/*
 * Fragment that shows a six-digit code with a 30-second progress bar and an adjusted clock, or a
 * reactivation block when the store asks for reactivation. startUpdates loads the secret, serial
 * and server time base from the store and starts the LoginFragment$2 tick on a shared static
 * Handler. The tick calls showOtp, and stopUpdates cancels it and waits out any run still in
 * progress. s starts updates and the message observer, and t stops them. a inflates and themes the
 * layout and wires the QR and clock listeners.
 */
package com.netease.mkey.ui;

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

import com.netease.mkey.R;
import com.netease.mkey.core.AppEvent;
import com.netease.mkey.core.ErrorLog;
import com.netease.mkey.core.NotificationBarConfig;
import com.netease.mkey.core.ThemeColors;
import com.netease.mkey.prefs.Preferences;
import com.netease.mkey.service.MessageObserver;
import com.netease.mkey.ui.base.BaseFragment;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.ui.util.NotificationBar;
import com.netease.mkey.ui.util.Session;
import com.netease.mkey.widget.ImageTint;
import com.netease.mkey.widget.PageLifecycle;
import com.netease.mkey.widget.TaskRunner;
import com.netease.ps.widget.ProgressDialog;

@SuppressWarnings("deprecation")
public class LoginFragment extends BaseFragment implements PageLifecycle {
	
    /**
     * These fields are filled by ButterKnife.inject in a and are null until then, so the theme and
     * code methods must not run earlier.
     */
    @InjectView(R.id.background) protected ImageView mBackgroundImage;
    @InjectView(R.id.otp_block) protected View mOtpBlock;
    @InjectView(R.id.recover_ekey_block) protected View mReactivateBlock;
    @InjectView(R.id.qrcode_image_bg) protected ImageView mQrCodeImageBg;
	@InjectView(R.id.qrcode_image_mask) protected ImageView mQrCodeImageMask;
	@InjectView(R.id.otp_hint) protected TextView mOtpHintView;
	@InjectView(R.id.qrcode_login_hint) protected TextView mQrcodeHintView;
	@InjectView(R.id.otp_progress) protected ProgressBar mProgress;
	@InjectView(R.id.server_time) protected TextView mServerTimeView;
	@InjectView(R.id.otp_digit_0) protected TextView mOtpDigit0;
	@InjectView(R.id.otp_digit_1) protected TextView mOtpDigit1;
	@InjectView(R.id.otp_digit_2) protected TextView mOtpDigit2;
	@InjectView(R.id.otp_digit_3) protected TextView mOtpDigit3;
	@InjectView(R.id.otp_digit_4) protected TextView mOtpDigit4;
	@InjectView(R.id.otp_digit_5) protected TextView mOtpDigit5;
	@InjectView(R.id.otp_digit_0_bg) protected View mOtpDigit0Bg;
	@InjectView(R.id.otp_digit_1_bg) protected View mOtpDigit1Bg;
	@InjectView(R.id.otp_digit_2_bg) protected View mOtpDigit2Bg;
	@InjectView(R.id.otp_digit_3_bg) protected View mOtpDigit3Bg;
	@InjectView(R.id.otp_digit_4_bg) protected View mOtpDigit4Bg;
	@InjectView(R.id.otp_digit_5_bg) protected View mOtpDigit5Bg;
    private Session themeHelper;
    private View rootView;
    private ThemeColors theme;
    
    public LoginFragment() {
    }
    
    boolean visible = false;
    NotificationBar notificationBar;

	private MessageObserver loginService;
    
    
    ProgressDialog pendingTask = null;
    

	/**
	 * Created once per fragment and attached to each newly inflated clock view in a.
	 */
	private View.OnClickListener serverTimeClickListener = new LoginFragment$4(this);

    
    /**
     * The tick reschedules itself only while running is true, and only the synchronized start and
     * stop methods write it. The tick sets tickInProgress for the length of its work.
     */
    boolean running;
    boolean tickInProgress;
    
    byte []secret;
    long serial;
    
    // wall-clock time minus uptime, used to schedule ticks with postAtTime
    long clockOffset;
    /**
     * Both are reset to 0 by startUpdates, which makes the first tick show a code.
     */
    long lastTime;
    int lastProgress;
    Long serverTimeBase;
    
    /**
     * A second call returns early. Clearing running first keeps a tick that is already past
     * removeCallbacks from rescheduling, and the loop polls every 20 ms until that tick leaves its
     * try block; an interrupt is logged and the wait goes on.
     */
    private synchronized void stopUpdates() {
    	if (!running) {
    		return;
    	}
    	running = false;
    	handler.removeCallbacks(otpTicker);
    	while (tickInProgress) {
    		try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				ErrorLog.log(e);
			}
    	}
    }
    
    /**
     * Returns early while already running. The store values are reloaded on each start, and
     * Long.parseLong throws NumberFormatException if the stored serial is not decimal. The first
     * tick runs 100 ms later.
     */
    private synchronized void startUpdates() {
        if (running) {
        	return;
        }
    	
        secret = TaskRunner.toBytes(getStore().getSecret());
        serial = Long.parseLong(getStore().getSerial());
    	// For example, wall time 1,000,000 and uptime 400,000 give 600,000. A later change of the
    	// wall clock is not seen until the next start.
    	clockOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
        lastTime = 0;
        lastProgress = 0;
        serverTimeBase = getStore().getServerTimeBase();
        tickInProgress = false;
    	running = true;
    	handler.postDelayed(otpTicker, 100);
    }
    
    /**
     * Being static, one Handler bound to the Looper of the thread that loads the class is shared
     * by every instance.
     */
    static Handler handler = new Handler();
    
    Runnable otpTicker = new LoginFragment$2(this);

    @Override
	public void setRunning(boolean running) {
		if (running) {
			startUpdates();
		} else {
			stopUpdates();
		}
	}
    
    /**
     * %06d pads with leading zeros, so 42 becomes 000042. Without animation all digits change at
     * once; with it each digit is posted as its own task, 50 ms apart from left to right.
     */
    void showOtp(long otp, boolean animate) {
    	
    	String otpString = String.format("%06d", otp);
    	
    	if (!animate) {
        	mOtpDigit0.setText(otpString.substring(0, 1));
        	mOtpDigit1.setText(otpString.substring(1, 2));
        	mOtpDigit2.setText(otpString.substring(2, 3));
        	mOtpDigit3.setText(otpString.substring(3, 4));
        	mOtpDigit4.setText(otpString.substring(4, 5));
        	mOtpDigit5.setText(otpString.substring(5, 6));
    	} else {
    		
    		handler.postDelayed(new LoginFragment$5(this, otpString), 50);
    		
    		handler.postDelayed(new LoginFragment$6(this, otpString), 100);
    		
    		handler.postDelayed(new LoginFragment$7(this, otpString), 150);

    		handler.postDelayed(new LoginFragment$8(this, otpString), 200);
    		
    		handler.postDelayed(new LoginFragment$9(this, otpString), 250);
    		
    		handler.postDelayed(new LoginFragment$10(this, otpString), 300);

    	}
    	
    }    
    
    private void applyColors(int bgColor, int textColor) {
    	mOtpDigit0.setTextColor(textColor);
    	mOtpDigit1.setTextColor(textColor);
    	mOtpDigit2.setTextColor(textColor);
    	mOtpDigit3.setTextColor(textColor);
    	mOtpDigit4.setTextColor(textColor);
    	mOtpDigit5.setTextColor(textColor);
        ImageTint.tint(mOtpDigit0Bg, bgColor);
        ImageTint.tint(mOtpDigit1Bg, bgColor);
        ImageTint.tint(mOtpDigit2Bg, bgColor);
        ImageTint.tint(mOtpDigit3Bg, bgColor);
        ImageTint.tint(mOtpDigit4Bg, bgColor);
        ImageTint.tint(mOtpDigit5Bg, bgColor);
    }
    
    /**
     * Reads themeHelper and the injected views, so it works only after a has run; setTheme also
     * calls it.
     */
    private void applyTheme(ThemeColors theme) {

		themeHelper.applyBackground(mBackgroundImage, theme);
		ImageTint.tint(mQrCodeImageBg, theme.qrCodeBgColor);
		ImageTint.tintProgress(mProgress, theme.progressForegroundColor, theme.progressBackgroundColor);
        applyColors(theme.otpDigitBgColor, theme.otpDigitTextColor);
        mOtpHintView.setTextColor(theme.otpHintColor);
        mQrcodeHintView.setTextColor(theme.qrCodeHintColor);
        mServerTimeView.setTextColor(theme.serverTimeColor);
        
    }
    
    /**
     * Exactly one of the two blocks is visible at a time.
     */
    private void showReactivate(boolean isReactivate) {
    	if (isReactivate) {
	    	mOtpBlock.setVisibility(View.GONE);
	    	mReactivateBlock.setVisibility(View.VISIBLE);
    	} else {
    		mOtpBlock.setVisibility(View.VISIBLE);
	    	mReactivateBlock.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Order matters: themeHelper is set and the views are injected before applyTheme reads them.
     * loginService is created only when k() is an NtSecActivity; otherwise it stays null, and s
     * and t skip it.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	themeHelper = Session.getInstance(k());
        theme = themeHelper.getTheme();
        
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.inject(this, rootView);

        notificationBar = new NotificationBar(k(), rootView, R.id.notification_bar, 
        		R.id.notification_bar_text, R.id.notification_bar_button);

        
        applyTheme(theme);
        
        Analytics.report(new AppEvent("Event_Display_Theme", theme));
        
        if (k() instanceof NtSecActivity) {
	        loginService = new MessageObserver(k(), new LoginServiceCallback(this));
        }
        
        mQrCodeImageMask.setOnClickListener(new LoginFragment$1(this));

        mServerTimeView.setOnClickListener(serverTimeClickListener);

        return rootView;
    }
    
    @Override
    protected void setTheme(ThemeColors theme) {
    	super.setTheme(theme);
    	applyTheme(theme);
    }

	/**
	 * Only the confirm button gets a listener, LoginFragment$3, which starts the reactivation
	 * flow.
	 */
	@OnClick(R.id.recover_ekey_button) void onRecoverEkeyClick() {
		dialogHelper.showDialog(
				"激活后其他APP将无法使用将军令登录功能，确定吗？", "确定", new LoginFragment$3(this), "取消", null, true, null);
	}
	
	/**
	 * Refreshes the reactivation state and the notification bar config from storage on every call,
	 * and starts loginService when one exists.
	 */
	@Override
	public void s() {
		super.s();
        startUpdates();
		visible = true;
		if (loginService != null) {
			loginService.start();
		}
        showReactivate(getStore().isReactivateRequired());
        if (notificationBar != null) {
        	notificationBar.setConfig((NotificationBarConfig) Preferences.get("notification_bar_config"));
        }
	}
	
	/**
	 * Reverses s: it stops the ticker and waits for a running tick, dismisses any pending dialog,
	 * stops loginService, and calls super last.
	 */
	@Override
	public void t() {
		visible = false;
		stopUpdates();
		if (pendingTask != null) {
			pendingTask.dismiss();
			pendingTask = null;
		}
		if (loginService != null) {
			loginService.stop();
		}
		super.t();
	}
    
    
}
