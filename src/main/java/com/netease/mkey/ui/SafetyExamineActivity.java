/*
 * Runs a server-side safety check for one account and shows its score, a summary line and a list
 * of problems. onCreate reads the account from the intent, loads theme colours into static fields
 * and starts a SafetyCheckTask; tapping the progress wheel starts another unless one is already
 * loading. The task toggles isLoading and the hint views, fetches the result off the main thread,
 * saves the mark and calls showResult. showResult then fills the score indicator, the summary from
 * buildResultText and the list from collectProblems. Tapping a problem with handler 1 opens the
 * password change screen, and handler 0 shows a message instead. The destroyed flag stops a late
 * task from touching the UI.
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.core.DataStructure.SafetyCheckResult;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.MaskStyler;
import com.netease.mkey.view.ProgressWheel;
import app.image2.ItemAdapter;

import java.util.ArrayList;

public class SafetyExamineActivity extends BaseActivity2 {

	/**
	 * Static, so every instance shares them; onCreate fills them from resources, and
	 * buildResultText reads brandColor and blueColor.
	 */
	static int brandColor;
	static int greenColor;
	static int blueColor;
	static int dimmestColor;

	@BindView(R.id.scroll_container)
	protected ScrollView mScrollContainer;

	@BindView(R.id.progress_wheel)
	protected ProgressWheel mProgressWheel;

	@BindView(R.id.progress_hint)
	protected TextView mProgressHint;

	@BindView(R.id.result_hint)
	protected TextView mResultHint;

	@BindView(R.id.problem_list)
	protected ListView mProblemList;

	/**
	 * The wheel's click listener reads this flag to avoid starting a second check while one is
	 * running; the task sets it in onPreExecute and clears it in onPostExecute.
	 */
	volatile boolean isLoading;
	/**
	 * Set in onDestroy; the task checks it before showing a dialog or the result, since it can
	 * finish after the activity is gone.
	 */
	private boolean destroyed;
	AccountInfo account = null;
	/**
	 * Holds the last successful result; onPostExecute assigns it before calling showResult.
	 */
	SafetyCheckResult checkResult = null;

	private MarkIndicator markIndicator = new MarkIndicator(this);

	/**
	 * Animation wrapper around problemAdapter; it is the adapter the list holds once showResult
	 * finishes.
	 */
	private com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter wrappedAdapter = null;
	private ItemAdapter<SafetyItem> problemAdapter = null;
	/**
	 * Items with handler 1 are drawn as underlined link-coloured text with the mask hidden; all
	 * others get MaskStyler's styling. The item is stored as the row's tag.
	 */
	private ItemAdapter.SimpleViewBinder<SafetyItem> itemRenderer = new ItemAdapter.SimpleViewBinder<SafetyItem>() {

		@Override
		public void bindItem(View view, SafetyItem item) {
			TextView info = (TextView) view.findViewById(R.id.info);
			info.setText(item.description);

			View mask = view.findViewById(R.id.mask);
			if (item.handler == 1) {
				info.setTextColor(getResources().getColorStateList(R.color.text_link));
				// Replaces the plain text set above with the underlined HTML version.
				info.setText(Html.fromHtml(String.format("<u>%s</u>", item.description)));
				mask.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.text_link_list_background);
			} else {
				MaskStyler.apply(mask, view);
			}

			view.setTag(item);
		}
	};

	// Sizes the list to the total height of its rows so it can sit inside the scroll view.
	public static void adjustListViewHeight(ListView listView) {
		android.widget.ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			// The spec carries the list's width, but in UNSPECIFIED mode, so each row measures at
			// its natural size.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
			View view = null;
			int height = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				// Passing the previous row back in as the convert view lets the adapter reuse one
				// view for every measurement.
				view = adapter.getView(i, view, listView);
				// Only the first row needs layout params; later rows come from the reused view,
				// which keeps them.
				if (i == 0)
					view.setLayoutParams(new android.view.ViewGroup.LayoutParams(desiredWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				height += view.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds the row heights plus one divider between each pair; for example, 3 rows of 48px
			// with a 2px divider give 144 + 2*2 = 148.
			params.height = height + (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}

	private void showResult(SafetyCheckResult r) {
		// Reads checkResult, which onPostExecute has just set to the same value as r.
		markIndicator.setMark(checkResult.totalMark);

		mProgressHint.setVisibility(View.GONE);
		mResultHint.setVisibility(View.VISIBLE);
		mProblemList.setVisibility(View.VISIBLE);
		mScrollContainer.fullScroll(View.FOCUS_DOWN);
		mResultHint.setText(buildResultText(r));
		// Builds a fresh problem list; buildResultText builds its own copy as well.
		problemAdapter = new ItemAdapter<SafetyItem>(this, collectProblems(r), R.layout.safety_examine_problem_list_item, itemRenderer);
		mProblemList.setAdapter(problemAdapter);
		wrappedAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(problemAdapter);
		wrappedAdapter.setAbsListView(mProblemList);

		// adjustListViewHeight reads the list's current adapter, so the plain adapter is set first
		// and the animation wrapper is swapped in only after measuring.
		adjustListViewHeight(mProblemList);
		mProblemList.setAdapter(wrappedAdapter);
	}

	/**
	 * A mark of exactly 100 gives a fixed message; below 70 the problem count is highlighted on
	 * brandColor; from 70 to 99 it is highlighted on blueColor. Between them these branches cover
	 * every int, so text is never null.
	 */
	private Spannable buildResultText(SafetyCheckResult r) {
		Spannable text = null;
		ArrayList<SafetyItem> problems = collectProblems(r);
		if (r.totalMark == 100) {
			text = new SpannableString("你已经赢在安全的起跑线上\n请保持!");
		} else if (r.totalMark < 70) {
			String desc = "帐号存在";
			String desc2 = "项安全问题";
			String s = String.format("%s  %s  %s", desc, problems.size(), desc2);
			// With a 4-char desc and 3 problems, s is 4+2+1+2+5 = 14 chars, start = 5 and end =
			// 14-5-1 = 8. The span covers " 3 ", so the count keeps one space of padding on each
			// side inside the coloured background.
			int start = desc.length() + 1;
			int end = s.length() - desc2.length() - 1;
			text = new SpannableString(s);
			text.setSpan(new ForegroundColorSpan(0xffffffff), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new BackgroundColorSpan(brandColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (r.totalMark >= 70) {
			String desc = "离固若金汤还有";
			String desc2 = "步之遥";
			String s = String.format("%s  %s  %s", desc, problems.size(), desc2);
			int start = desc.length() + 1;
			int end = s.length() - desc2.length() - 1;
			text = new SpannableString(s);
			text.setSpan(new ForegroundColorSpan(0xffffffff), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new BackgroundColorSpan(blueColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return text;
	}

	/**
	 * Keeps only items whose flag is non-zero; a null itemList gives an empty list.
	 */
	private ArrayList<SafetyItem> collectProblems(SafetyCheckResult r) {
		ArrayList<SafetyItem> problems = new ArrayList<SafetyItem>();

		if (r.itemList != null) {
			for (SafetyCheckResult.Item item : r.itemList) {
				if (item.flag != 0) {
					SafetyItem problem = new SafetyItem(item.handler, item.description);
					problems.add(problem);
				}
			}
		}

		return problems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safety_examine);
		setTitleText("安全体检");

		// This must follow setContentView, because the views are looked up in the inflated layout.
		SafetyExamineActivity$$ViewInjector.inject(this, getWindow().getDecorView());
		Intent i = getIntent();
		if (i == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// Key "1" is the same key onItemClick uses to pass the account on to
		// ChangePasswordActivity.
		account = AccountInfo.from(i.getSerializableExtra("1"));

		// The colours are loaded before the task is started below, so they are set by the time
		// buildResultText reads them.
		greenColor = getResources().getColor(R.color.fg_green);
		blueColor = getResources().getColor(R.color.fg_blue);
		brandColor = getResources().getColor(R.color.brand);
		dimmestColor = getResources().getColor(R.color.fg_dimmest);

		mProgressWheel.setTextTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
		new SafetyCheckTask(this, account.name).execute();
		mProgressWheel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLoading) {
					// Hides the old list before the new check runs; onPreExecute hides the result
					// hint.
					mProblemList.setVisibility(View.GONE);
					new SafetyCheckTask(SafetyExamineActivity.this, account.name).execute();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@OnItemClick(R.id.problem_list)
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This is the item from the adapter now on the list, which is the animation wrapper after
		// showResult.
		Object o = mProblemList.getAdapter().getItem(position);
		SafetyItem item = (SafetyItem) o;

		if (item.handler == 1) {
			Intent i = new Intent(this, ChangePasswordActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("1", account);
			ArrayList<String> tmp = new ArrayList<String>();
			// Collects the keys of every stored entry whose value equals the account's group; if
			// there are none, the account name alone is passed under key "2".
			for (DataStructure.EncodedEntry a : DeviceInfo.userInfo.entries) {
				if (a.value.equals(account.group)) {
					tmp.add(a.key);
				}
			}
			if (tmp.size() <= 0) {
				tmp.add(account.name);
			}
			data.putStringArrayList("2", tmp);

			i.putExtras(data);
			startActivity(i);
		} else if (item.handler == 0) {
			showMessage("请尽快到 account-center.example 完善相关资料");
		}
	}

	/**
	 * Written from its callers: asks the server to check the account; the mark is kept for the
	 * Safety tab and the result shown, or the request's error.
	 */
	static class SafetyCheckTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<SafetyCheckResult>> {
		private final SafetyExamineActivity activity;
		private final String urs;

		SafetyCheckTask(SafetyExamineActivity activity, String urs) {
			this.activity = activity;
			this.urs = urs;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request, so the loading state is visible at once.
			activity.isLoading = true;
			activity.mResultHint.setVisibility(View.GONE);
			activity.mProgressHint.setVisibility(View.VISIBLE);
		}

		@Override
		protected DataStructure.ResultBuilder<SafetyCheckResult> doInBackground(Void... params) {
			// Runs off the main thread, sending the stored user id with the account name given at
			// construction.
			return new ServerApi(activity).checkSafety(activity.dataStore.getUserId(), urs);
		}

		@Override
		protected void onPostExecute(DataStructure.ResultBuilder<SafetyCheckResult> result) {
			// Cleared before either outcome, so after an error the wheel can start another check.
			activity.isLoading = false;
			if (!result.hasValue) {
				if (!activity.destroyed) {
					activity.dialogHelper.showMessage(result.message, "返回");
				}
				return;
			}
			activity.checkResult = result.value;
			// The mark is saved even if the activity was destroyed; only the UI update is skipped.
			activity.dataStore.saveSafetyMark(urs, result.value.totalMark);
			if (!activity.destroyed) {
				activity.showResult(result.value);
			}
		}
	}
}
