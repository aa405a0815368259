/*
 * Binds an account name to the activated device. The button validates the typed name and starts a
 * BindTask with the serial id, ekey secret, device key and serial number stored by activation.
 * When opened as a first bind, error dialogs offer a skip button that ends the screen with
 * RESULT_OK. A successful child under request 0 closes this screen too.
 */
package com.netease.mkey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.netease.ps.ui.AutoCompleteHelper;
import com.netease.ps.ui.CancellableTask;

public class BindActivity extends BaseActivity {
	/**
	 * Taken from the "first_bind" extra, false when absent; it decides whether error dialogs offer
	 * the skip choice.
	 */
	boolean firstBind = false;
	CancellableTask progressDialog = null;

	final void showDialog(String message, String buttonText,
			DialogInterface.OnClickListener onClickListener, boolean forceBind) {
		// With forceBind set, the second button cancels the dialog and finishes with RESULT_OK, so
		// binding can be skipped without failing the flow.
		if (forceBind) {
			dialogHelper.confirm(
					message,
					buttonText,
					onClickListener,
					"暂不绑定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							setResult(RESULT_OK);
							finish();
						}
					}, false);
		} else {
			dialogHelper.showMessage(message, buttonText, onClickListener);
		}
	}

	private void showDialog(String message, String buttonText, boolean forceBind) {
		showDialog(message, buttonText, null, forceBind);
	}

	/**
	 * The forceBind argument only reaches BindTask; validation errors use firstBind to pick the
	 * dialog style instead.
	 */
	final void bindAccount(boolean forceBind) {
		EditText mobileText = (EditText) findViewById(R.id.urs);
		String mobileNum = mobileText.getText().toString();
		UrsValidator v = new UrsValidator();
		if (!v.validate(mobileNum)) {
			showDialog(v.getErrorMessage(), "返回", firstBind);
		} else {
			new BindTask(this, v.getValue(), launchPasswordPrefs.getSerialId(),
					launchPasswordPrefs.getEkeySecret(), launchPasswordPrefs.getDeviceKey(),
					launchPasswordPrefs.getSerialNumber(), forceBind).execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind);
		setHeaderTitle("绑定帐号");
		Intent intent = getIntent();
		firstBind = intent.getBooleanExtra("first_bind", false);
		Button bindButton = (Button) findViewById(R.id.bind_button);
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button always starts a non-forced bind.
				bindAccount(false);
			}
		});
		Button helpButton = (Button) findViewById(R.id.bind_help_button);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help screen gets its layout id and title as extras.
				Intent intent = new Intent(BindActivity.this, EkeyAndOtpHelpActivity.class);
				Bundle b = new Bundle();
				b.putInt("layout", R.layout.bind_web_help);
				b.putString("title", "网站绑定帮助");
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		AutoCompleteTextView ursAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.urs);
		AutoCompleteHelper.setup(this, ursAutoCompleteTextView, R.layout.dropdown_item, R.id.urs, null, null);
	}

	@Override
	protected void onPause() {
		// Dismissed allowing state loss because state may already be saved at this point.
		if (progressDialog != null) {
			progressDialog.dismissAllowingStateLoss();
			progressDialog = null;
		}
		super.onPause();
	}
}
