/*
 * Issues a new token for an account after a warning dialog, as an alternative to recovering the
 * old one. The account name and token id come from intent extras. Tapping the button, at most once
 * per 1000 ms, shows the warning, and only its continue button starts EkeyRenewTask. The result is
 * stored through RecoverEkeyActivity.storeEkey, a stored token finishes the screen with RESULT_OK,
 * and onPause cancels a running task through ekeyTask.
 */
package com.netease.mkey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.widget.CommonUtils;
import com.netease.ps.util.CancellableTask;

public class RenewEkeyActivity extends BaseActivity
{
	private final int ACTION_BAR_STATUS = 0;
	/**
	 * Holds the running task from onPreExecute until onPause cancels and clears it.
	 */
	CancellableTask ekeyTask = null;
	long lastClickTime = 0;

	String urs;
	long ekeyId;
	String nonce;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Any result for request 0, whatever its code, closes this screen with RESULT_OK.
			case 0:
				// let's get out!
				setResult(RESULT_OK);
				finish();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renew);
		setTitle("激活新将军令");

		Bundle bundle = getIntent().getExtras();
		urs = bundle.getString(BundleKeys.getUrsKey());
		ekeyId = bundle.getLong(BundleKeys.getEkeyIdKey());
		// Without an account name, the screen closes with RESULT_CANCELED.
		if (urs == null)
		{
			setResult(RESULT_CANCELED);
			finish();
		}

		((Button)findViewById(R.id.renew_ekey_button)).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Taps less than 1000 ms after the last accepted one are ignored; abs also
						// lets taps through when the clock has moved backwards.
						if (CommonUtils.abs(System.currentTimeMillis()
								- lastClickTime) >= 1000)
						{
							lastClickTime = System.currentTimeMillis();
							dialogHelper.showMessageWithButtons("激活成功后，原手机将军令将立即失效，无法再取回，"
									+ "且原手机将军令与通行证帐号的绑定关系也将自动解除",
									"继续", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
												int which)
										{
											// The request starts only from the dialog's continue
											// button, while the cancel button gets no listener.
											// Each request gets a fresh nonce from 16 random
											// bytes.
											nonce = CommonUtils.toHex(
													CommonUtils.randomBytes(16));
											new EkeyRenewTask(RenewEkeyActivity.this, nonce,
													urs, ekeyId).execute();
										}
									}, "取消", null, true);
						}
					}
				});
	}

	@Override
	protected void onPause()
	{
		if (ekeyTask != null)
		{
			ekeyTask.cancel();
			ekeyTask = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Written from its callers: asks the server for a new token for the account, which ends the old
	 * one; the new token is stored and the screen closes with RESULT_OK.
	 */
	static class EkeyRenewTask extends CancellableTask<Void, Void, DataStructure.ResultBuilder<String>>
	{
		private final RenewEkeyActivity activity;
		private final String nonce;
		private final String urs;
		private final long ekeyId;

		EkeyRenewTask(RenewEkeyActivity activity, String nonce, String urs, long ekeyId)
		{
			this.activity = activity;
			this.nonce = nonce;
			this.urs = urs;
			this.ekeyId = ekeyId;
		}

		@Override
		protected void onPreExecute()
		{
			// Registered on the main thread before the request starts, so onPause can cancel it.
			activity.ekeyTask = this;
		}

		@Override
		protected DataStructure.ResultBuilder<String> doInBackground(Void... params)
		{
			return new ServerApi(activity).renewEkey(DeviceInfo.fetchDeviceId(activity), nonce, urs, ekeyId);
		}

		@Override
		protected void onPostExecute(DataStructure.ResultBuilder<String> result)
		{
			// The new token is stored the same way as a recovered one. On failure, the error has
			// already been shown and the screen stays open.
			if (RecoverEkeyActivity.storeEkey(activity.ekeyDb, activity.dialogHelper, result))
			{
				activity.setResult(RESULT_OK);
				activity.finish();
			}
		}
	}
}
