/*
 * Drives the recharge screen: the user picks an account, a recharge type, an amount and, for type
 * 4, a game, and confirm starts RechargeWebActivity with these as intent extras. Nested
 * DialogFragments collect an account from a list, a new account's name and password, a free
 * amount, and a game. Each dialog reports back through a listener object set on it before it is
 * shown. Screen state lives in fields (selectedUrs, selectedUrsInfo, ursLoaded, gameId,
 * rechargeType, lastGameChooseTime) that loadUrs, the click handlers and resetGameIfExpired read
 * and change. A result from the started activity is stored in onActivityResult and handled once in
 * s().
 */
package com.netease.mkey.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import java.util.ArrayList;

import com.netease.mkey.MkeyApp;
import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.AccountManager;
import com.netease.mkey.core.ActivityResult;
import com.netease.mkey.core.AnalyticsEvent2;
import com.netease.mkey.core.Game;
import com.netease.mkey.core.GameInfo;
import com.netease.mkey.core.GameList;
import com.netease.mkey.core.RechargeCard;
import com.netease.mkey.core.RechargeType;
import com.netease.mkey.data.Preferences;
import com.netease.mkey.ui.base.BaseFragment;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.widget.ImageLoaderHelper;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.NumberValidator;
import com.netease.mkey.widget.PageLifecycle;
import com.netease.mkey.widget.PasswordValidator;
import com.netease.mkey.widget.TaskRunner;
import com.netease.mkey.widget.UrsValidator;
import com.netease.ps.widget.AlertHelper;
import com.netease.ps.widget.AutoCompleteHelper;
import com.netease.ps.widget.ItemListAdapter;
import com.netease.ps.widget.ItemRenderer;
import com.netease.ps.widget.ProgressDialog;

public class RechargeFragment extends BaseFragment implements PageLifecycle {

	@InjectView(R.id.urs)
	protected TextView mUrsView;
	@InjectView(R.id.ratio_common_point)
	protected ImageView mRatioCommonPoint;
	@InjectView(R.id.ratio_consignment_point)
	protected ImageView mRatioConsignmentPoint;
	@InjectView(R.id.ratio_pro_point)
	protected ImageView mRatioProPoint;
	@InjectView(R.id.recharge_num)
	protected TextView mRechargeNum;

	@InjectView(R.id.recharge_num_50)
	protected Button mRechargeNum50;
	@InjectView(R.id.recharge_num_100)
	protected Button mRechargeNum100;
	@InjectView(R.id.recharge_num_500)
	protected Button mRechargeNum500;
	@InjectView(R.id.recharge_num_1000)
	protected Button mRechargeNum1000;
	@InjectView(R.id.recharge_num_2000)
	protected Button mRechargeNum2000;
	@InjectView(R.id.recharge_type_pro_container)
	protected View mRechargeTypeProContainer;
	@InjectView(R.id.pro_activity_detail)
	protected Button mProActivityDetailView;
	@InjectView(R.id.pro_game_hint)
	protected TextView mProGameHintView;

	/**
	 * Set by showProgress and cleared by dismissProgress or when the user cancels the dialog, so a
	 * non-null value means a dialog this fragment showed may still be up.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the most recent LoadUrsTask; loadUrs and onUrsContainerClicked each replace it with a
	 * new task.
	 */
	LoadUrsTask ursLoadTask;

	/**
	 * Stays null until an account is picked or read from settings, and onConfirmRechargeClicked
	 * refuses to continue while it is null.
	 */
	AccountInfo selectedUrs;
	/**
	 * Set from the switch dialog's listener and reset to null when the account comes from
	 * settings; it is sent as extra "4" even when null.
	 */
	RechargeCard selectedUrsInfo;
	/**
	 * Becomes true once an account name is found in settings. While it is false, tapping the
	 * account row reruns the loader instead of opening the picker.
	 */
	boolean ursLoaded;
	/**
	 * Needed only for recharge type 4; resetGameIfExpired sets it back to null.
	 */
	String gameId;

