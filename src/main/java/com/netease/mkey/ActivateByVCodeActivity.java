/*
 * Runs the verification-code route to activation: one button asks for a code for the typed phone
 * number, the other submits that code with the same number. Both clicks read the phone field
 * afresh and check it, and each hands its work to a background task. The fields token, accountId
 * and lastPhone carry state from a code request to the later submit; this file only reads or
 * clears them. A countdown task runs only while the screen is in the foreground, started in
 * onResume and stopped in onPause.
 */
package com.netease.mkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.netease.ps.ui.CancellableTask;

public class ActivateByVCodeActivity extends BaseActivity {
	/**
	 * Static, so the 60-second limit on code requests holds across instances of this screen; at 0
	 * the first request always passes.
	 */
	static long lastVCodeTime = 0L;
	private long lastBackPressTime = 0L;
	/**
	 * Only read here: when true, a code request also reveals the verifier container.
	 */
	boolean verifierVisible = false;
	CancellableTask progressDialog;
	long lastSendTime = 0L;
	long lastVerifyTime = 0L;
	private CountdownTask countdownTask = null;

	long accountId;
	String token = null;
	String lastPhone = null;

	/**
	 * Cancels any previous countdown before starting a new one, so this field only ever refers to
	 * the newest task.
	 */
	final void startCountdown() {
		if (countdownTask != null) {
			countdownTask.cancel(false);
		}
		countdownTask = new CountdownTask(this);
		countdownTask.execute();
	}

	final void stopCountdown() {
		if (countdownTask != null) {
			countdownTask.cancel(false);
			countdownTask = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 passes the child's result code up unchanged; request 1 always reports
		// RESULT_OK; either way this screen closes.
		switch (requestCode) {
		case 0:
			setResult(resultCode);
			finish();
			break;
		case 1:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		// Back only leaves when pressed twice within 2000 ms; the first press just records the
		// time and shows a toast.
		if (now - lastBackPressTime < 2000) {
			lastBackPressTime = now;
			super.onBackPressed();
		} else {
			lastBackPressTime = now;
			dialogHelper.showToast("再按一次返回到主激活界面", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vcode_activate);
		setHeaderTitle("验证码激活");
		Button vcodeButton = ((Button) findViewById(R.id.request_for_vcode_button));
		vcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ignore taps within a second of the previous one
				if (CommonUtils.abs(System.currentTimeMillis() - lastSendTime) < 1000) {
					return;
				}
				// Runs before the phone check, so the verifier area appears even when the number
				// is then rejected.
				if (verifierVisible) {
					LinearLayout verify = (LinearLayout) findViewById(R.id.verifier_container);
					verify.setVisibility(View.VISIBLE);
				}
				// Stamped before validation, so a rejected number still starts the one-second tap
				// guard.
				lastSendTime = System.currentTimeMillis();
				EditText mobileText = (EditText) findViewById(R.id.mobile_num);
				PhoneValidator phoneValidator = new PhoneValidator("手机号码");
				if (!phoneValidator.validate(mobileText.getText().toString())) {
					dialogHelper.alert(phoneValidator.getErrorMessage(), "返回");
				} else {
					final String phone = phoneValidator.getValue();
					long now = System.currentTimeMillis();
					// Refuses a new request within 60000 ms of lastVCodeTime. For 42500 ms left,
					// (int)42500 / 1000 + 1 gives 43 seconds in the toast; with 0 ms left it shows
					// 1.
					if (now - ActivateByVCodeActivity.lastVCodeTime <= 60000) {
						dialogHelper.showToast("您刚获取了一个验证码，请"
								+ ((int) (ActivateByVCodeActivity.lastVCodeTime + 60000 - now)
								/ 1000 + 1) + "秒后再试", Toast.LENGTH_SHORT);
						return;
					}
					VCodeRequest request = new VCodeRequest(ActivateByVCodeActivity.this);
					// A different number makes the saved token and lastPhone void, so the request
					// goes out without them.
					if (lastPhone != null && !phone.equals(lastPhone)) {
						token = null;
						lastPhone = null;
					}
					request.deviceId = DeviceInfo.getDeviceId(ActivateByVCodeActivity.this);
					// token and accountId are sent only as a pair, and only when a token survived
					// the check above.
					if (token != null) {
						request.token = token;
						request.accountId = accountId;
					}
					request.phone = phone;
					new VCodeRequestTask(ActivateByVCodeActivity.this).execute(request);
				}
			}
		});

		((Button) findViewById(R.id.vcode_activate_button)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ignore taps within a second of the previous one
						if (CommonUtils.abs(System.currentTimeMillis() - lastVerifyTime) < 1000) {
							return;
						}
						lastVerifyTime = System.currentTimeMillis();
						EditText vcodeText = (EditText) findViewById(R.id.vcode);
						String vcode = vcodeText.getText().toString();
						InputValidator vcodeValidator = new InputValidator("验证码");
						// Length 6 to 20, not empty, digits only; for example "12345" fails
						// minLength and "12345a" fails the pattern.
						vcodeValidator.minLength(6, "验证码不短于6位！").maxLength(20, "验证码不能长于20位！").allowEmpty(false, null)
								.matches("^[0-9]{6,20}$", "验证码必须是整数，请检查您填写的内容！");
						if (!vcodeValidator.validate(vcode)) {
							dialogHelper.alert(vcodeValidator.getErrorMessage(), "返回");
						} else {
							EditText mobileText = (EditText) findViewById(R.id.mobile_num);
							PhoneValidator phoneValidator = new PhoneValidator("手机号码");
							if (!phoneValidator.validate(mobileText.getText().toString())) {
								dialogHelper.alert(phoneValidator.getErrorMessage(), "返回");
							} else {
								String phone = phoneValidator.getValue();
								// Also fails when lastPhone is null, so a code can only be
								// submitted for the number last used to ask for one.
								if (!phone.equals(lastPhone)) {
									dialogHelper.alert("您填写的手机号已修改，请重新获取验证码再试！", "返回");
									((EditText) findViewById(R.id.mobile_num)).requestFocus();
									return;
								}
								BindRequest params = new BindRequest(ActivateByVCodeActivity.this);
								params.token = token;
								params.vcode = vcode;
								params.accountId = accountId;
								params.phone = phone;
								new ActivateTask(ActivateByVCodeActivity.this).execute(params);
							}
						}
					}
				});
	}

	@Override
	protected void onPause() {
		// dismissAllowingStateLoss is used because the activity may already be saving its state
		// here; the field is cleared so a stale dialog is not dismissed twice.
		if (progressDialog != null) {
			progressDialog.dismissAllowingStateLoss();
			progressDialog = null;
		}
		super.onPause();
		// Stopped on pause and restarted in onResume, so the countdown only runs while the screen
		// is visible.
		stopCountdown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCountdown();
	}
}
