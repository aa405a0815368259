/*
 * Shows a one-time code and a countdown bar that refresh on their own while the screen is in the
 * foreground. onResume calls startRefresh, which fixes the clock offset and schedules refreshTask.
 * Each tick updates the bar, recomputes the code when its window has changed, and schedules the
 * next tick for as long as refreshing is set. onPause calls stopRefresh, which clears that flag
 * and drops pending ticks.
 */
package com.netease.mkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.core.Logger;

public class EkeyAndOtpHelpActivity extends BaseActivity {

	/**
	 * Sets updating for the whole tick and clears it in finally, even if an exception is thrown,
	 * so stopRefresh can wait for a tick in progress to end.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			updating = true;
			try {
				long now = System.currentTimeMillis();
				long refreshSeed = OtpLib.subtractSecondsMillis(now, otpSeed);
				long nowSeconds = refreshSeed / 1000;
				
				refreshHandler.post(new Runnable() {
					@Override
					public void run() {
						final int timeDelta = (int) OtpLib.getStepOffset(otpSeed);
						final int validity = (int) OtpLib.getValidity(otpSeed);
						// Bar range is in milliseconds: with validity 30, timeDelta 12 and the
						// clock 400 ms into its second, progress is 12400 of 30000.
						progressBar.setMax(validity * 1000);
						progressBar.setProgress((int)(timeDelta * 1000 + System.currentTimeMillis() % 1000));
					}
				});

				// Recompute the code only when a new 30-second window has started
				if (lastCounter / 30000L != refreshSeed / 30000L) {
					TextView textview = (TextView) findViewById(R.id.ekey_otp);
					textview.setText(OtpLib.computeOtp(otpSeed, ekeyDb.getSessionToken(), ekeyDb.getSecretSeed()));
				}

				if (refreshing) {
					lastCounter = refreshSeed;
					// Next tick shortly after the next 100 ms boundary, converted to uptime
					refreshHandler.postAtTime(refreshTask, (now / 100) * 100 + 100 + 25 - uptimeOffset);
				}
			} finally {
				updating = false;
			}
		}
	};

	private static Handler refreshHandler = new Handler();
	private boolean refreshing;
	private boolean updating;
	private ProgressBar progressBar;
	private long otpSeed;
	private long lastCounter;
	private long uptimeOffset;

	private void startRefresh() {
		// Difference between wall-clock and uptime milliseconds, taken once per resume and used to
		// turn wall-clock targets into uptime.
		uptimeOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// A zero counter sits in window 0, so the first tick recomputes the code unless
		// refreshSeed also falls in window 0.
		lastCounter = 0;
		otpSeed = ekeyDb.getServerTimeOffset();
		updating = false;
		refreshing = true;
		refreshHandler.postDelayed(refreshTask, 100);
	}

	private void stopRefresh() {
		refreshing = false;
		refreshHandler.removeCallbacks(refreshTask);
		// Polls every 20 ms until no tick is running. An interrupt is logged and the wait goes on.
		while (updating) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Logger.logException(e);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Layout and title come from the launching intent's extras, which must be present.
		int layout = extras.getInt("layout");
		setContentView(layout);
		setTitle(extras.getString("title"));
		TextView textview = (TextView) findViewById(R.id.ekey_sn);
		textview.setText(ekeyDb.getSessionToken());
	}

	@Override
	protected void onPause() {
		stopRefresh();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startRefresh();
	}
}