	/**
	 * Starts as type 1, but the indicator images are not updated for this default; only
	 * setRechargeType changes them.
	 */
	private RechargeType rechargeType = new RechargeType(1);
	/**
	 * Holds a result from onActivityResult until s() handles it, and then goes back to null.
	 */
	private ActivityResult pendingResult;
	/**
	 * Holds the elapsedRealtime value from when the game chooser was last opened, and is 0 before
	 * the first opening.
	 */
	private long lastGameChooseTime;

	/**
	 * Asks for a free recharge amount and passes it as an int to a RechargeNumListener.
	 */
	public static class InputRechargeNumDialog extends DialogFragment {
		@InjectView(R.id.recharge_num)
		protected EditText mRechargeNum;

		RechargeNumListener listener;
		MessageDialog messageDialog;

		/**
		 * The listener is set only here, so an instance made any other way has it null; both
		 * handlers check for that before calling it.
		 */
		public static InputRechargeNumDialog newInstance(RechargeNumListener listener_) {
			InputRechargeNumDialog fr = new InputRechargeNumDialog();
			fr.listener = listener_;
			return fr;
		}

		@Override
		@SuppressLint("InflateParams")
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.dialog_input_recharge_num, null);
			ButterKnife.inject(this, view);

			// Requests that the soft keyboard be shown with the window, so the amount field can
			// take input at once.
			this.c().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			bindEditorAction(mRechargeNum);

