/*
 * Runs a payment for an order passed in by intent extras, logging the user in first when needed.
 * onCreate checks the extras and starts UserInfoTask, which takes the cached DeviceInfo.userInfo
 * or fetches it, then calls init. init either shows the login dialog, whose success callback
 * starts PayOrderTask, or starts PayOrderTask at once with the stored credential. PayOrderTask
 * gets a platform signature from the server, sets up the payment SDK and starts the payment.
 * epayCallBack then handles the outcome.
 */
package com.netease.mkey.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.risk.util.mkey.GeneralMkeyEpayCalledListener;
import com.netease.epay.sdk.risk.util.mkey.OnlyForMkey;
import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.Logger;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.util.AppStarter;
import com.netease.mkey.util.LoginHelper;
import com.netease.mkey.util.RestartErrorHelper;
import com.netease.mkey.widget.CommonUtils;
import com.netease.permission.PermissionCallback;
import com.netease.permission.PermissionManager;
import com.netease.permission.PermissionRequest2;
import com.netease.permission.core.RxPermissions;

public class EpayRechargeActivity extends BaseToolbarActivity {
	private String orderId;
	private String ursAccount;
	private String qrCode;
	private LoginHelper payHelper;

	/**
	 * True only when the cached user info has an entry keyed by ursAccount. A null cache gives
	 * false. The result is passed to the login dialog.
	 */
	private boolean isUrsBound() {
		DataStructure.CredentialStore userInfo = DeviceInfo.userInfo;
		if (userInfo == null) {
			return false;
		}
		for (DataStructure.EncodedEntry pair : userInfo.entries) {
			if (ursAccount.equals(pair.key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Like isUrsBound, but the matching entry must also have category 1. PayOrderTask uses this to
	 * decide whether to register the OTP provider.
	 */
	private boolean isUrsEnabled() {
		DataStructure.CredentialStore userInfo = DeviceInfo.userInfo;
		if (userInfo == null) {
			return false;
		}
		for (DataStructure.EncodedEntry pair : userInfo.entries) {
			if (ursAccount.equals(pair.key) && pair.category == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs ursAccount to be non-null, which onCreate ensures. If either the signed credential or
	 * the stored login value for the account is missing, the user must log in before the payment.
	 */
	private void init() {
		EkeyDb.SignedCredential signedCredential = ekeyDb.getSignedCredential();
		String encryptedValue = ekeyDb.getLoginValue(ursAccount);
		if (signedCredential == null || encryptedValue == null) {
			payHelper.showLoginDialog(ursAccount, CommonUtils.maskEmail(ursAccount), paymentListener, isUrsBound());
		}
		else {
			// The permission callbacks are all empty. PayOrderTask starts right after the request
			// is made and does not wait for the user's answer.
			RxPermissions RxPermissions = PermissionManager.getInstance().getRxPermissionsForActivity(EpayRechargeActivity.this);
			PermissionRequest2.Builder request = new PermissionRequest2.Builder();
			request.addPermission(Manifest.permission.READ_PHONE_STATE);
			request.setRationale(getString(R.string.permission_explanation_phone));
			request.setShowRationale(true);
			RxPermissions.request(new PermissionCallback() {
				@Override
				public void onGranted() {
				}

				@Override
				public void onDenied(boolean permanentlyDenied) {
				}

				@Override
				public void onShowRationale() {

				}
			}, request.build());
			// Stored credential path: the stored login value becomes the task's ticket and the
			// credential signature its payload.
			new PayOrderTask(signedCredential.account, encryptedValue, signedCredential.signature).execute();
		}
	}

	/**
	 * Login path: on success the fresh session token is the ticket and the login signature the
	 * payload. If the user cancels, the activity finishes with RESULT_CANCELED.
	 */
	private LoginHelper.LoginCallback paymentListener = new LoginHelper.LoginCallback() {
		@Override
		public void onLoginSuccess(String account, byte[] signature, String installationId, String sessionToken, boolean potentialFraud) {
			RxPermissions RxPermissions = PermissionManager.getInstance().getRxPermissionsForActivity(EpayRechargeActivity.this);
			PermissionRequest2.Builder request = new PermissionRequest2.Builder();
			request.addPermission(Manifest.permission.READ_PHONE_STATE);
			request.setRationale(getString(R.string.permission_explanation_phone));
			request.setShowRationale(true);
			RxPermissions.request(new PermissionCallback() {
				@Override
				public void onGranted() {
				}

				@Override
				public void onDenied(boolean permanentlyDenied) {
				}

				@Override
				public void onShowRationale() {
				}
			}, request.build());
			new PayOrderTask(account, sessionToken, signature).execute();
		}

		@Override
		public void onLoginCancel() {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epay_recharge);
		setTitle("网易支付");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		orderId = getIntent().getStringExtra("order_id");
		ursAccount = getIntent().getStringExtra("urs");
		qrCode = getIntent().getStringExtra("qr_code");
		// All three extras are required. If any one is absent the activity closes before anything
		// else is set up.
		if (orderId == null || ursAccount == null || qrCode == null) {
			finish();
			return;
		}
		payHelper = new LoginHelper(this);
		// Runs before any of the EpayHelper.init calls that PayOrderTask makes later.
		EpayHelper.clearData();
		new UserInfoTask().execute();
	}

	private EpayCallBack epayCallBack = new EpayCallBack() {
		@Override
		public void result(EpayEvent epayEvent) {
			// Biztype 1 is the payment result. On success, StarterActivity is started with
			// CLEAR_TOP from the main handler. On failure, code "-100" finishes silently, and any
			// other code shows desp, or a default text, and finishes when confirmed.
			if (epayEvent.biztype == 1) {

				Logger.debug("epay event:" + epayEvent.code + "desp:" + epayEvent.desp);
				if (epayEvent.isSucc) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(EpayRechargeActivity.this, StarterActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
				} else {
					// A null code is replaced by the string "null", so the "-100" comparison never
					// sees null.
					String code = "null";
					if (epayEvent.code != null) {
						code = epayEvent.code;
					}
					String desp = "支付失败";
					if (epayEvent.desp != null) {
						desp = epayEvent.desp;
					}
					if (code.equals("-100")) {
						finish();
					} else {
						dialogHelper.showMessageWithPositive(desp, "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
					}
				}
			} else if (epayEvent.biztype == 803) {
				boolean isSucc = epayEvent.isSucc;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the OTP provider that PayOrderTask may have registered.
		OnlyForMkey.getInstance().unregistMkeyCalledListener();
	}

	/**
	 * Uses the cached user info when present and skips the network. Otherwise it fetches from the
	 * server, and an ApiException becomes an error result with its code and message.
	 */
	private class UserInfoTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.CredentialStore>> {
		private ServerApi service;

		@Override
		protected DataStructure.ResultBuilder<DataStructure.CredentialStore> doInBackground(Void... voids) {
			DataStructure.CredentialStore cachedUserInfo = DeviceInfo.userInfo;
			if (cachedUserInfo != null) {
				DataStructure.ResultBuilder<DataStructure.CredentialStore> result = new DataStructure.ResultBuilder<>();
				result.setValue(cachedUserInfo);
				return result;
			}
			service = new ServerApi(EpayRechargeActivity.this, ekeyDb.getServerTimeOffset());
			try {
				DataStructure.ResultBuilder<DataStructure.CredentialStore> result = new DataStructure.ResultBuilder<>();
				result.setValue(service.fetchNotificationConfig(ekeyDb.getUserId()));
				return result;
			} catch (ServerApi.ApiException e) {
				DataStructure.ResultBuilder<DataStructure.CredentialStore> result = new DataStructure.ResultBuilder<>();
				result.setError(e.getCode(), e.getErrorMessage());
				return result;
			}
		}

		@Override
		protected void onPostExecute(DataStructure.ResultBuilder<DataStructure.CredentialStore> result) {
			super.onPostExecute(result);
			if (result.hasValue) {
				// The fetched info is cached even if the activity is no longer in the foreground,
				// but init runs only in the foreground.
				DeviceInfo.userInfo = result.value;
				if (!isInForeground()) {
					return;
				}
				init();
			}
			else {
				// Error code 65537 shows the restart dialog. Any other error shows a plain
				// message.
				if (result.code == 65537L) {
					RestartErrorHelper.showRestartDialog(EpayRechargeActivity.this, result.message);
				}
				else {
					dialogHelper.showMessage(result.message, "确定");
				}
			}
		}
	}

	/**
	 * Takes the account, ticket and payload from whichever path started it. In the background it
	 * sends these, with the user id, ursAccount and qrCode, to fetchProfile and gets the platform
	 * signature data back.
	 */
	private class PayOrderTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.AppPlatformSign>> {
		private String account;
		private String ticket;
		private byte[] payload;

		public PayOrderTask(String account, String ticket, byte[] payload) {
			this.account = account;
			this.ticket = ticket;
			this.payload = payload;
		}

		@Override
		protected DataStructure.ResultBuilder<DataStructure.AppPlatformSign> doInBackground(Void... voids) {
			ServerApi serverApi = new ServerApi(EpayRechargeActivity.this);
			return serverApi.fetchProfile(ekeyDb.getUserId(), ursAccount, account, ticket, qrCode);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress("正在加载,请稍后...");
		}

		@Override
		public void onPostExecute(DataStructure.ResultBuilder<DataStructure.AppPlatformSign> result) {
			super.onPostExecute(result);
			// A finishing activity returns before the progress is dismissed or any result is
			// shown.
			if (isFinishing()) {
				return;
			}
			dismissProgress();
			if (!result.hasValue) {
				dialogHelper.showMessage(result.message, "确定");
			} else {
				AppStarter.start(EpayRechargeActivity.this);
				if (isUrsEnabled()) {
					// Only for enabled accounts: the SDK can ask for the current one-time code,
					// computed the same way as on the code screen.
					OnlyForMkey.getInstance().registMkeyCalledListener(new GeneralMkeyEpayCalledListener() {
						@Override
						public String called() {
							return OtpLib.computeOtp(ekeyDb.getServerTimeOffset(), ekeyDb.getSessionToken(), ekeyDb.getSecretSeed());
						}
					});
				}
				// The user, platform and session must all be set up before the helper is built and
				// pay is called with orderId. The byte payload is passed as hex text.
				EpayHelper.initUser(UserCredentials.initWithToken(ticket, account, CommonUtils.bytesToHex(payload)));
				EpayHelper.initPlatform(result.value.appPlatformSign, result.value.appPlatformSignExpireTime, result.value.appPlatformId);
				EpayHelper.initSession(result.value.appPlatformId, result.value.appPlatformTime);
				EpayHelper epayHelper = new EpayHelper(epayCallBack);
				epayHelper.pay(EpayRechargeActivity.this, orderId);
			}
		}
	}
}
