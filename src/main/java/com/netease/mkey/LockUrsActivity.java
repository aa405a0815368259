/*
 * Locks the account passed in the launching intent. It shows the account name and checks the
 * entered security code, then asks for confirmation and runs AccountLockTask with the device id,
 * account id, code and user id.
 */
package com.netease.mkey;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ps.util.CancellableTask;

public class LockUrsActivity extends BaseActivity {
	CancellableTask task = null;
	
	AccountInfo account;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_urs);
        setActivityTitle("锁定帐号");

        // Requires extras holding an AccountInfo under key "1"; without them this line throws.
        account = (AccountInfo)this.getIntent().getExtras().getSerializable("1");
        TextView urs = (TextView) findViewById(R.id.urs);
        urs.setText(account.name);
        Button lockUrsButton = (Button) findViewById(R.id.lock_urs_button);

        lockUrsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String code = ((TextView) findViewById(R.id.ping_code)).getText().toString();
				// An empty code, or one longer than 60 characters, fails with the matching message
				// and stops before the dialog.
				InputValidator validator = new InputValidator("安全码")
						.setAllowEmpty(false, "您还没填写安全码，请输入安全码后再锁定")
						.setMaxLength(60, "安全码长度超长，请重新输入");
				if (!validator.validate(code)) {
					uiHelper.showAlert(validator.getErrorMessage(), "返回");
					return;
				}
				else {
					uiHelper.showConfirmDialog("锁定通行证帐号之后24小时内将无法登录，是否继续？", "继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The task is built only after the user confirms, using the code read
							// when the lock button was pressed.
							new AccountLockTask(LockUrsActivity.this,
									settings.getDeviceId(), account.id, code, settings.getUserId()).execute();
							
						}
					}, "取消", null, true);
				}	
			}
        });
	}
	
	@Override
	protected void onPause() {
		if (task != null) {
			task.cancel();
			task = null;	
		}
		super.onPause();
	}
}