			return view;
		}

		/**
		 * messageDialog is created here, so the input handlers below depend on this method having
		 * run before the view receives input.
		 */
		@Override
		public void a(Bundle savedInstanceState) {
			super.a(savedInstanceState);
			this.a(STYLE_NO_TITLE, R.style.DialogTheme);
			messageDialog = new MessageDialog(this.k());
		}

		/**
		 * The keyboard's Done action and a hardware Enter key-down are handled the same way. Empty
		 * text is ignored and reported unhandled. Invalid text shows the validator's message and
		 * consumes the event. Valid text is parsed, passed to the listener, and a() is called.
		 */
		private void bindEditorAction(EditText text) {
			text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int id, KeyEvent event) {
					// event is null for many IME actions, so it is checked before its action and
					// key code are read. With id IME_ACTION_DONE and a null event, actionDone
					// alone enables the handling.
					boolean eventActionDone = (event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)
							&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
					boolean actionDone = (id == EditorInfo.IME_ACTION_DONE);
					if (actionDone || eventActionDone) {
						if (mRechargeNum.getText().toString().equals("")) {
							return false;
						} else {
							NumberValidator validator = new NumberValidator();
							String chargeNumStr = mRechargeNum.getText().toString();
							if (!validator.validate(chargeNumStr)) {
								messageDialog.showMessage(validator.getErrorMessage(), "确定");
								// Returning true marks the action as handled, so the editor does
								// no further processing of it.
								return true;
							}
							// With no listener, the entered amount is dropped and a() is not
							// called.
							if (listener != null) {
								listener.onNumChosen(Integer.valueOf(chargeNumStr));
								InputRechargeNumDialog.this.a();
							}
							return false;
						}
					}
					return false;
				}
			});
		}

		/**
		 * Unlike the editor path, empty text is not skipped here but goes to the validator, and
		 * failures use showAlert rather than showMessage.
		 */
		@SuppressWarnings("unused")
		@OnClick(R.id.ok)
		void onOkClick(View v) {
			String chargeNumStr = mRechargeNum.getText().toString();
			NumberValidator validator = new NumberValidator();
			if (!validator.validate(chargeNumStr)) {
				messageDialog.showAlert(validator.getErrorMessage(), "确定");
				return;
			}
			if (listener != null) {
				// Integer.valueOf runs only after validate accepted the string, and the result is
				// unboxed to the listener's int parameter.
				listener.onNumChosen(Integer.valueOf(chargeNumStr));
			}
			this.a();
		}

		@SuppressWarnings("unused")
		@OnClick(R.id.cancel)
		void onCancelClick(View v) {
			this.a();
		}
	}

	/**
	 * Collects a new account name and password, validates both, and starts AddUrsTask with them.
	 */
	public static class AddUrsFragment extends DialogFragment {

		@InjectView(R.id.urs)
		protected AutoCompleteTextView mUrsView;
		@InjectView(R.id.password)
		protected EditText mPasswordView;
		@InjectView(R.id.btn_ok)
		protected View mButtonOk;
		@InjectView(R.id.btn_cancel)
		protected View mButtonCancel;

		UrsSwitchListener listener;
		AlertHelper messageDialog;

		public static AddUrsFragment newInstance() {
			AddUrsFragment fr = new AddUrsFragment();
			return fr;
		}

		@SuppressWarnings("unused")
		@OnClick(R.id.btn_cancel)
		protected void onButtonCancelClicked() {
			b();
		}

		@SuppressWarnings("unused")
		@OnClick(R.id.btn_ok)
		protected void onButtonOkClicked() {
			String urs = mUrsView.getText().toString();
			String password = mPasswordView.getText().toString();

			UrsValidator ursValidator = new UrsValidator();
			if (!ursValidator.validate(urs)) {
				messageDialog.showMessage(ursValidator.getErrorMessage(), "确定");
				return;
			}
			PasswordValidator passwordValidator = new PasswordValidator();
			if (!passwordValidator.validate(password)) {
				messageDialog.showMessage(passwordValidator.getErrorMessage(), "确定");
				return;
			}

			new AddUrsTask(this, urs, passwordValidator.getValue()).execute();
		}

		@Override
		@SuppressLint("InflateParams")
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.recharge_add_urs_dialog, null);
			ButterKnife.inject(this, view);

			// Attaches a suggestion dropdown to the name field using the dropdown_item layout,
			// with the last two arguments passed as null.
			AutoCompleteHelper.attach(k(), mUrsView, R.layout.dropdown_item, R.id.urs, null, null);

			final Resources res = k().getResources();
			final int blue = res.getColor(R.color.fg_blue);
			// Only on API levels below 11 do both inputs get the fg_blue text color; otherwise
			// their text color is left as the layout sets it.
			if (Build.VERSION.SDK_INT < 11) {
				mUrsView.setTextColor(blue);
				mPasswordView.setTextColor(blue);
			}

			return view;
		}

		@Override
		public void a(Bundle savedInstanceState) {
			super.a(savedInstanceState);
			this.a(STYLE_NO_TITLE, R.style.DialogTheme);
			messageDialog = new AlertHelper(this.k());
		}

		/**
		 * SwitchUrsFragment sets a listener here that relays to its own listener.
		 */
		public void setListener(UrsSwitchListener listener) {
			this.listener = listener;
		}

		/**
		 * This field is separate from the outer fragment's progressDialog, so this dialog's
		 * progress is shown and dismissed without touching the outer one.
		 */
		private ProgressDialog progressDialog;

		void showProgress(String message) {
			progressDialog = ProgressDialog.newInstance(R.layout.progress_dialog, R.id.text, message, false);
			progressDialog.showAllowingStateLoss(m(), "progress_dialog");
		}

		/**
		 * The null check makes a repeated call, or a call before showProgress, do nothing.
		 */
		final void dismissProgress() {
			if (progressDialog != null) {
				progressDialog.b();
				progressDialog = null;
			}
		}
	}

	/**
	 * Lists the games of a GameList and reports the tapped one to a GameSelectListener.
	 */
	public static class SwitchGameFragment extends DialogFragment {

		@InjectView(R.id.list)
		protected ListView mGameListView;

		private GameSelectListener listener;
		private GameList gameList;
		private ItemListAdapter<Game> gameAdapter = null;

		/**
		 * Returns null when there is no current account manager or it has no GameInfo for id;
		 * callers then skip loading an icon.
		 */
		private String getGameIconUrl(String id) {
			String url = null;
			if (AccountManager.current != null) {
				GameInfo gi = AccountManager.current.findGameInfo(id);
				if (gi != null) {
					url = gi.iconUrl;
				}
			}
			return url;
		}

		ItemRenderer<Game> itemRenderer = new ItemRenderer<Game>() {
			@Override
			public void bindView(View view, Game game) {
				TextView nameView = (TextView) view.findViewById(R.id.name);
				ImageView iconView = (ImageView) view.findViewById(R.id.icon);

				nameView.setText(game.name);
				String url = getGameIconUrl(game.id);
				// With no icon URL the icon view is left as it is; otherwise the image is loaded
				// at the icon_smallest dimension in pixels.
				if (url != null) {
					ImageLoaderHelper.loadImage(MkeyApp.getImageLoader(), SwitchGameFragment.this.k(), iconView, url,
							SwitchGameFragment.this.l().getDimensionPixelSize(R.dimen.icon_smallest));
				}
			}
		};

		public void setGameList(GameList gameList) {
			this.gameList = gameList;
		}

		public void setListener(GameSelectListener listener) {
			this.listener = listener;
		}

		@SuppressWarnings("unused")
		@OnItemClick(R.id.list)
		protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
			if (listener != null) {
				listener.onGameChosen(gameList.games.get(position));
			}
			this.a();
		}

		@Override
		@SuppressLint("InflateParams")
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.recharge_switch_game_dialog, null);
			ButterKnife.inject(this, view);

			// gameList must be set through setGameList before the view is created, since its games
			// list is read here.
			gameAdapter = new ItemListAdapter<>(k(), mGameListView, gameList.games,
					R.layout.recharge_switch_game_item, itemRenderer);
			return view;
		}

		@Override
		public void a(Bundle savedInstanceState) {
			super.a(savedInstanceState);
			this.a(STYLE_NO_TITLE, R.style.DialogTheme);
		}
	}

	/**
	 * Shows the known accounts with the selected one marked, and offers adding another account
	 * through AddUrsFragment.
	 */
	public static class SwitchUrsFragment extends DialogFragment {

		@InjectView(R.id.list)
		protected ListView mUrsListView;

		AccountInfo selectedUrs;
		UrsSelectListener listener;
		/**
		 * Starts as an empty list, so the adapter gets a list even if setUrsList is never called.
		 */
		private ArrayList<AccountInfo> ursList = new ArrayList<>();
		private ItemListAdapter<AccountInfo> adapter = null;

		ItemRenderer<AccountInfo> itemRenderer = new ItemRenderer<AccountInfo>() {
			@Override
			public void bindView(View view, final AccountInfo urs) {
				TextView ursView = (TextView) view.findViewById(R.id.urs);
				ImageView selectedImage = (ImageView) view.findViewById(R.id.selected_image);

				ursView.setText(urs.displayName);
				// Rows are matched to the selection by ursId, not by object identity, so a
				// different AccountInfo instance for the same account is still marked.
				if (selectedUrs != null && urs.ursId.equals(selectedUrs.ursId)) {
					selectedImage.setImageResource(R.drawable.selector_on);
				} else {
					selectedImage.setImageResource(R.drawable.selector_off);
				}

				// The account is stored as the row's tag, and onItemClicked reads it back from
				// there.
				view.setTag(urs);
			}
		};

		public static SwitchUrsFragment newInstance() {
			SwitchUrsFragment fr = new SwitchUrsFragment();
			return fr;
		}

		@SuppressWarnings("unused")
		@OnClick(R.id.other_urs)
		protected void onOtherUrsClicked() {
			// The AddUrsFragment listener forwards to this fragment's listener field as it stands
			// when the callback runs; a() is called right after the add dialog is shown.
			final AddUrsFragment addUrsFragment = AddUrsFragment.newInstance();
			addUrsFragment.setListener(new UrsSwitchListener() {
				@Override
				public void onUrsChosen(AccountInfo urs, RechargeCard ursInfo) {
					if (listener != null) {
						listener.onUrsChosen(urs, ursInfo);
					}
				}
			});
			addUrsFragment.a(this.k().f(), "add_urs_fragment");
			this.a();
		}

		@SuppressWarnings("unused")
		@OnItemClick(R.id.list)
		protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
			AccountInfo tag = (AccountInfo) view.getTag();
			if (null != tag) {
				selectedUrs = tag;
				// Refreshing the adapter redraws the rows, so the marker moves to the tapped
				// account.
				adapter.getAdapter().notifyDataSetChanged();

				if (listener != null) {
					// Accounts picked here are passed with a null RechargeCard, so the outer
					// fragment's selectedUrsInfo becomes null for them.
					listener.onUrsChosen(tag, null);
					// a() runs 300 ms later on the thread that created this Handler, leaving the
					// moved marker visible briefly; without a listener it is never scheduled.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							SwitchUrsFragment.this.a();
						}
					}, 300);
				}
			}
		}

		public void setSelectedUrs(AccountInfo selectedUrs) {
			this.selectedUrs = selectedUrs;
		}

		public void setListener(UrsSelectListener listener) {
			this.listener = listener;
		}

		public void setUrsList(ArrayList<AccountInfo> ursList) {
			this.ursList = ursList;
		}

		@Override
		@SuppressLint("InflateParams")
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.recharge_switch_urs_dialog, null);
			ButterKnife.inject(this, view);

			// ursList is whatever setUrsList set before this point, or the empty default.
			adapter = new ItemListAdapter<>(k(), mUrsListView, ursList,
					R.layout.recharge_switch_urs_item, itemRenderer);
			return view;
		}

		@Override
		public void a(Bundle savedInstanceState) {
			super.a(savedInstanceState);
			this.a(STYLE_NO_TITLE, R.style.DialogTheme);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recharge, container, false);
		ButterKnife.inject(this, view);

		// The 50 preset starts marked, but updateRechargeNum is not called, so mRechargeNum's text
		// is not set here.
		mRechargeNum50.setSelected(true);
		updateProVisibility();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is only stored here; s() acts on it later and clears it.
		this.pendingResult = new ActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Each time the page becomes visible, loadUrs rechecks the pro option, the game expiry and
		// the account.
		if (visible) {
			loadUrs();
		}
	}

	// The chosen game is dropped ten minutes after the game chooser was opened.
	private void resetGameIfExpired() {
		// Example: the chooser was opened at 1,000,000 ms. At 1,500,000 the gap of 500,000 is
		// below 600,000, so the game stays. At 1,600,000 it is cleared, along with the detail
		// button and hint.
		long now = SystemClock.elapsedRealtime();
		if (now - lastGameChooseTime >= 10 * 60 * 1000) {
			gameId = null;
			mProActivityDetailView.setVisibility(View.GONE);
			mProGameHintView.setTextColor(this.l().getColor(R.color.fg_dim));
			mProGameHintView.setText("点击选择游戏");
		}
	}

	private void updateProVisibility() {
		// The pro setting is read on each call, so a settings change shows the next time loadUrs
		// runs.
		if (getSettings().isProRechargeEnabled()) {
			mRechargeTypeProContainer.setVisibility(View.VISIBLE);
		} else {
			mRechargeTypeProContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * With no current account manager, this only starts LoadUrsTask. Otherwise it rereads the
	 * saved account when the chosen flag is set in preferences or no account is selected yet. If
	 * the saved name is null, nothing changes and ursLoaded keeps its value.
	 */
	private void loadUrs() {
		updateProVisibility();
		resetGameIfExpired();

		if (AccountManager.current == null) {
			ursLoadTask = new LoadUrsTask(this);
			TaskRunner.execute(ursLoadTask, new Void[0]);
		} else if (wasUrsChosen() || selectedUrs == null) {
			String ursString = getSettings().getRechargeUrs();
			if (ursString != null) {
				// When findAccount returns null, selectedUrs becomes null and the displayed text
				// is left unchanged.
				selectedUrs = AccountManager.current.findAccount(ursString);
				selectedUrsInfo = null;
				if (selectedUrs != null) {
					mUrsView.setText(selectedUrs.displayName);
				}
				ursLoaded = true;
			}
		}
	}

	/**
	 * Before the accounts load, a tap retries loading; afterwards it opens the account picker with
	 * selectedUrs preselected.
	 */
	@OnClick(R.id.urs_container)
	void onUrsContainerClicked() {
		if (!ursLoaded) {
			ursLoadTask = new LoadUrsTask(this);
			TaskRunner.execute(ursLoadTask, new Void[0]);
		} else {
			final SwitchUrsFragment fr = SwitchUrsFragment.newInstance();
			fr.setSelectedUrs(selectedUrs);
			fr.setListener(new UrsSelectListener() {
				@Override
				public void onUrsChosen(AccountInfo urs, RechargeCard ursInfo) {
					selectedUrs = urs;
					selectedUrsInfo = ursInfo;
					mUrsView.setText(urs.displayName);
				}
			});
			// Without a current account manager, the picker keeps its default empty list.
			if (AccountManager.current != null) {
				fr.setUrsList(AccountManager.current.accounts);
			}
			fr.a(k().f(), "switch_urs_dialog");
		}
	}

	@OnClick(R.id.recharge_type_common)
	void onRechargeTypeCommonClicked() {
		setRechargeType(new RechargeType(1));
	}

	@OnClick(R.id.recharge_type_consignment)
	void onRechargeTypeConsignmentClicked() {
		setRechargeType(new RechargeType(2));
	}

	@OnClick(R.id.recharge_type_pro)
	void onRechargeTypeProClicked() {
		setRechargeType(new RechargeType(4));
	}

	/**
	 * All three indicators are cleared before one is checked, so exactly one is checked for codes
	 * 1, 2 and 4, and none for any other code.
	 */
	private void setRechargeType(RechargeType type) {
		rechargeType = type;
		mRatioCommonPoint.setImageResource(R.drawable.ic_ratio_unchecked);
		mRatioConsignmentPoint.setImageResource(R.drawable.ic_ratio_unchecked);
		mRatioProPoint.setImageResource(R.drawable.ic_ratio_unchecked);
		switch (type.type) {
		case 1:
			mRatioCommonPoint.setImageResource(R.drawable.ic_ratio_checked);
			break;
		case 2:
			mRatioConsignmentPoint.setImageResource(R.drawable.ic_ratio_checked);
			break;
		case 4:
			mRatioProPoint.setImageResource(R.drawable.ic_ratio_checked);
			break;
		}
	}

	@OnClick(R.id.recharge_num_50)
	void onRechargeNum50Clicked() {
		updateRechargeNum(50);
	}

	@OnClick(R.id.recharge_num_100)
	void onRechargeNum100Clicked() {
		updateRechargeNum(100);
	}

	@OnClick(R.id.recharge_num_500)
	void onRechargeNum500Clicked() {
		updateRechargeNum(500);
	}

	@OnClick(R.id.recharge_num_1000)
	void onRechargeNum1000Clicked() {
		updateRechargeNum(1000);
	}

	@OnClick(R.id.recharge_num_2000)
	void onRechargeNum2000Clicked() {
		updateRechargeNum(2000);
	}

	@OnClick(R.id.recharge_num_other)
	void onRechargeNumOtherClicked() {
		InputRechargeNumDialog fr = InputRechargeNumDialog.newInstance(
				new RechargeNumListener() {
					@Override
					public void onNumChosen(int num) {
						updateRechargeNum(num);
					}
				}
				);
		fr.a(k().f(), "input_recharge_num");
	}

	/**
	 * Example: 300 from the free-amount dialog sets the text to "300" and leaves all five presets
	 * unselected, while 500 selects only the 500 button.
	 */
	private void updateRechargeNum(int num) {
		mRechargeNum.setText(String.valueOf(num));
		mRechargeNum50.setSelected(false);
		mRechargeNum100.setSelected(false);
		mRechargeNum500.setSelected(false);
		mRechargeNum1000.setSelected(false);
		mRechargeNum2000.setSelected(false);

		switch (num) {
		case 50:
			mRechargeNum50.setSelected(true);
			break;
		case 100:
			mRechargeNum100.setSelected(true);
			break;
		case 500:
			mRechargeNum500.setSelected(true);
			break;
		case 1000:
			mRechargeNum1000.setSelected(true);
			break;
		case 2000:
			mRechargeNum2000.setSelected(true);
			break;
		}
	}

	@OnClick(R.id.choose_game)
	void onChooseGameClicked() {
		new ChooseGameTask(this).execute();
		lastGameChooseTime = SystemClock.elapsedRealtime();
	}

	@OnClick(R.id.confirm)
	void onConfirmRechargeClicked() {
		// Checks run in this order: account, then amount, then game for type 4. The first failure
		// shows its message and stops.
		if (selectedUrs == null) {
			alertHelper.showMessage("请选择充值帐号！", "确定");
			return;
		}
		NumberValidator validator = new NumberValidator();
		String chargeNumStr = mRechargeNum.getText().toString();
		if (!validator.validate(chargeNumStr)) {
			alertHelper.showMessage(validator.getErrorMessage(), "确定");
			return;
		}
		if (rechargeType.type == 4 && gameId == null) {
			alertHelper.showMessage("请选择充值游戏！", "确定");
			return;
		}

		// Extras use keys "0", "1", "2", "4" and, for type 4 only, "5"; changing a key here needs
		// the same change where RechargeWebActivity reads it.
		Intent intent = new Intent(k(), RechargeWebActivity.class);
		intent.putExtra("0", selectedUrs.ursId);
		intent.putExtra("1", rechargeType.type);
		intent.putExtra("2", Integer.valueOf(chargeNumStr));
		intent.putExtra("4", selectedUrsInfo);

		if (rechargeType.type == 4) {
			intent.putExtra("5", gameId);
		}

		// Request code 0 is the case that s() handles when this result comes back.
		a(intent, 0);
	}

	@OnClick(R.id.help_button)
	void onHelpClicked() {
		// The page view is tracked before the help screen starts; the intent carries a title, a
		// remote url and a local asset url.
		Analytics.track(new AnalyticsEvent2("PV_EcardHelpPage"));
		Intent intent = new Intent(k(), HelpActivity.class);
		intent.putExtra("title", "充值常见问题");
		intent.putExtra("url", "https://service.example/static/android_ecard_help.html");
		intent.putExtra("local_url", "file:///android_asset/ecard_help.html");
		a(intent);
	}

	@Override
	public void s() {
		super.s();

		// Game expiry is rechecked each time s() runs, as well as in loadUrs.
		resetGameIfExpired();

		if (pendingResult != null) {
			int requestCode = pendingResult.requestCode;
			int resultCode = pendingResult.resultCode;
			Intent data = pendingResult.data;
			// The result is cleared before handling, so it is acted on only once even if s() runs
			// again.
			pendingResult = null;

			switch (requestCode) {
			case 0: 
				Object viewed = Preferences.get("recharge_viewed_epay");
				// The host activity must be an NtSecActivity, since k() is cast to it. Result code
				// 4097 selects tab 0. Otherwise a message is shown only if the
				// recharge_viewed_epay preference exists and the code is not 4096.
				if (resultCode == 4097) {
					((NtSecActivity) k()).selectTab(0);
				} else if (viewed != null && resultCode != 4096) {
					((NtSecActivity) k()).showMessage("如果您已经支付成功，请耐心等候充值到账");
				}
				break;
			default:
				// Request codes other than 0 are passed to super.onActivityResult here.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private boolean wasUrsChosen() {
		// A missing preference counts as false, and a non-Boolean value would fail the cast.
		Boolean choosed = (Boolean) Preferences.get("recharge_urs_choosed");
		return choosed != null && choosed.booleanValue();
	}

	/**
	 * Shows a progress dialog with the given message and keeps the reference, so dismissProgress
	 * can close it.
	 */
	void showProgress(String message) {
		progressDialog = ProgressDialog.newInstance(R.layout.progress_dialog, R.id.text, message,
				R.style.DialogTheme, true);
		progressDialog.showAllowingStateLoss(m(), "progress_dialog");
		// Cancelling nulls the field, so a later dismissProgress does nothing for a dialog that is
		// already gone.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog = null;
			}
		});
	}

	/**
	 * The null check makes extra calls, or calls after a cancel, do nothing.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.b();
			progressDialog = null;
		}
	}
}
