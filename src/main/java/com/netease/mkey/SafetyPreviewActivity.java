/*
 * Shows the safety page before the token is activated: the same layout, with the three action rows
 * visible and a prompt in place of the account name. Switching accounts, locking and changing the
 * password only show a message that activation is needed. The kick-role row opens KickRoleActivity
 * without any account extras.
 */
package com.netease.mkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SafetyPreviewActivity extends MkeySecureActivity
{
	boolean activated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreateSecure(savedInstanceState, false, false);
		setContentView(R.layout.safety);
		((NtSecActivity)getParent()).registerPage("Safety", this);

		// Rows are forced visible so the page looks as it will after activation, while the
		// non-related hint stays hidden.
		findViewById(R.id.lock_urs_container).setVisibility(View.VISIBLE);
		findViewById(R.id.kick_role_container).setVisibility(View.VISIBLE);
		findViewById(R.id.change_password_container).setVisibility(View.VISIBLE);
		findViewById(R.id.non_related_hint_container).setVisibility(View.GONE);
		((TextView)findViewById(R.id.urs)).setText("未激活无法使用帐号安全的功能");

		findViewById(R.id.switch_account_container).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						messageHelper.showMessage(
								"你需要先激活将军令才能使用帐号安全的功能哦",
								"返回");
					}
				});

		findViewById(R.id.lock_urs_container).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						messageHelper.showMessage(
								"你需要先激活将军令才能使用锁定帐号哦",
								"返回");
					}
				});

		findViewById(R.id.kick_role_container).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// Unlike the other rows, this one opens a screen, with no bundle and
						// without waiting for a result.
						Intent intent = new Intent(SafetyPreviewActivity.this,
								KickRoleActivity.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.change_password_container).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						messageHelper.showMessage(
								"你需要先激活将军令才能修改密码哦",
								"返回");
					}
				});
	}
}
