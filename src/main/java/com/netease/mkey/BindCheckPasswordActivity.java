/*
 * Checks the account password during binding. Its extras carry the account name under "1", the
 * first-bind flag under "2" and an AccountInfo under "3". The button validates the typed password
 * and starts a CheckPasswordTask with it, the account name and the stored activation keys. On a
 * first bind, error dialogs let the user skip binding, which ends the screen with RESULT_OK.
 */
package com.netease.mkey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.ps.ui.CancellableTask;

public class BindCheckPasswordActivity extends BaseActivity {
	boolean firstBind = false;
	String ursName = null;
	AccountInfo account;
	CancellableTask progressDialog = null;

	private void showDialog(String message, String buttonText,
			DialogInterface.OnClickListener onClickListener, boolean forceBind) {
		// Same choice as in BindActivity: forceBind adds a skip button that ends with RESULT_OK;
		// otherwise a plain message is shown.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful child under request 0 ends this screen with RESULT_OK as well.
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
		setContentView(R.layout.bind_chk_psw);
		setHeaderTitle("绑定帐号");
		Bundle b = getIntent().getExtras();
		firstBind = b.getBoolean("2");
		ursName = b.getString("1");
		account = (AccountInfo) b.getSerializable("3");
		Button bindButton = (Button) findViewById(R.id.bind_button);
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText passwdText = (EditText) findViewById(R.id.urs_password);
				String key = passwdText.getText().toString();
				PasswordValidator validator = new PasswordValidator("通行证密码");
				// A failing password reports its error through the dialog, using firstBind to pick
				// the style.
				if (!validator.validate(key)) {
					showDialog(validator.getErrorMessage(), "返回", firstBind);
				} else {
					new CheckPasswordTask(BindCheckPasswordActivity.this, launchPasswordPrefs.getSerialId(),
							ursName, validator.getValue(), launchPasswordPrefs.getSerialNumber(),
							launchPasswordPrefs.getEkeySecret(), launchPasswordPrefs.getDeviceKey()).execute();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Cleared on pause so a progress dialog never outlives the visible screen.
		if (progressDialog != null) {
			progressDialog.dismissAllowingStateLoss();
			progressDialog = null;
		}
		super.onPause();
	}
}
