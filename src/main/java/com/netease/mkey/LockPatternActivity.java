/*
 * Lets the user create, remove or change the pattern launch password kept in settings, with
 * LockPatternHackActivity as the screen where patterns are drawn. refreshView runs on every
 * onPostResume. It shows a create button when no password is stored, and delete and modify buttons
 * otherwise, each starting the pattern screen for a result with request code 1, 2 or 3.
 * onActivityResult completes each flow: 1 stores the drawn pattern and 2 stores an empty string.
 * Code 3 chains into a second pattern screen with code 4, whose new pattern is stored only if the
 * carried pattern still matches the stored one.
 */
package com.netease.mkey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.ps.util.ClickAction;

import group.pals.android.lib.ui.lockpattern.LockPatternHackActivity;

public class LockPatternActivity extends BaseActivity {

	/**
	 * Puts the pattern in a Bundle under key "pattern" as the B extra; getPattern reads it back
	 * with the same two keys, so they must stay in step.
	 */
	private void putPattern(Intent intent, String pattern) {
		Bundle b = new Bundle();
		b.putString("pattern", pattern);
		intent.putExtra(LockPatternHackActivity.B, b);
	}

	private String getPattern(Intent intent) {
		Bundle b = intent.getBundleExtra(LockPatternHackActivity.B);
		if (b == null) {
			return null;
		} else {
			return b.getString("pattern");
		}
	}
	
	/**
	 * Reads the device id, token and secret before setLaunchPassword and writes them back after
	 * it, so these values are stored again once the password has changed; keep the reads first. A
	 * null password is stored as an empty string.
	 */
	private void saveLaunchPassword(String pass) {
		
		String deviceId = settings.getDeviceId();
		String token = settings.getToken();
		String secret = settings.getSecret();
		
		if (pass == null) {
			pass = "";
		}
		
		settings.setLaunchPassword(pass);
		settings.setDeviceId(deviceId);
		settings.setSecret(secret);
		settings.setToken(token);
		
		StarterActivity.setUnlocked(true);
	}
	
	/**
	 * Visibility and listeners are rebuilt from the stored password on each call, and the
	 * listeners capture p, so the view must be refreshed after any change.
	 */
	private void refreshView() {
		final String p = settings.getLaunchPassword();
		TextView status = (TextView)findViewById(R.id.status);
		Button create = (Button)findViewById(R.id.create);
		Button delete = (Button)findViewById(R.id.delete);
		Button modify = (Button)findViewById(R.id.modify);
		
		if (p == null) {
			status.setText("设置启动密码后，他人在使用您手机时无法进入将军令。");
			create.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			modify.setVisibility(View.GONE);
			create.setOnClickListener(new ClickAction() {
				@Override
				protected void onClicked(View v) {
					Intent i = new Intent(
							LockPatternHackActivity.q,
							null, LockPatternActivity.this,
							LockPatternHackActivity.class);
					startActivityForResult(i, 1);
				}
			});
		} else {
			status.setText("您已设置启动密码");
			create.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			modify.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new ClickAction() {
				@Override
				protected void onClicked(View v) {
					Intent i = new Intent(LockPatternHackActivity.r, null,
							LockPatternActivity.this,
							LockPatternHackActivity.class);
					i.putExtra(LockPatternHackActivity.v,
							CommonUtils.toChars(p));
					startActivityForResult(i, 2);
				}
			});
			modify.setOnClickListener(new ClickAction() {
				@Override
				protected void onClicked(View v) {
					Intent i = new Intent(LockPatternHackActivity.r, null,
							LockPatternActivity.this,
							LockPatternHackActivity.class);
					i.putExtra(LockPatternHackActivity.v,
							CommonUtils.toChars(p));
					// Unlike delete, modify also attaches the pattern bundle, which step 3 expects
					// back in its result data.
					putPattern(i, p);
					startActivityForResult(i, 3);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 1) {
			// Create.
			if (resultCode == RESULT_OK) {
				String pass = new String(
							data.getCharArrayExtra(
									LockPatternHackActivity.v));
				// Refuses to overwrite a password that is already stored, for example one set
				// while the pattern screen was open; the activity finishes only when the alert is
				// dismissed.
				if (settings.getLaunchPassword() != null) {
					uiHelper.showAlertWithCallback("您未做启动密码校验，请稍后再试", "返回",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					return;
				}
				saveLaunchPassword(pass);
				uiHelper.showToast("启动密码已成功设置", Toast.LENGTH_SHORT);
				finish();
			}
		} else if (requestCode == 2) {
			// Delete.
			if (resultCode == RESULT_OK) {
				saveLaunchPassword("");
				uiHelper.showToast("启动密码已删除", Toast.LENGTH_SHORT);
				finish();
			}
		} else if (requestCode == 3) {
			// Modify verification.
			if (resultCode == RESULT_OK) {
				Intent i = new Intent(LockPatternHackActivity.q,
						null,
						LockPatternActivity.this,
						LockPatternHackActivity.class);
				// Stops without a message, leaving the activity open, if the verify result has no
				// pattern bundle.
				String p = getPattern(data);
				if (p == null) {
					return;
				}
				putPattern(i, p);
				startActivityForResult(i, 4);
			}
		} else if (requestCode == 4) {
			// Modify.
			if (resultCode == RESULT_OK) {
				String pp = new String(
						data.getCharArrayExtra(
								LockPatternHackActivity.v));
				String dp = getPattern(data);
				String ep = settings.getLaunchPassword();
				// The new pattern is saved only while the pattern carried through steps 3 and 4
				// equals the stored one, so a password changed in the meantime aborts silently.
				if (pp == null || dp == null || ep == null || !dp.equals(ep)) {
					return;
				}
				saveLaunchPassword(pp);
				uiHelper.showToast("启动密码已成功更改", Toast.LENGTH_SHORT);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityTitle("启动密码");
		setContentView(R.layout.launch_pattern_setting);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onPostResume() {
    	super.onPostResume();
    	// Refreshing here, after returning from the pattern screen, keeps the buttons in line with
    	// the password just saved or removed.
    	refreshView();
    }
}
