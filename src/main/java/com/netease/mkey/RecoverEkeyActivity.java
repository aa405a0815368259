/*
 * Lets the user get back the token already tied to an account. The account name and token id
 * arrive as intent extras, the user confirms the account in an email field, and EkeyRecoverTask
 * sends the request off the main thread. storeEkey writes a returned token into the local store
 * and is shared with RenewEkeyActivity, which this screen can open instead; a successful renewal
 * also finishes this screen with RESULT_OK. A running task registers itself in ekeyTask so onPause
 * can cancel it, and leaving with back needs two presses within two seconds.
 */
package com.netease.mkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ResponseKeys;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.EmailValidator;
import com.netease.mkey.widget.MessageDialog;
import com.netease.ps.util.CancellableTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.image2.AutoCompleteHelper;

public class RecoverEkeyActivity extends BaseActivity
{
	/**
	 * Set by the running task in onPreExecute; onPause cancels and clears it.
	 */
	CancellableTask ekeyTask;
	String urs;
	long ekeyId;
	String nonce;
	/**
	 * Time of the last back press in ms. Zero means no press yet, so the first press only shows
	 * the hint.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Time of the last accepted tap on the recover button, used to ignore taps that come less than
	 * 1000 ms apart.
	 */
	long lastClickTime = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Request 0 is the renewal screen. Only its RESULT_OK closes this screen too, passing
			// the success back to whoever started it; any other result keeps the user here.
			case 0:
				if (resultCode == RESULT_OK)
				{
					setResult(RESULT_OK);
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		long now = System.currentTimeMillis();
		// A second press within 2000 ms of the last one goes back; otherwise the time is recorded
		// and a hint is shown. For example, presses at 0 and 1500 ms leave the screen, while
		// presses at 0 and 2500 ms only show the hint twice.
		if (now - lastBackPressTime < 2000)
		{
			lastBackPressTime = now;
			super.onBackPressed();
		}
		else
		{
			lastBackPressTime = now;
			showToast("再按一次返回激活界面");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover);
		setTitle("取回原将军令");

		Bundle bundle = getIntent().getExtras();
		urs = bundle.getString(BundleKeys.getUrsKey());
		ekeyId = bundle.getLong(BundleKeys.getEkeyIdKey());
		// Without an account name, the screen closes with RESULT_CANCELED.
		if (urs == null)
		{
			setResult(RESULT_CANCELED);
			finish();
		}

		((Button)findViewById(R.id.recover_button)).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// abs keeps the check working if the clock moves backwards: a tap 5000 ms
						// "earlier" than the last one still counts as 5000 ms apart and is
						// accepted.
						if (CommonUtils.abs(System.currentTimeMillis()
								- lastClickTime) >= 1000)
						{
							lastClickTime = System.currentTimeMillis();
							EmailValidator validator = new EmailValidator();
							// The typed account must pass the email check. The validator's
							// getValue() result is then sent as the confirmation, next to the
							// account name from the intent.
							if (!validator.validate(((EditText)findViewById(
									R.id.urs)).getText().toString()))
							{
								dialogHelper.showMessage(validator.getErrorMessage(), "返回");
								return;
							}

							// Every request gets a fresh nonce made from 16 random bytes, which is
							// also kept in the field.
							nonce = CommonUtils.toHex(
									CommonUtils.randomBytes(16));
							new EkeyRecoverTask(RecoverEkeyActivity.this, nonce,
									urs, validator.getValue(), ekeyId).execute();
						}
					}
		});

		((Button)findViewById(R.id.renew_ekey_button)).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Passes the same token id and account name on; request code 0 is handled
						// in onActivityResult.
						Bundle bundle = new Bundle();
						bundle.putLong(BundleKeys.getEkeyIdKey(), ekeyId);
						bundle.putString(BundleKeys.getUrsKey(), urs);
						Intent i = new Intent(RecoverEkeyActivity.this,
								RenewEkeyActivity.class);
						i.putExtras(bundle);
						startActivityForResult(i, 0);
					}
				});

		AutoCompleteHelper.bindSuggestions(this, (AutoCompleteTextView)findViewById(
				R.id.urs), R.layout.dropdown_item, R.id.urs, null, null);
	}

	@Override
	protected void onPause()
	{
		// Cancels any request still running when the screen pauses and forgets it.
		if (ekeyTask != null)
		{
			ekeyTask.cancel();
			ekeyTask = null;
		}
		super.onPause();
	}

	/**
	 * Written from its callers: asks the server for the token the account held; the token sent back
	 * is stored and the screen closes with RESULT_OK.
	 */
	static class EkeyRecoverTask extends CancellableTask<Void, Void, DataStructure.ResultBuilder<String>>
	{
		private final RecoverEkeyActivity activity;
		private final String nonce;
		private final String urs;
		private final String confirmedUrs;
		private final long ekeyId;

		EkeyRecoverTask(RecoverEkeyActivity activity, String nonce, String urs, String confirmedUrs, long ekeyId)
		{
			this.activity = activity;
			this.nonce = nonce;
			this.urs = urs;
			this.confirmedUrs = confirmedUrs;
			this.ekeyId = ekeyId;
		}

		@Override
		protected void onPreExecute()
		{
			// Registering here, on the main thread before the request starts, lets onPause cancel
			// it.
			activity.ekeyTask = this;
		}

		@Override
		protected DataStructure.ResultBuilder<String> doInBackground(Void... params)
		{
			// Runs off the main thread; the device id is fetched here and sent with the nonce,
			// both account names and the token id.
			return new ServerApi(activity).recoverEkey(DeviceInfo.fetchDeviceId(activity), nonce, urs, confirmedUrs, ekeyId);
		}

		@Override
		protected void onPostExecute(DataStructure.ResultBuilder<String> result)
		{
			// Only a stored token closes the screen. On failure, storeEkey has already shown the
			// error and the screen stays open for another try.
			if (storeEkey(activity.ekeyDb, activity.dialogHelper, result))
			{
				activity.setResult(RESULT_OK);
				activity.finish();
			}
		}
	}

	/**
	 * The token a recovery or renewal sent back, stored as activation stores it; an error is shown
	 * instead.
	 */
	static boolean storeEkey(EkeyDb db, MessageDialog dialogHelper, DataStructure.ResultBuilder<String> result)
	{
		try
		{
			// A result without a value carries the server's message, which is shown as it is.
			if (!result.hasValue)
			{
				dialogHelper.showMessage(result.message, "返回");
				return false;
			}
			// The JSON is parsed before anything is cleared, so a body that is not valid JSON
			// leaves the stored data as it was.
			JSONObject json = new JSONObject(result.value);
			// Old user data is cleared first, so the four saved fields all come from this one
			// response.
			db.clearUserData();
			db.saveUserId(String.valueOf(json.getLong(ResponseKeys.serialId())));
			db.saveSessionToken(json.getString(ResponseKeys.serialNumber()));
			db.saveSecretSeed(json.getString(ResponseKeys.secretKey()));
			db.saveDeviceId(json.getString(ResponseKeys.deviceId()));
			return true;
		}
		catch (JSONException e)
		{
			dialogHelper.showMessage("数据解析失败，请稍后再试！", "返回");
			return false;
		}
	}
}
