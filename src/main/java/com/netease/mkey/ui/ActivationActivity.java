/*
 * Verifies the user's phone number and activates a token for this device, by one of two routes. In
 * the first route, the activation button starts ActivationThread. The server's reply names an SMS
 * that the handler sends from the phone, and the thread keeps polling the server until the reply
 * changes. In the second route, RequestVcodeTask asks for an SMS code and records the token, id,
 * number and country it was issued for; VcodeActivationTask then submits the typed code. Both
 * routes end in a Message built by reply(), which the main-thread handler acts on only if its UUID
 * matches the current run: it stores new credentials and opens BindActivity, or opens
 * RecoverEkeyActivity. smsResult is shared: the SMS receiver and the handler write it, and the
 * polling thread reads it.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.BundleKeys;
import com.netease.mkey.RecoverEkeyActivity;
import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.Logger;
import com.netease.mkey.core.ResponseKeys;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.util.CountryCodes;
import com.netease.mkey.util.CountryCodes.Country;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.NumberCodeValidator;
import com.netease.mkey.widget.Validator;
import com.netease.ps.widget.ProgressDialog;
import com.netease.ps.widget.ThrottledClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.image2.CountdownTimer;

public class ActivationActivity extends BaseActivity2 {
	/**
	 * codeOk, codeDone and codeCountry are request codes for startActivityForResult, while
	 * codeBind and codeSms are matched against the message "action" value; reply() and sms() write
	 * the literals 3 and 5, so those must stay equal to codeBind and codeSms.
	 */
	private final int codeOk = 0;
	private final int codeDone = 1;
	private final int codeCountry = 2;
	private final int codeBind = 3;
	private final int codeSms = 5;
	
	/**
	 * One action string serves both the PendingIntents attached to outgoing SMS parts and the
	 * receiver's IntentFilter, so the two must stay identical.
	 */
	final String smsSentAction = AppConfig2.packageName + ".ui.ActivationActivity.SmsSent";

	Button requestVcodeButton;
	EditText mobileNumEdit;
	/**
	 * Created by RequestVcodeTask once a code has been sent; while it runs, a new code request is
	 * refused.
	 */
	CountdownTimer countdownTimer;
	
	/**
	 * verifyToken and verifyId come from the code-request reply; verifiedCountry and
	 * verifiedNumber record what they were issued for, and a null verifiedCountry stands for the
	 * mainland dial code.
	 */
	Long verifyId;
	String verifyToken = null;
	Country verifiedCountry = null;
	String verifiedNumber = null;
	
	/**
	 * Turns true only after a country is picked; selectedCountry keeps its value after the mode is
	 * switched off.
	 */
	boolean internationalMode;
	Country selectedCountry;
	private View countryCodeContainer;
	private View countryCodePadding;
	private TextView countryNameText;
	private TextView countryCodeText;
	private TextView internationalModeSwitcher;
	
	private String getCountryCode(Country country) {
		// Mapping null to the China code lets a null verifiedCountry compare equal to mainland
		// mode in both click listeners.
		return country == null ? CountryCodes.CHINA.dialCode : country.dialCode;
	}
	private void setInternationalMode(boolean enabled) {
		// Only the off branch sets the switcher text; when a pick turns the mode on,
		// onActivityResult hides the switcher instead.
		if (enabled) {
			countryCodeContainer.setVisibility(View.VISIBLE);
			countryCodePadding.setVisibility(View.VISIBLE);
		} else {
			countryCodeContainer.setVisibility(View.GONE);
			countryCodePadding.setVisibility(View.GONE);
			internationalModeSwitcher.setText("非大陆手机号码?");
		}
		internationalMode = enabled;
	}
	
	private void initListeners() {
		findViewById(R.id.activation_button).setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onThrottledClick(View v) {
				progressDialog = ProgressDialog.newInstance(R.layout.dialog_progress, R.id.text, "正在验证手机...", false);
				progressDialog.show(getSupportFragmentManager(), "progress_dialog");

				// Clearing the previous run's SMS outcome keeps the new thread from reading an old
				// failure and stopping at once.
				smsResult = null;
				// 16 random bytes give a 32-character hex tag per run; the handler drops any
				// codeBind message carrying a different tag, so a reply from an earlier run is
				// ignored.
				uuid = CommonUtils.toHex(CommonUtils.randomBytes(16));
				verifyThread = new ActivationThread(ActivationActivity.this, uuid, handler, DeviceInfo.fetchDeviceId(ActivationActivity.this));
				verifyThread.start();
			}
		});
		// Registered once from onCreate and unregistered in onDestroy, so registration and removal
		// stay paired.
		registerSmsReceiver();
	}
	
	private BroadcastReceiver smsSentReceiver;
	private void registerSmsReceiver() {
		smsSentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A send broadcast with RESULT_OK stores code 0, so the polling thread keeps
				// asking the server; each listed error stores code 1, which the thread takes as
				// its result in place of another server call; any other result code leaves
				// smsResult unchanged.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						smsResult = new DataStructure.ResultBuilder<String>().setError(0, "短信发送成功");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						smsResult = new DataStructure.ResultBuilder<String>().setError(1, "短信发送失败，请稍后再试！");
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						smsResult = new DataStructure.ResultBuilder<String>().setError(1, "短信发送失败，请检查手机设置！");
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						smsResult = new DataStructure.ResultBuilder<String>().setError(1, "短信发送失败，请稍后再试！");
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						smsResult = new DataStructure.ResultBuilder<String>().setError(1, "短信发送失败，请检查手机信号！");
						break;
				}
			}
		};
		registerReceiver(smsSentReceiver, new IntentFilter(smsSentAction));
	}
	private void unregisterSmsReceiver() {
		unregisterReceiver(smsSentReceiver);
	}
	
	private void initViews() {
		requestVcodeButton = (Button) findViewById(R.id.request_for_vcode_button);
		mobileNumEdit = (EditText) findViewById(R.id.mobile_num);
		countryCodeContainer = findViewById(R.id.country_code_container);
		countryCodePadding = findViewById(R.id.country_code_container_bottom_padding);
		countryNameText = (TextView)countryCodeContainer.findViewById(R.id.country_name);
		countryCodeText = (TextView)countryCodeContainer.findViewById(R.id.country_code);
		internationalModeSwitcher = (TextView)findViewById(R.id.international_mode_switcher);
		
		requestVcodeButton.setOnClickListener(requestClickListener);
		findViewById(R.id.vcode_activate_button).setOnClickListener(verifyClickListener);
		((TextView)findViewById(R.id.bottom_hint1)).setText(Html.fromHtml(
				"1. <font color=\"#FF0000\">该手机号是以后(在任一部手机)通过短信验证取回将军令的<b>唯一号码</b></font>，原绑定帐号与绑定时间将不变。"
				));
		
		// The container and padding stay hidden until a country is picked.
		countryCodeContainer.setVisibility(View.GONE);
		countryCodePadding.setVisibility(View.GONE);
		setInternationalMode(false);
		internationalModeSwitcher.setOnClickListener(new ThrottledClickListener(200L) {
			@Override
			protected void onThrottledClick(View v) {
				// In international mode a tap returns to mainland numbers; otherwise it opens the
				// picker, and the mode turns on only if a country comes back.
				if (internationalMode) {
					setInternationalMode(!internationalMode);
				} else {
					pickCountry();
				}
			}
		});
		countryCodeContainer.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onThrottledClick(View v) {
				pickCountry();
			}
		});
	}
	
	final void pickCountry() {
		Intent intent = new Intent(this, PickCountryCodeActivity.class);
		// The picker gets flag "1" and, under "2", the current choice's Chinese name; it returns
		// the chosen Country as a Serializable under "1".
		intent.putExtra("1", true);
		if (selectedCountry != null) {
			intent.putExtra("2", selectedCountry.chineseName);
		}
		startActivityForResult(intent, codeCountry);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// codeCountry takes any non-cancelled result as a pick; codeOk (recovery) finishes only on
		// RESULT_OK and passes that result on; codeDone (binding) finishes with RESULT_OK whatever
		// the bind screen returned.
		switch (requestCode) {
		case codeCountry:
			if (resultCode != Activity.RESULT_CANCELED) {
				selectedCountry = (Country) data.getSerializableExtra("1");
				countryNameText.setText(selectedCountry.chineseName);
				// "%5s" left-pads to width 5, so a three-character dial code is shown with two
				// leading spaces.
				countryCodeText.setText(String.format("%5s", selectedCountry.dialCode));
				// After a pick the switcher is hidden, so the country can still be changed through
				// the container, but mainland mode can no longer be chosen.
				internationalModeSwitcher.setVisibility(View.GONE);
				setInternationalMode(true);
			}
			break;

		case codeOk:
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode);
				finish();
			}
			break;

		case codeDone:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation);
		setTitleText("验证手机号");

		initListeners();
		initViews();
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives while isInForeground() is false is dropped, including a run's
			// final reply.
			if (!isInForeground()) {
				return;
			}

			Bundle data = msg.getData();

			long action = data.getLong("action");
			
			// The text is split into parts, with one PendingIntent per part, and the list is
			// passed as the sent intents; each part's broadcast reaches smsSentReceiver and
			// overwrites smsResult, so the thread sees the latest part's outcome.
			if (action == codeSms) {
				String to = data.getString("number");
				String text = data.getString("content");
				SmsManager smsManager = SmsManager.getDefault();
				ArrayList<String> divideContents = smsManager.divideMessage(text);
				ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
				for (int i = 0;i < divideContents.size();++i) {
					deliveryIntents.add(PendingIntent.getBroadcast(ActivationActivity.this, 0, new Intent(smsSentAction), 0));
				}
				try {
					smsManager.sendMultipartTextMessage(to, null, divideContents, deliveryIntents, null);
				} catch (SecurityException e) {
					Logger.logException(e);
					smsResult = new DataStructure.ResultBuilder<String>().setError(1, "无法发送验证短信，请打开短信发送功能！");
				}
				
			} else if (action == codeBind) {
				// Replies from superseded runs are dropped here; reply() supplies the tag.
				if (!uuid.equals(data.getString("UUID"))) {
					return;
				}
				// 0 means new credentials, 1 means an existing token to recover, -1 means a
				// cancelled run, and -2 means a failure with a message.
				long code = data.getLong("code");
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (code == 0) {
					Bundle d = data.getBundle("data");
					// Old user data is cleared before the new credentials are written, so values
					// from the two sets are never mixed.
					dataStore.clearUserData();
					// The serial id arrives as a long and is stored as the user id string; the
					// serial number is stored as the session token.
					dataStore.saveUserId(String.valueOf(d.getLong(ResponseKeys.serialId())));
					dataStore.saveSessionToken(d.getString(ResponseKeys.serialNumber()));
					dataStore.saveSecretSeed(d.getString(ResponseKeys.secretKey()));
					dataStore.saveDeviceId(d.getString(ResponseKeys.deviceId()));

					Intent i = new Intent(ActivationActivity.this, BindActivity.class);
					i.putExtra("1", true);
					// codeDone makes onActivityResult finish this screen with RESULT_OK once
					// binding returns.
					startActivityForResult(i, codeDone);
				} else if (code == -1) {
					// 无需处理
				} else if (code == -2) {
					// 绑定失败
					dialogHelper.showMessage(data.getString("msg"), "返回");
				} else if (code == 1) {
					// 恢复将军令
					Bundle b = data.getBundle("data");
					Intent i = new Intent(ActivationActivity.this, RecoverEkeyActivity.class);
					i.putExtras(b);
					// The extras carry the account and token id from reply(); this screen finishes
					// only if recovery returns RESULT_OK.
					startActivityForResult(i, codeOk);
				} else {
					dialogHelper.showMessage("未知错误，请稍后重试", "返回");
				}
			} else {
				dialogHelper.showMessage("未知错误，请稍后再试", "返回");
			}
		}
	};

	ProgressDialog progressDialog;

	ActivationThread verifyThread;
	String uuid;

	DataStructure.ResultBuilder<String> smsResult = null;

	@Override
	protected void onPause() {
		if (progressDialog != null) {
			// dismissAllowingStateLoss avoids failing if the instance state is already saved at
			// this point.
			progressDialog.dismissAllowingStateLoss();
			progressDialog = null;
		}
		if (verifyThread != null) {
			// The thread notices the flag only after its current 3-second sleep and server call,
			// then sends a code -1 reply, which the handler ignores.
			verifyThread.cancel();
			verifyThread = null;
		}
		super.onPause();
	}

	private long lastBackPressTime = 0;
	@Override
	public void onBackPressed() {
		long now = SystemClock.elapsedRealtime();
		long diff = now - lastBackPressTime;
		// A second press within 2000 ms exits; for example, presses at 10000 ms and 11500 ms give
		// diff 1500, so the second press goes back. The first press shows the toast unless fewer
		// than 2 s have passed since boot.
		if (diff < 2000) {
			lastBackPressTime = now;
			super.onBackPressed();
		} else {
			lastBackPressTime = now;
			showToast("再按一次返回键退出手机将军令");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes a countdown left over from an earlier code request.
		if (countdownTimer != null) {
			countdownTimer.resume();
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerSmsReceiver in onCreate.
		unregisterSmsReceiver();
		super.onDestroy();
	}

	private View.OnClickListener requestClickListener = new ThrottledClickListener() {
		@Override
		protected void onThrottledClick(View v) {
			NumberCodeValidator mobileValidator = new NumberCodeValidator("手机号码", true);
			if (!mobileValidator.validate(mobileNumEdit.getText().toString())) {
				dialogHelper.showMessage(mobileValidator.getErrorMessage(), "返回");
				return;
			}
			
			if (countdownTimer != null && countdownTimer.isRunning()) {
				// The remaining milliseconds are rounded to the nearest second: 12400 + 500 =
				// 12900, which integer division turns into 12.
				showToast((countdownTimer.getRemaining() + 500) / 1000 + "秒后可再次获取");
				return;
			}
			
			String mobile = mobileValidator.getValue();
			// An issued token is kept only if the current dial code (the China code when not in
			// international mode) and the number both match what it was issued for; otherwise all
			// verification state is reset.
			if (verifyToken != null) {
				String selectedCode = getCountryCode(verifiedCountry);
				if (!selectedCode.equals(internationalMode ? getCountryCode(selectedCountry) : CountryCodes.CHINA.dialCode)
						|| !mobile.equals(verifiedNumber)) {
					verifyToken = null;
					verifiedCountry = null;
					verifiedNumber = null;
				}
			} else {
				verifyToken = null;
				verifiedCountry = null;
				verifiedNumber = null;
			}
			// A still-matching token and its id are sent with the request; otherwise both are
			// null.
			if (verifyToken != null && verifyId != null) {
				// The task's constructor discards selectedCountry unless international mode is on.
				new RequestVcodeTask(ActivationActivity.this, selectedCountry,
						mobile, DeviceInfo.fetchDeviceId(ActivationActivity.this), verifyToken, verifyId)
					.execute();
			} else {
				new RequestVcodeTask(ActivationActivity.this, selectedCountry, mobile, DeviceInfo.fetchDeviceId(ActivationActivity.this), null, null).execute();
			}
		}
	};
	
	private View.OnClickListener verifyClickListener = new ThrottledClickListener() {
		@Override
		protected void onThrottledClick(View v) {
			String vcode = ((EditText) findViewById(R.id.vcode)).getText().toString();
			Validator vcodeValidator = new Validator("验证码");
			// A valid code is 6 to 20 digits; for example, "12345" fails the minimum length.
			vcodeValidator.setMinLength(6, "验证码不短于6位！")
					.setMaxLength(20, "验证码不能长于20位！").setRequired(false, null)
					.setPattern("^[0-9]{6,20}$", "验证码必须是整数，请检查您填写的内容！");
			if (!vcodeValidator.validate(vcode)) {
				dialogHelper.showMessage(vcodeValidator.getErrorMessage(), "返回");
				return;
			}
			
			NumberCodeValidator mobileValidator = new NumberCodeValidator("手机号码", true);
			if (!mobileValidator.validate(mobileNumEdit.getText().toString())) {
				dialogHelper.showMessage(mobileValidator.getErrorMessage(), "返回");
				return;
			}
			
			String mobile = mobileValidator.getValue();
			// A token exists only after RequestVcodeTask has succeeded.
			if (verifyToken == null) {
				dialogHelper.showMessage("请先点击获取短信验证码", "返回");
				mobileNumEdit.requestFocus();
				return;
			}
			
			String verifiedCode = getCountryCode(verifiedCountry);
			// This is the same match test as in requestClickListener; a changed number or country
			// forces a new code request.
			if (verifiedCode.equals(internationalMode ? getCountryCode(selectedCountry) : CountryCodes.CHINA.dialCode)
					&& mobile.equals(verifiedNumber)) {
				// Outside international mode a null country is passed, which getCountryCode turns
				// into the China code.
				Country country = internationalMode ? verifiedCountry : null;
				new VcodeActivationTask(ActivationActivity.this, verifyToken, vcode, country, mobile, verifyId).execute();
			} else {
				dialogHelper.showMessage("您填写的手机号已修改，请重新获取验证码再试！", "返回");
				mobileNumEdit.requestFocus();
			}
		}
	};

	/**
	 * Written from its callers: the reply the handler takes for a run, tagged with the run's uuid.
	 * A reply with the account and its token id (code 1) opens the recovery, one with the token
	 * (code 0) stores it.
	 */
	static Message reply(String uuid, DataStructure.ResultBuilder<String> result) {
		Bundle data = new Bundle();
		// Action 3 equals codeBind.
		data.putLong("action", 3);
		data.putString("UUID", uuid);
		if (!result.hasValue) {
			// A failed result becomes code -2, and the handler shows its message.
			data.putLong("code", -2);
			data.putString("msg", result.message);
		} else {
			try {
				JSONObject json = new JSONObject(result.value);
				Bundle d = new Bundle();
				// The presence of the URS key selects the recovery branch (code 1); otherwise all
				// four activation fields are required, and a missing one throws and gives the
				// parse-error reply.
				if (json.has(BundleKeys.getUrsKey())) {
					d.putString(BundleKeys.getUrsKey(), json.getString(BundleKeys.getUrsKey()));
					d.putLong(BundleKeys.getEkeyIdKey(), json.getLong(BundleKeys.getEkeyIdKey()));
					data.putLong("code", 1);
				} else {
					d.putLong(ResponseKeys.serialId(), json.getLong(ResponseKeys.serialId()));
					d.putString(ResponseKeys.serialNumber(), json.getString(ResponseKeys.serialNumber()));
					d.putString(ResponseKeys.secretKey(), json.getString(ResponseKeys.secretKey()));
					d.putString(ResponseKeys.deviceId(), json.getString(ResponseKeys.deviceId()));
					data.putLong("code", 0);
				}
				data.putBundle("data", d);
			} catch (JSONException e) {
				data.putLong("code", -2);
				data.putString("msg", "数据解析失败，请稍后再试！");
			}
		}
		Message msg = new Message();
		msg.setData(data);
		return msg;
	}

	/**
	 * Written from its callers: the SMS step the handler takes for a reply that names the number and
	 * the text to send; null for any other reply.
	 */
	static Message sms(DataStructure.ResultBuilder<String> result) {
		if (!result.hasValue) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result.value);
			Bundle data = new Bundle();
			// Action 5 equals codeSms.
			data.putLong("action", 5);
			// A reply lacking the number or the content gives null, so the thread neither sends an
			// SMS nor polls.
			data.putString("number", json.getString(ResponseKeys.smsNumber()));
			data.putString("content", json.getString(ResponseKeys.smsContent()));
			Message msg = new Message();
			msg.setData(data);
			return msg;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Written from its callers: activates the token for this device alone. Until the server has the
	 * device's SMS, its reply names the number and the text to send: the handler sends it, and the
	 * activation is asked for again every 3 seconds for a minute, unless the send failed (its result
	 * is then the reply). A run called off replies with code -1, which the handler leaves alone.
	 */
	static class ActivationThread extends Thread {
		private final ActivationActivity activity;
		private final String uuid;
		private final Handler handler;
		private final String deviceId;
		/**
		 * Volatile because onPause sets it on the main thread while run() reads it on this thread.
		 */
		private volatile boolean cancelled;

		ActivationThread(ActivationActivity activity, String uuid, Handler handler, String deviceId) {
			this.activity = activity;
			this.uuid = uuid;
			this.handler = handler;
			this.deviceId = deviceId;
		}

		void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			ServerApi api = new ServerApi(activity);
			DataStructure.ResultBuilder<String> result = api.activate(deviceId);
			Message sms = sms(result);
			// Only a reply that names an SMS reaches the handler before the final reply.
			if (sms != null) {
				handler.sendMessage(sms);
			}
			// At most 20 rounds of 3 s, a minute in all; the update step rebuilds sms from the
			// newest result, so the loop ends as soon as a reply stops naming an SMS. For example,
			// if the third call returns credentials, the loop exits after 6 s and reply() gives
			// code 0.
			for (int i = 0; i < 20 && sms != null && !cancelled; i++, sms = sms(result)) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// An interrupt ends polling, and the last result is reported.
					break;
				}
				DataStructure.ResultBuilder<String> sent = activity.smsResult;
				// A failed send (nonzero code) becomes the result without another server call; a
				// success or no outcome yet means the server is asked again.
				result = sent != null && sent.code != 0 ? sent : api.activate(deviceId);
			}
			Message msg = reply(uuid, result);
			if (cancelled) {
				// Forcing -1 makes the handler skip the reply, whatever the result was.
				msg.getData().putLong("code", -1);
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Written from its callers: asks for the SMS code; once sent, the number and country are the
	 * verified ones and a new request waits 60 seconds.
	 */
	static class RequestVcodeTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
		private final ActivationActivity activity;
		private final Country country;
		private final String mobile;
		private final String deviceId;
		private final String token;
		private final Long id;

		RequestVcodeTask(ActivationActivity activity, Country country, String mobile, String deviceId, String token, Long id) {
			this.activity = activity;
			// The country is kept only in international mode, so null means mainland both in the
			// request and in verifiedCountry.
			this.country = activity.internationalMode ? country : null;
			this.mobile = mobile;
			this.deviceId = deviceId;
			this.token = token;
			this.id = id;
		}

		@Override
		protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
			return new ServerApi(activity).requestActivationVcode(deviceId, activity.getCountryCode(country), mobile, token, id);
		}

		@Override
		protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
			try {
				// A failure is shown, and the verification state is left as it was.
				if (!result.hasValue) {
					activity.dialogHelper.showMessage(result.message, "返回");
					return;
				}
				JSONObject json = new JSONObject(result.value);
				// A missing key gives the parse-error dialog, and no countdown starts.
				activity.verifyToken = json.getString(ResponseKeys.verifyToken());
				activity.verifyId = json.getLong(ResponseKeys.verifyId());
			} catch (JSONException e) {
				activity.dialogHelper.showMessage("数据解析失败，请稍后再试！", "返回");
				return;
			}
			// The number and country are recorded so that both listeners can later check that the
			// token still matches the input.
			activity.verifiedCountry = country;
			activity.verifiedNumber = mobile;
			final Button button = activity.requestVcodeButton;
			// The original label is saved so that onStop and onFinish can restore it.
			final CharSequence text = button.getText();
			// Runs 60000 ms with 1000 ms ticks, and each tick shows the rounded seconds left.
			activity.countdownTimer = new CountdownTimer() {
				public void onTick() {
					button.setText((getRemaining() + 500) / 1000 + "秒后可再次获取");
				}
				public void onStop() {
					button.setText(text);
				}
				public void onFinish() {
					button.setText(text);
				}
			}.start(60000, 1000);
		}
	}

	/**
	 * Written from its callers: activates the token with the SMS code and hands the reply to the
	 * handler as a run of its own.
	 */
	static class VcodeActivationTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
		private final ActivationActivity activity;
		private final String token;
		private final String vcode;
		private final Country country;
		private final String mobile;
		private final Long id;

		VcodeActivationTask(ActivationActivity activity, String token, String vcode, Country country, String mobile, Long id) {
			this.activity = activity;
			this.token = token;
			this.vcode = vcode;
			this.country = country;
			this.mobile = mobile;
			this.id = id;
		}

		@Override
		protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
			return new ServerApi(activity).activateByVcode(DeviceInfo.fetchDeviceId(activity), token, vcode,
					activity.getCountryCode(country), mobile, id);
		}

		@Override
		protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
			// A fresh tag makes the handler drop any later ActivationThread reply and accept this
			// one.
			activity.uuid = CommonUtils.toHex(CommonUtils.randomBytes(16));
			activity.handler.sendMessage(reply(activity.uuid, result));
		}
	}
}
