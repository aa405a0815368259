/*
 * Shows the account's current retrieval mobile number and the state of a pending change to a new
 * number. When a change is pending, a timer counts down to when it takes effect. The screen state
 * comes from dataStore on every resume: the view fields are filled, and the countdown is started
 * from the stored deadline. A status query runs unless one is already loading. The button's
 * listener and the timer's finish handler read the same loading flag to avoid starting a duplicate
 * query or cancel.
 */
package com.netease.mkey.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.netease.mkey.R;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.ps.widget.ProgressDialog;

import app.image2.CountdownTimer;

public class ChangeMobileNumPreActivity extends BaseActivity2 {

	@BindView(R.id.old_mobile_area)
	View mOldMobileArea;
	@BindView(R.id.new_mobile_area)
	View mNewMobileArea;
	@BindView(R.id.old_mobile_num)
	TextView mOldMobileNum;
	@BindView(R.id.old_mobile_num_hint)
	TextView mOldMobileNumHint;

	@BindView(R.id.new_mobile_num)
	TextView mNewMobileNum;
	@BindView(R.id.ekey_sn)
	TextView mEkeySnView;
	@BindView(R.id.btn_change_or_cancel)
	Button mChangeOrCancelButton;

	@BindView(R.id.countdown_hint)
	TextView mCountdownHint;
	
	private String ekeySn;
	
	ProgressDialog task;
	/**
	 * Volatile because it is read from the click listener and the timer callbacks.
	 */
	volatile boolean loading;
	
	/**
	 * Created with the activity and reused. refreshCountdown stops and restarts it rather than
	 * creating a new one.
	 */
	private CountdownTimer countdownTimer = new ChangeMobileNumPreActivity$1(this);

	
	/**
	 * Switches between the pending-change layout and the plain one. Only the plain branch
	 * refreshes the old number from dataStore, and only the pending branch shows the new number
	 * and the countdown.
	 */
	private void updateViewState(boolean isChanging) {
		if (isChanging) {
			mChangeOrCancelButton.setText("取消更换");
			mOldMobileNumHint.setText("旧取回手机号：");
			mNewMobileArea.setVisibility(View.VISIBLE);
			mNewMobileNum.setText(dataStore.getNewMobileNum());
			mCountdownHint.setVisibility(View.VISIBLE);
		} else {
			mNewMobileArea.setVisibility(View.GONE);
			mOldMobileNum.setText(dataStore.getMobileNum());
			mOldMobileNumHint.setText("取回手机号：");
			mChangeOrCancelButton.setText("更换手机号");
			mCountdownHint.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns null when no deadline is stored. The deadline is in seconds and is shifted by the
	 * server offset when one is known. For example, a deadline of 1000, an offset of 20 and a
	 * clock of 900 s give 120.
	 */
	final Long getRemainingSeconds() {
		Long changeDeadline = dataStore.getSyncTime();
		if (changeDeadline == null) {
			return null;
		}
		
		Long serverDiff = dataStore.getServerTimeOffset();
		if (serverDiff != null) {
			changeDeadline = changeDeadline + serverDiff;
		}
		return changeDeadline - System.currentTimeMillis() / 1000;
	}
	
	/**
	 * An expired deadline shows a fixed zero instead of starting the timer. A positive one
	 * restarts the timer with the seconds converted to milliseconds and a 1000 ms tick.
	 */
	final void refreshCountdown() {
		Long seconds = getRemainingSeconds();
		if (seconds == null) {
			return;
		}
		if (seconds <= 0) {
			mCountdownHint.setText(Html.fromHtml("距离生效还有 <b>00:00:00</b>"));
		} else {
			if (countdownTimer.isRunning())
				countdownTimer.stop();
			countdownTimer.start(seconds * 1000, 1000);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mobile_num_pre);
		setTitle("更换手机号");
		// Binds the views against the decor view, so it has to follow setContentView.
		ChangeMobileNumPreActivity$$ViewInjector.inject(this, getWindow().getDecorView());
		
		// The session token is what fills the serial-number view.
		ekeySn = dataStore.getSessionToken();

		mEkeySnView.setText(ekeySn);
		
		mChangeOrCancelButton.setOnClickListener(new ChangeMobileNumPreActivity$2(this));

		// Without a stored number, both the number and its label are hidden.
		String mobileNum = dataStore.getMobileNum();
		if (mobileNum != null) {
			mOldMobileNum.setText(mobileNum);
			mOldMobileNum.setVisibility(View.VISIBLE);
			mOldMobileNumHint.setVisibility(View.VISIBLE);
		} else {
			mOldMobileNum.setVisibility(View.GONE);
			mOldMobileNumHint.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		// Re-read on every resume, so returning from the change screen shows the current state.
		if (dataStore.isSyncToggleOn()) {
			updateViewState(true);
			refreshCountdown();
			if (!loading)
				new QueryMobileChangeTask(this, dataStore.getUserId()).execute();
		} else {
			updateViewState(false);
		}
	}

}
