/*
 * Starts device activation. A button press shows a progress dialog, tags the attempt with a random
 * UUID and starts an ActivationThread. That thread reports back through the handler, either asking
 * it to send an SMS or delivering the final result. A broadcast receiver turns each sent-SMS
 * status into smsResult. On success the returned keys are stored and the binding screen opens. A
 * second button opens the verification-code route instead.
 */
package com.netease.mkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.netease.ps.ui.CancellableTask;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ActivationActivity extends BaseActivity {
	private final int STATE_IDLE = 0;
	private final int STATE_WAITING = 1;
	private final int STATE_DONE = 2;

	ActivationThread activationThread;
	String uuid;
	CancellableTask progressDialog = null;
	long lastClickTime = 0L;
	private final int ACTION_CHECK_RESULT = 3;
	private final int ACTION_SEND_SMS = 5;
	BroadcastReceiver smsReceiver;
	final String smsSentAction = AppConfig.applicationId + ".ActivationActivity.SMSSent";
	ApiResult smsResult = null;
	private long lastBackPressTime = 0L;
	/**
	 * Runs on the thread that created the activity and ignores every message once the activity is
	 * no longer active. The long "action" key picks the branch.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (!ActivationActivity.this.isActive()) {
				return;
			}
			Bundle data = message.getData();
			long action = data.getLong("action");
			if (action == ACTION_SEND_SMS) {
				String to = data.getString("number");
				String content = data.getString("content");
				SmsManager sms = SmsManager.getDefault();
				// Long content is split into parts, with one sent-intent per part; each uses the
				// same action, so every part reports to smsReceiver.
				ArrayList<String> messageList = sms.divideMessage(content);
				ArrayList<PendingIntent> sentIntentList = new ArrayList<PendingIntent>();
				for (int i = 0; i < messageList.size(); ++i) {
					sentIntentList.add(PendingIntent.getBroadcast(ActivationActivity.this, 0,
							new Intent(smsSentAction), 0));
				}
				try {
					sms.sendMultipartTextMessage(to, null, messageList, sentIntentList, null);
				} catch (SecurityException ex) {
					Logger.log(ex);
					smsResult = new ApiResult().set(1, "无法发送激活短信，请打开短信发送功能！");
				}
			} else if (action == ACTION_CHECK_RESULT) {
				String responseUUID = data.getString("UUID");
				// A reply carrying another UUID belongs to an earlier attempt and is dropped
				// before the progress dialog is touched.
				if (!uuid.equals(responseUUID)) {
					return;
				}
				long errCode = data.getLong("code");
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Code 0 means success: stored launch-password data is cleared first, then
				// replaced by the serial id, serial number, ekey secret and device key from the
				// reply, and BindActivity opens as a first bind under request 1.
				if (errCode == 0) {
					Bundle userInfo = data.getBundle("data");
					launchPasswordPrefs.clear();
					launchPasswordPrefs.setSerialId(userInfo.getLong(BundleKeys.serialIdKey()));
					launchPasswordPrefs.setSerialNumber(userInfo.getString(BundleKeys.serialNumberKey()));
					launchPasswordPrefs.setEkeySecret(userInfo.getString(BundleKeys.ekeySecretKey()));
					launchPasswordPrefs.setDeviceKey(userInfo.getString(BundleKeys.deviceKeyKey()));
					Intent intent = new Intent(ActivationActivity.this, BindActivity.class);
					intent.putExtra("first_bind", true);
					startActivityForResult(intent, 1);
				} else {
					// Code -1 ends silently after the dialog is closed, code -2 shows the message
					// from the reply, and any other code hands the reply bundle to
					// RecoverEkeyActivity under request 0.
					if (errCode == -1) {
						return;
					}
					if (errCode != -2) {
						Bundle userInfo = data.getBundle("data");
						Intent intent = new Intent(ActivationActivity.this,
								RecoverEkeyActivity.class);
						intent.putExtras(userInfo);
						startActivityForResult(intent, 0);
					} else {
						dialogHelper.alert(data.getString("msg"), "返回");
					}
				}
			}
		}
	};

	private void registerSmsReceiver() {
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Maps the result code of each sent-SMS broadcast to smsResult: 0 for success, 1
				// with a reason for each listed radio, PDU, service or generic error. Any other
				// code leaves smsResult unchanged.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					smsResult = new ApiResult().set(0, "短信发送成功");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					smsResult = new ApiResult().set(1, "短信发送失败，请检查手机设置！");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					smsResult = new ApiResult().set(1, "短信发送失败，请稍后再试！");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					smsResult = new ApiResult().set(1, "短信发送失败，请检查手机信号！");
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					smsResult = new ApiResult().set(1, "短信发送失败，请稍后再试！");
					break;
				}
			}
		};
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the activity.
		registerReceiver(smsReceiver, new IntentFilter(smsSentAction));
	}

	private void unregisterSmsReceiver() {
		unregisterReceiver(smsReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 0 (recovery) and 2 (code activation) close this screen only on RESULT_OK;
		// request 1 (binding) always closes it and reports RESULT_OK.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				setResult(resultCode);
				finish();
			}
			break;
		case 1:
			setResult(RESULT_OK);
			finish();
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				setResult(resultCode);
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		if (now - lastBackPressTime < 2000) {
			lastBackPressTime = now;
			super.onBackPressed();
		} else {
			lastBackPressTime = now;
			dialogHelper.showToast("再按一次返回键离开激活进程", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation);
		setHeaderTitle("激活云帆将军令");
		Button btn;
		btn = (Button) findViewById(R.id.activation_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ignore taps within a second of the previous one
				if (CommonUtils.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
					return;
				}
				lastClickTime = System.currentTimeMillis();
				progressDialog = CancellableTask.newInstance(R.layout.progress_dialog, R.id.text, "激活中，请稍等...",
						false);
				progressDialog.show(e(), "progress_dialog");
				// Cleared so an SMS outcome from an earlier attempt is not read as this one's.
				smsResult = null;
				// Sixteen random bytes in hex give a 32-character tag that ties handler replies to
				// this attempt.
				uuid = CommonUtils.toHex(CommonUtils.randomBytes(16));
				activationThread = new ActivationThread(ActivationActivity.this, uuid, handler,
						DeviceInfo.getDeviceId(ActivationActivity.this));
				activationThread.start();
			}
		});
		registerSmsReceiver();
		btn = (Button) findViewById(R.id.activate_by_vcode_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivationActivity.this, ActivateByVCodeActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterSmsReceiver();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (progressDialog != null) {
			progressDialog.dismissAllowingStateLoss();
			progressDialog = null;
		}
		// The thread is cancelled on pause, so leaving the screen abandons the attempt and a new
		// tap must start over.
		if (activationThread != null) {
			activationThread.cancel();
			activationThread = null;
		}
		super.onPause();
	}
}
