/*
 * Screen that locks or unlocks an account after SMS verification. newInstance stores the account
 * and an unlock flag in the arguments. The view-building method a reads them back, chooses the
 * action wording, binds the views, shows a cached mobile number or starts FetchMobileTask, and
 * wires two click listeners. The get-code button requests a code from LockManager and then either
 * shows stored SMS info in a dialog or runs LockAccountTask. The lock button first validates the
 * typed SMS code and then runs LockAccountWithSmsTask. showResultDialog reads smsInfo and message,
 * so both must be set before it runs.
 */
package com.netease.mkey.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.SmsInfo;
import com.netease.mkey.ui.base.BaseFragment;
import com.netease.mkey.ui.util.LockCallback;
import com.netease.mkey.ui.util.LockManager;
import com.netease.mkey.widget.SmsCodeValidator;
import com.netease.ps.widget.CountdownTimer;
import com.netease.ps.widget.ThrottledClickListener;

public class LockUrsLockFragment extends BaseFragment{

	@InjectView(R.id.prompt) protected TextView mPromptView;
	@InjectView(R.id.mobile_num) protected TextView mMobileNumView;
	@InjectView(R.id.sms_code) protected EditText mSmsCodeView;
	@InjectView(R.id.get_sms_code_button) protected Button mGetSmsButton;
	@InjectView(R.id.lock_urs_button) protected TextView mLockButton;

