package com.netease.mkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.ps.util.AutoCompleteHelper;
import com.netease.ps.util.CancellableTask;

public class RecoverEkeyActivity extends BaseActivity
{
	CancellableTask ekeyTask;
	String urs;
	long ekeyId;
	String nonce;
	private long lastBackPressTime = 0;
	long lastClickTime = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 0:
				// Request 0 is RenewEkeyActivity; only a successful renewal closes this screen
				// too, passing RESULT_OK up.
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
		// Back exits only when pressed twice within 2000 ms; the first press shows a hint and arms
		// the timer.
		long now = System.currentTimeMillis();
		if (now - lastBackPressTime < 2000)
		{
			lastBackPressTime = now;
			super.onBackPressed();
		}
		else
		{
			lastBackPressTime = now;
			dialogHelper.showToast("再按一次返回激活界面", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover);
		setActionBarTitle("取回原将军令");

		Bundle bundle = getIntent().getExtras();
		urs = bundle.getString(BundleKeys.getUrsKey());
		ekeyId = bundle.getLong(BundleKeys.getEkeyIdKey());
		// finish() does not return, so the listeners below are still set up before the activity
		// closes.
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
						// Taps within 1000 ms of the last accepted one are ignored; abs keeps a
						// clock that moved backwards from blocking taps.
						if (CommonUtils.abs(System.currentTimeMillis()
								- lastClickTime) >= 1000)
						{
							lastClickTime = System.currentTimeMillis();
							UrsValidator validator = new UrsValidator();
							if (!validator.validate(((EditText)findViewById(
									R.id.urs)).getText().toString()))
							{
								dialogHelper.showMessage(validator.getErrorMessage(), "返回");
								return;
							}

							// A new 16-byte random nonce, hex encoded to 32 characters, is made
							// for each recovery request.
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
						Bundle bundle = new Bundle();
						bundle.putLong(BundleKeys.getEkeyIdKey(), ekeyId);
						bundle.putString(BundleKeys.getUrsKey(), urs);
						Intent i = new Intent(RecoverEkeyActivity.this,
								RenewEkeyActivity.class);
						i.putExtras(bundle);
						startActivityForResult(i, 0);
					}
				});

		AutoCompleteHelper.setup(this, (AutoCompleteTextView)findViewById(
				R.id.urs), R.layout.dropdown_item, R.id.urs, null, null);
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
}
