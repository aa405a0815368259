/*
 * Hosts the app's four-tab main screen and acts as parent for the tab activities, which register
 * themselves through registerPage. onCreate picks the full or the preview activities for the first
 * three tabs from whether a login account exists at startup; Tools is always the same. Each resume
 * restarts presence tracking, clears the messenger notification, refreshes the GM tab badge from
 * the floating-issue count, sets the Tools badge from the login check and may show an update
 * dialog. onPause stops the tracker and onDestroy clears the shared session ekey and the GM web
 * state.
 */
package com.netease.mkey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.netease.ps.gamecenter.NewsCheckListener;
import com.netease.ps.gamecenter.NewsChecker;
import com.netease.ps.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NtSecActivity extends BaseTabActivity {

	/**
	 * Tab indices follow the order of the addTab calls in onCreate: Otp, Safety, GM, Tools.
	 */
	private static final Integer TAB_INDEX_OTP = 0;

	private static final Integer TAB_INDEX_SAFETY = 1;

	static final Integer TAB_INDEX_GM = 2;

	static final Integer TAB_INDEX_TOOLS = 3;

	private TabHost tabHost;

	private AppUtils updater;

	private boolean loggedIn = false;

	/**
	 * Tab activities keyed by tag ("Otp" and so on), filled by registerPage.
	 */
	public HashMap pages = new HashMap();

	/**
	 * The text argument is not used; the tab shows only its icon as the background of the inflated
	 * layout.
	 */
	private static View createTabView(final Context context, final String text, int iconId) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.tabs, null);

		v.setBackgroundResource(iconId);

		return v;
	}

	private void updateTabBadge(final int index, final Integer unreadCount) {

		TabWidget tabWidget = tabHost.getTabWidget();
		View tabView = tabWidget.getChildAt(index);
		View badge = tabView.findViewById(R.id.tab_new_msg_icon);
		// Any positive count shows the dot badge and zero hides it; the number itself is not
		// displayed.
		if (unreadCount > 0) {
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}

	}
	
	private void checkLoginStatus(final BooleanCallback callback) {
		
		NewsChecker.check(this, new NewsCheckListener() {
			
			@Override
			public void onResult(boolean loggedIn) {
				
				// Counts as logged in when the messenger instance reports status 1 or the news
				// check returns true; the callback is always invoked exactly once, with the
				// result.
				if (MessengerService.instance != null && MessengerService.instance.status == 1L) {
					callback.onResult(true);
				} else if (loggedIn) {
					callback.onResult(true);
				} else {
					callback.onResult(false);
				}

			}
		});


	}

	private void addTab(String tag, Intent intent, int iconId) {

		View tabIndicator = createTabView(tabHost.getContext(), tag, iconId);
		TabHost.TabSpec tabSpecOtp = tabHost.newTabSpec(tag).setIndicator(tabIndicator).setContent(intent);
		tabHost.addTab(tabSpecOtp);
	}

	private int getUnreadCount() {

		ArrayList floatingIssues = AppUtils.getFloatingIssues();
		// Null or empty list gives 0; otherwise the count is the number of floating issues.
		return (floatingIssues == null || floatingIssues.size() == 0) ? 0 : floatingIssues.size();
	}

	public void checkNewMessages() {
		checkLoginStatus(new BooleanCallback() {
			@Override
			public void onResult(boolean loggedIn) {

				// The Tools badge reflects login state, not an unread count: logged in passes 1
				// and shows it.
				updateTabBadge(TAB_INDEX_TOOLS, loggedIn ? 1 : 0);
			}
		});
	}

	public void selectTab(int index) {

		tabHost.setCurrentTab(index);
	}

	public void showUpdatePrompt(final UpdateInfo update) {

		updater.showDialog(update.title, update.message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String url = update.url;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}, "暂不更新", null, false);
		// The version is recorded as ignored as soon as the dialog is shown, whichever button the
		// user then picks, so checkPendingUpdate stops prompting for it.
		AppUtils.setIgnoredVersion(update.version);
	}

	public void registerPage(String tag, MkeySecureActivity controller) {

		pages.put(tag, controller);
	}

	public void checkPendingUpdate() {

		UpdateInfo update = MessengerService.instance;
		// Prompts only when the messenger instance exists, reports status 1, and its version
		// differs from the stored ignored version.
		if (update != null && update.status == 1L) {
		
			if (AppUtils.getIgnoredVersion() != update.version) {
				showUpdatePrompt(update);
			}
		}
	}
	
	PresenceTracker presenceTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ntsec);

		// Read once here; the tab set chosen below stays in place until the activity is recreated.
		loggedIn = AppUtils.getLoginAccount() != null;

		updater = new AppUtils(this);

		View v = findViewById(android.R.id.tabs);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Tab bar height scales with screen width: a 1080-pixel-wide screen gives 1080 / 5.0526… ≈
		// 213 pixels.
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				(int) (metrics.widthPixels / 5.052631578947368)));

		tabHost = getTabHost();
		if (loggedIn) {
			addTab("Otp", new Intent().setClass(this, OtpActivity.class), R.drawable.tab_otp);
			addTab("Safety", new Intent().setClass(this, SafetyActivity.class), R.drawable.tab_safety);
			addTab("GM", new Intent().setClass(this, GMActivity.class), R.drawable.tab_gm);

		} else {
			addTab("Otp", new Intent().setClass(this, OtpPreviewActivity.class), R.drawable.tab_otp);
			addTab("Safety", new Intent().setClass(this, SafetyPreviewActivity.class), R.drawable.tab_safety);
			addTab("GM", new Intent().setClass(this, GMPreviewActivity.class), R.drawable.tab_gm);
		}
		addTab("Tools", new Intent().setClass(this, ToolsActivity.class), R.drawable.tab_tools);

		presenceTracker = new PresenceTracker(this, new PresenceHandler(this));
		
		// Sets the badge once at creation; onPostResume refreshes it again on every resume.
		updateTabBadge(TAB_INDEX_GM, getUnreadCount());


	}

	@Override
	protected void onDestroy() {

		// Clears the process-wide session ekey and the GM web state, so they do not outlive this
		// main screen.
		SessionHolder.ekeyInfo = null;
		GMWebActivity.reset();

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// Paired with start in onPostResume, so presence is tracked only while this screen is in
		// the foreground.
		presenceTracker.stop();
		
		super.onPause();
	}

	@Override
	protected void onPostResume() {

		super.onPostResume();

		presenceTracker.start();
		MessengerService.cancelNotification(this);
		updateTabBadge(TAB_INDEX_GM, getUnreadCount());
		checkNewMessages();
		checkPendingUpdate();

	}

}