	/**
	 * Drives the get-code button's label while a wait is running, and onFinish restores the
	 * default prompt text.
	 */
	CountdownTimer countdown = new CountdownTimer() {
		@Override
		public void onTick() {
			// Adding 999 before the integer division rounds up. 1500 ms gives 2, 1000 ms gives 1
			// and 1 ms gives 1, so the label never reads 0 while time remains.
			long seconds = (getRemaining() + 999) / 1000;
			mGetSmsButton.setText((seconds) + "秒后可获取");
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFinish() {
			mGetSmsButton.setText("获取验证码");
		}
	};

	/**
	 * Both listeners are field initialisers, so they already exist when a attaches them to their
	 * buttons.
	 */
	ThrottledClickListener smsClickListener = new ThrottledClickListener() {
		@Override
		protected void onThrottledClick(View v) {
			sendLockCode();
		}
	};

	// Shows the already fetched SMS info if present, otherwise fetches it first.
	final void sendLockCode() {
		// The code request runs on every tap. Only inside onComplete does smsInfo decide between
		// redisplaying the result and starting LockAccountTask with extra, otp and sid. The
		// challenge and serverAnswered arguments are ignored.
		LockUrsLockFragment.this.requester.requestCode(account.id, account.name, new LockCallback() {
			@Override
			public void onPrepare() {

			}

			@Override
			public void onComplete(String extra, byte[] otp, String challenge, String sid,
								   boolean serverAnswered) {
				// A non-null smsInfo means a result is already held, so the dialog is rebuilt from
				// it and no new task starts.
				if (LockUrsLockFragment.this.smsInfo != null) {
					showResultDialog();
				} else {
					new LockAccountTask(LockUrsLockFragment.this, extra, otp, sid)
							.execute();
				}
			}
		});
	}

	ThrottledClickListener lockClickListener = new ThrottledClickListener() {
		@Override
		protected void onThrottledClick(View v) {
			final String smsCode = mSmsCodeView.getText().toString();
			final SmsCodeValidator validator = new SmsCodeValidator("短信验证码");
			// If validation fails, only the validator's error message is shown and no code request
			// is made.
			if (!validator.isValid(smsCode)) {
				LockUrsLockFragment.this.dialogHelper.showMessage(validator.getErrorMessage(), "返回");
			} else {
				LockUrsLockFragment.this.requester.requestCode(account.id, account.name,
						new LockCallback() {
							@Override
							public void onPrepare() {
							}

							@Override
							public void onComplete(String extra, byte[] otp,
									String challenge, String sid, boolean serverAnswered) {
								// The task receives validator.getSmsCode() rather than the raw
								// text read above, so whatever form the validator yields is what
								// gets sent.
								new LockAccountWithSmsTask(LockUrsLockFragment.this, extra,
										otp, sid, validator.getSmsCode()).execute();
							}
						});
			}
		}
	};

	/**
	 * The account is stored under key "1" and the flag under key "2", and a reads them back with
	 * the same keys, so the two places must stay in step.
	 */
	public static final LockUrsLockFragment newInstance(AccountInfo account, boolean unlock) {
		LockUrsLockFragment f = new LockUrsLockFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("1", account);
		bundle.putBoolean("2", unlock);
		f.g(bundle);
		return f;
	}

	/**
	 * Builds a non-cancelable dialog around message. While smsAppAvailable is true it offers
	 * editing a prefilled SMS plus copying; otherwise it offers copying only. The negative
	 * button's listener is empty, so that button only closes the dialog.
	 */
	final void showResultDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(k(),
				R.style.DialogTheme));
		dialogBuilder.setMessage(message).setCancelable(false);
		if (smsAppAvailable) {
			dialogBuilder.setPositiveButton("编辑短信", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
					smsIntent.setData(Uri.parse("smsto:" + smsInfo.number));
					smsIntent.putExtra("sms_body", smsInfo.body);
					// When no activity can handle the SMS intent, the flag is cleared and the
					// dialog is rebuilt, this time taking the copy-only branch. Because the flag
					// stays false, later dialogs also leave out the edit option.
					if (smsIntent.resolveActivity(k().getPackageManager()) != null) {
						LockUrsLockFragment.this.a(smsIntent);
					} else {
						smsAppAvailable = false;
						showResultDialog();
					}
				}
			}).setNeutralButton("复制信息", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					copyToClipboard(message.toString(), "信息已复制");
				}
			});
		} else {
			dialogBuilder.setPositiveButton("复制信息", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					copyToClipboard(message.toString(), "信息已复制");
				}
			});
		}
		dialogBuilder.setNegativeButton("暂不锁定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Writes the text through the older android.text.ClipboardManager setText API, then confirms
	 * with a message dialog.
	 */
	private void copyToClipboard(String content, String info) {
		ClipboardManager clipboard = (ClipboardManager) k().getSystemService(
				Context.CLIPBOARD_SERVICE);
		clipboard.setText(content);
		dialogHelper.showMessage(info, "确定");
	}

	/**
	 * A null number hides the view. Otherwise the number is shown bold in parentheses, so 123
	 * becomes (123).
	 */
	private void showMobileNum(String num) {
		if (num == null) {
			mMobileNumView.setVisibility(View.GONE);
		} else {
			mMobileNumView.setText(Html.fromHtml("<b>(" + num + ")</b>"));
			mMobileNumView.setVisibility(View.VISIBLE);
		}
	}

	AccountInfo account;
	String actionText;
	boolean unlocking;
	/**
	 * Starts true and is only ever set to false, when the SMS intent cannot be resolved.
	 */
	boolean smsAppAvailable = true;
	SmsInfo smsInfo;
	CharSequence message;

	LockManager requester;
	private View rootView;

	/**
	 * Arguments are read before anything else, because the title, prompt and button text all
	 * depend on actionText.
	 */
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		account = (AccountInfo) j().getSerializable("1");
		// A missing flag defaults to false, which selects the locking wording.
		unlocking = j().getBoolean("2", false);
		if (unlocking)
			actionText = "解锁";
		else
			actionText = "锁定";

		((LockUrsActivity) k()).showTitle(actionText + "帐号");
		rootView = inflater.inflate(R.layout.lock_urs, container, false);
		// Views are bound before the prompt text is set, because mPromptView is null until inject
		// runs.
		ButterKnife.inject(this, rootView);
		mPromptView.setText(actionText + " " + account.name + " 须验证");


		// The number is looked up in SafetyFragment.stringCache by account id. On a miss
		// FetchMobileTask runs; on a hit the cached number is shown directly.
		String mobileNum = SafetyFragment.stringCache.get(account.id);
		if (mobileNum == null)
			new FetchMobileTask(this).execute();
		else
			showMobileNum(mobileNum);

		// requester is created before the listeners are attached, because both listeners call
		// requester.requestCode.
		requester = new LockManager(k());
		mGetSmsButton.setOnClickListener(smsClickListener);

		mLockButton.setOnClickListener(lockClickListener);
		mLockButton.setText(actionText);

		return rootView;
	}
}
