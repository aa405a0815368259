/*
 * Shows a game's customer-service page for one account. onCreate reads the game info and an
 * optional account from intent extras "1" and "2", and every onPostResume rebuilds the views from
 * the current account. Each entry (switch account, my issues, fairy, call me) is shown or hidden
 * from the game's feature flags and the account, and each opens a child activity under its own
 * request code. onActivityResult takes a switched account into ursAccount and SessionHolder before
 * the next resume redraws, and drops this game's pending-reply entry when the issues page returns.
 */
package com.netease.mkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class MyGmActivity extends BaseActivity {

	/**
	 * Request codes 0 to 3 tell onActivityResult which child activity returned; they must stay
	 * distinct.
	 */
	private final int requestSwitchUrs = 0;

	private final int requestGmWeb = 1;

	private final int requestFairy = 2;

	private final int requestCallMe = 3;

	GmGameInfo gmInfo;

	AccountInfo ursAccount;

	private GameIconLoader gameIconLoader;

	/**
	 * Keyed by URS id, each value a map keyed by game id; it is created empty in onCreate, and
	 * onActivityResult removes this game's entry from the current account's map.
	 */
	HashMap pendingReplies;

	private void bindViews() {

		if (gameIconLoader == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// The retry callback reports whether this activity is still alive, so the icon loader
		// stops retrying once the page is gone; icon_gray is the fallback image.
		gameIconLoader.load(gmInfo.gameId, gmInfo.iconUrl, (ImageView) findViewById(R.id.game_icon), new IconLoadCallback() {

			@Override
			public boolean canRetry() {

				return isAlive();
			}
		}, R.drawable.icon_gray);
		
		TextView ursView = (TextView) findViewById(R.id.urs);
		// With no bound account, the row shows placeholder text instead of a URS name.
		if (ursAccount == null) {
			ursView.setText("未绑定帐号");
		} else {
			ursView.setText(ursAccount.ursName);
		}
		
		// The switch-account row gets a tap handler only while a session ekey exists; the current
		// account and the ekey go to SwitchUrsActivity as extras "1" and "2".
		if (SessionHolder.ekeyInfo != null) {
			findViewById(R.id.urs_container).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(MyGmActivity.this, SwitchUrsActivity.class);
					Bundle args = new Bundle();
					args.putSerializable("1", ursAccount);
					args.putSerializable("2", SessionHolder.ekeyInfo);
					i.putExtras(args);
					startActivityForResult(i, requestSwitchUrs);

				}
			});

		}

		View myIssues = findViewById(R.id.my_issues);
		// Issues need both the feature flag and a bound account, so requestGmWeb is only started
		// while ursAccount is non-null.
		if (!gmInfo.features.issuesEnabled || ursAccount == null) {
			myIssues.setVisibility(View.GONE);
		} else {
			myIssues.setVisibility(View.VISIBLE);
			myIssues.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(MyGmActivity.this, GMWebActivity.class);
					i.putExtra("1", gmInfo);
					i.putExtra("2", ursAccount);
					startActivityForResult(i, requestGmWeb);
				}
			});
			((TextView) findViewById(R.id.issue_count_hint)).setText("无未读回复");
			
			//检查新回复
			CheckRepliesTask scanNewMessagesTask = new CheckRepliesTask(this);
			// Because bindViews runs on every resume, the hint is reset to its no-unread text and
			// a fresh reply check starts each time the page comes back.
			scanNewMessagesTask.execute();
		}

		View fairy = findViewById(R.id.fairy);
		if (gmInfo.features.fairy == null) {
			fairy.setVisibility(View.GONE);
		} else {
			fairy.setVisibility(View.VISIBLE);
			fairy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(MyGmActivity.this, FairyActivity.class);
					i.putExtra("1", gmInfo);
					i.putExtra("2", ursAccount);
					startActivityForResult(i, requestFairy);
				}
			});
		}

		View callme = findViewById(R.id.callme);
		// Call-me shows only when all five checks pass. For example, an account with allowsCall
		// true whose gameIds lacks this gameId hides the row.
		if (!gmInfo.features.callMeEnabled || ursAccount == null || ursAccount.gameIds == null || !ursAccount.allowsCall || !ursAccount.gameIds.contains(gmInfo.gameId)) {
			callme.setVisibility(View.GONE);
		} else {
			callme.setVisibility(View.VISIBLE);
			findViewById(R.id.callme).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(MyGmActivity.this, LetGMCallMeActivity.class);
					i.putExtra(CallMeKeys.GAME_ID, gmInfo.gameId);
					i.putExtra(CallMeKeys.URS_ID, ursAccount.ursId);
					startActivityForResult(i, requestCallMe);
				}

			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case requestSwitchUrs:
			// A cancelled switch leaves the account and ekey unchanged.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				EkeyInfo ekeyInfo = (EkeyInfo) bundle.getSerializable("1");
				AccountInfo accountInfo = (AccountInfo) bundle.getSerializable("2");

				// Both returned values replace the current state, null included. Android delivers
				// this result before onResume, so the following onPostResume redraws the page with
				// the new account.
				if (ekeyInfo != null) {
					SessionHolder.ekeyInfo = ekeyInfo;
				} else {
					SessionHolder.ekeyInfo = null;
				}

				if (accountInfo != null) {
					ursAccount = accountInfo;
					// Only a non-null account is saved through LaunchPasswordPrefs; a null result
					// clears it in memory only.
					LaunchPasswordPrefs.saveAccount(ursAccount.serialize());
				} else {
					ursAccount = null;
				}

			}
			break;

		case requestFairy:
			break;

		case requestCallMe:
			break;

		case requestGmWeb:
			// Returning from the issues page clears this game's entry under the current account;
			// if that account has no map yet, nothing is removed.
			HashMap ursMap = (HashMap) pendingReplies.get(ursAccount.ursId);
			if (ursMap != null) {
				ursMap.remove(gmInfo.gameId);
			}

			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_gm);
		setTitleText("我的客服");

		// The loader is created before the intent checks, so it exists even when the activity
		// finishes early below.
		gameIconLoader = new GameIconLoader(this);

		Intent i = getIntent();
		if (i == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		gmInfo = (GmGameInfo) i.getSerializableExtra("1");
		if (gmInfo == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// The account may be absent; bindViews then hides the issues and call-me entries.
		ursAccount = (AccountInfo) i.getSerializableExtra("2");
		
		pendingReplies = new HashMap();

	}

	@Override
	protected void onPostResume() {

		super.onPostResume();

		// Runs after any onActivityResult, so the views and listeners reflect the latest account
		// and ekey.
		this.bindViews();
	}

}
