/*
 * Screen for resetting an account's password with an SMS code sent to the account's linked mobile.
 * It reads the account and the list of allowed account names from the launching intent. It shows
 * the linked number, taken from the Safety tab's cache or fetched by GetMobileNumTask. Two
 * throttled listeners handle requesting a code and submitting the change. The optional resend
 * countdown is paused and resumed with the activity.
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.fragment.SafetyFragment;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;
import com.netease.ps.widget.ProgressDialog;
import com.netease.ps.widget.ThrottledClickListener;

import java.util.ArrayList;

import app.image2.CountdownTimer;

public class ChangePasswordActivity extends BaseActivity2 {
	@BindView(R.id.mobile_num)
	protected TextView mMobileNumberView;
	@BindView(R.id.get_sms_code_button)
	protected Button mGetSmsCodeButton;

	@BindView(R.id.urs_prompt)
	protected TextView mUrsPromptView;
	@BindView(R.id.urs)
	protected EditText mUrsView;
	@BindView(R.id.sms_code)
	protected EditText mSmsCodeView;
	@BindView(R.id.password)
	protected EditText mPasswordView;
	@BindView(R.id.password_confirm)
	protected EditText mPasswordConfirmView;

	@BindView(R.id.change_password_button)
	protected Button mChangePasswordButton;
	
	/**
	 * The progress dialog, if any. onPause dismisses it and forgets it.
	 */
	ProgressDialog task;
    
	/**
	 * Stays null until a countdown is assigned, which is why every use checks for null.
	 */
	CountdownTimer countdownTimer = null;

	AccountInfo account = null;
	/**
	 * The names the entered account must match before a change is sent.
	 */
	ArrayList<String> accountNames = null;
    
	/**
	 * A null number hides the view. Otherwise the number is shown in parentheses.
	 */
	private void showMobileNumber(String mobileNumber) {
		if (mobileNumber == null) {
			mMobileNumberView.setVisibility(View.GONE);
		}
		else {
			mMobileNumberView.setText("(" + mobileNumber + ")");
			mMobileNumberView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		setTitle("修改密码");
		ChangePasswordActivity$$ViewInjector.inject(this, getWindow().getDecorView());
		
		Analytics.track(new AnalyticsEvent("PV_ChangePassword", null));
		
		Intent intent = getIntent();
		// With no intent there is no account to work on, so the screen ends as cancelled.
		if (intent == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		// Extra "1" holds the serialized account and extra "2" holds the account names.
		account = AccountInfo.from(intent.getSerializableExtra("1"));
		accountNames = intent.getStringArrayListExtra("2");
		
		mGetSmsCodeButton.setOnClickListener(new ChangePasswordActivity$1(this));
		
		// Field initializers run at construction, so this listener already exists by the time
		// onCreate runs.
		mChangePasswordButton.setOnClickListener(changePasswordClickListener);
		
		mUrsPromptView.setText("通过" + account.displayName + "的关联手机");
		
		// A cached number skips the server request, and the task fills the cache on success.
		String mobileNumber = SafetyFragment.stringCache.get(account.accountId);
		if (mobileNumber == null) {
			new GetMobileNumTask(this).execute();
		} else {
			showMobileNumber(mobileNumber);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
        // The dismissal allows state loss because by now the activity's state may already be
        // saved.
        if (task != null) {
            task.dismissAllowingStateLoss();
            task = null;
        }
        
        if (countdownTimer != null)
        	countdownTimer.pause();
        
        super.onPause();
	}
	
	@Override
	protected void onPostResume() {
		// Resumed before super.onPostResume, undoing the pause from onPause.
		if (countdownTimer != null)
			countdownTimer.resume();

		super.onPostResume();
	}
	
	ThrottledClickListener changePasswordClickListener = new ChangePasswordActivity$2(this);
	

	/**
	 * Written from its caller: asks for the mobile number the account is linked to, keeps it in the
	 * Safety tab's cache and shows it.
	 */
	static class GetMobileNumTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
		/**
		 * The activity whose dataStore, account and number view the task uses.
		 */
		private final ChangePasswordActivity activity;

		GetMobileNumTask(ChangePasswordActivity activity) {
			this.activity = activity;
		}

		/**
		 * An ApiException becomes an error result, so onPostExecute always receives a result.
		 */
		@Override
		protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
			try {
				return new ServerApi(activity, activity.dataStore.getServerTimeOffset())
						.requestWithField(activity.dataStore.getUserId(), activity.account.accountId);
			} catch (ServerApi.ApiException e) {
				return new DataStructure.ResultBuilder<String>().setDefaultError(e.getErrorMessage());
			}
		}

		@Override
		protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
			// Caches only a returned value. showMobileNumber is called either way, and a null
			// value hides the number view.
			if (result.hasValue) {
				SafetyFragment.stringCache.put(activity.account.accountId, result.value);
			}
			activity.showMobileNumber(result.value);
		}
	}
}
