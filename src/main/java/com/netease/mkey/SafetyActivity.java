/*
 * Shows the account-safety page for the current account and leads to the lock, kick-role,
 * change-password and account-switching screens. currentAccount drives refreshView, which shows
 * the three action rows only for a related account and otherwise shows one of two hints. Token
 * info for the device lives in DeviceInfo.ekeyInfo and the chosen account's key in BindTask.
 * onPostResume looks up the account from them and starts SafetyQueryTask when the info is missing
 * or due for a refresh. Each screen opened here gets the account under bundle key "1" and has its
 * own request code, from 0 to 3.
 */
package com.netease.mkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.ps.util.CancellableTask;

import java.util.ArrayList;

// gets account list for current device and
// current urs information
public class SafetyActivity extends MkeySecureActivity
{
	/**
	 * Null until an account is picked or found; while it is null, refreshView shows a prompt
	 * instead of the account name.
	 */
	Account currentAccount;
	CancellableTask ekeyTask;
	boolean pendingSync = false;

	/**
	 * Decides row visibility from currentAccount alone. No account hides every row, and a related
	 * account shows the three actions. An unrelated account shows the non-secure-mobile hint when
	 * its type is 2 and the non-related hint otherwise.
	 */
	final void refreshView()
	{
		if (currentAccount == null)
		{
			findViewById(R.id.lock_urs_container).setVisibility(View.GONE);
			findViewById(R.id.kick_role_container).setVisibility(View.GONE);
			findViewById(R.id.change_password_container).setVisibility(View.GONE);
			findViewById(R.id.non_related_hint_container).setVisibility(View.GONE);
			findViewById(R.id.non_secure_mobile_hint_container).setVisibility(View.GONE);
			((TextView)findViewById(R.id.urs)).setText("未设置当前帐号，请进入刷新");
		}
		else
		{
			((TextView)findViewById(R.id.urs)).setText(currentAccount.urs);
			if (!currentAccount.related)
			{
				findViewById(R.id.lock_urs_container).setVisibility(View.GONE);
				findViewById(R.id.kick_role_container).setVisibility(View.GONE);
				findViewById(R.id.change_password_container).setVisibility(View.GONE);
				if (currentAccount.type == 2)
				{
					findViewById(R.id.non_related_hint_container)
							.setVisibility(View.GONE);
					findViewById(R.id.non_secure_mobile_hint_container)
							.setVisibility(View.VISIBLE);
				}
				else
				{
					findViewById(R.id.non_related_hint_container)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.non_secure_mobile_hint_container)
							.setVisibility(View.GONE);
				}
			}
			else
			{
				findViewById(R.id.lock_urs_container).setVisibility(View.VISIBLE);
				findViewById(R.id.kick_role_container).setVisibility(View.VISIBLE);
				findViewById(R.id.change_password_container).setVisibility(View.VISIBLE);
				findViewById(R.id.non_related_hint_container).setVisibility(View.GONE);
				findViewById(R.id.non_secure_mobile_hint_container).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Request 0 returns from SwitchUrsActivity. The token info under key "1" and the
			// account under key "2" replace the shared state, or become null when missing. The new
			// account's key is saved in BindTask before the view is redrawn.
			case 0:
				// SwitchUrsActivity
				if (resultCode == RESULT_OK)
				{
					Bundle bundle = data.getExtras();
					EkeyInfo newEkeyInfo = (EkeyInfo)bundle.getSerializable("1");
					Account account = (Account)bundle.getSerializable("2");
					if (newEkeyInfo != null)
					{
						DeviceInfo.ekeyInfo = newEkeyInfo;
					}
					else
					{
						DeviceInfo.ekeyInfo = null;
					}

					if (account != null)
					{
						currentAccount = account;
						BindTask.setCurrentAccountKey(currentAccount.getKey());
					}
					else
					{
						currentAccount = null;
					}
					refreshView();
				}
				break;
			// Results from the lock, kick-role and password screens change nothing here.
			case 1:
				// LockUrsActivity
				break;
			case 2:
				// KickRoleActivity
				break;
			case 3:
				// ChangePasswordActivity
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreateSecure(savedInstanceState, false, false);
		setContentView(R.layout.safety);
		((NtSecActivity)getParent()).registerPage("Safety", this);

		// Starts without an account; onPostResume looks it up once token info is available.
		currentAccount = null;

		findViewById(R.id.switch_account_container).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(SafetyActivity.this,
								SwitchUrsActivity.class);
						Bundle bundle = new Bundle();
						// Sends the current account under "1" and the token info under "2"; the
						// result comes back to onActivityResult as request 0.
						bundle.putSerializable("1", currentAccount);
						bundle.putSerializable("2", DeviceInfo.ekeyInfo);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				});

		findViewById(R.id.lock_urs_container).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(SafetyActivity.this,
								LockUrsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("1", currentAccount);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				});

		findViewById(R.id.kick_role_container).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(SafetyActivity.this,
								KickRoleActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("1", currentAccount);
						intent.putExtras(bundle);
						startActivityForResult(intent, 2);
					}
				});

		findViewById(R.id.change_password_container).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(SafetyActivity.this,
								ChangePasswordActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("1", currentAccount);
						// Passes the token's serial under "2". Under "3" it passes the user ids of
						// every account in the token info with the same urs and type as the
						// current account.
						bundle.putString("2", DeviceInfo.ekeyInfo.serialNumber); // ekey sn
						ArrayList<String> userids = new ArrayList<String>();
						// list of userid in ekeyInfo for current urs
						for (Account account : (ArrayList<Account>) DeviceInfo.ekeyInfo.accounts)
						{
							if (account.urs.equals(currentAccount.urs)
									&& account.type == currentAccount.type)
							{
								userids.add(account.userId);
							}
						}
						// With no match, the current account's own user id is sent, so the list is
						// never empty. For example, accounts (a,1,u1), (a,1,u2) and (b,1,u3) with
						// current (a,1) give [u1, u2], while current (c,1) gives only its own id.
						if (userids.size() <= 0)
						{
							userids.add(currentAccount.userId);
						}
						bundle.putStringArrayList("3", userids);
						intent.putExtras(bundle);
						startActivityForResult(intent, 3);
					}
				});

		refreshView();
	}

	@Override
	protected void onPause()
	{
		// Cancels and forgets any running task when the page pauses.
		if (ekeyTask != null)
		{
			ekeyTask.cancel();
			ekeyTask = null;
		}
		super.onPause();
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();

		// Fills in the account from the stored key only when none is set yet, so an account chosen
		// on the switch screen is kept.
		if (DeviceInfo.ekeyInfo != null && currentAccount == null)
		{
			currentAccount = DeviceInfo.ekeyInfo.findAccount(BindTask.getCurrentAccountKey());
			refreshView();
		}

		// The query runs when no token info is loaded or when BindTask asks for a refresh, using
		// the device id, serial and token held by BindTask.
		if (DeviceInfo.ekeyInfo == null || BindTask.needsRefresh())
		{
			SafetyQueryParams params = new SafetyQueryParams(this);
			params.deviceId = BindTask.getDeviceId();
			params.serialNumber = BindTask.getSerialNumber();
			params.token = BindTask.getToken();
			new SafetyQueryTask(this).execute(params);
		}
	}
}
