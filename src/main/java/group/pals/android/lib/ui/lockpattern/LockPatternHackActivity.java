/*
 * Shows a pattern-lock screen whose behaviour depends on the launching intent's action: creating a
 * new pattern in two draws, comparing a drawn pattern with a stored or supplied one, or replaying
 * a captcha pattern for the user to redraw. Finished drawings reach patternListener, which sends
 * them to handleCreatePattern or handleComparePattern. Outcomes end in finishWithPattern or
 * finishWithResult, which set the result, notify an optional ResultReceiver and PendingIntent,
 * then finish. The launching intent is shared state: the first draw of a new pattern and any
 * generated captcha are written back into it under EXTRA_PATTERN. Failed comparisons are logged in
 * ekeyDb and can freeze input behind an overlay with a countdown, and a forgot-pattern dialog can
 * wipe ekeyDb after a delay.
 */
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.mkey.R;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.activity.BaseFragmentActivity;
import com.netease.mkey.core.EkeyDb;

import app.image2.CountdownTimer;
import app.image2.ViewUtils;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lock pattern screen that creates, compares or verifies a pattern, with a
 * lockout after failed attempts.
 */
public class LockPatternHackActivity extends BaseFragmentActivity {
	/** Fully qualified name of this class. */
	private static final String CLASS_NAME = LockPatternHackActivity.class
			.getName();

	/** Creates a new pattern. */
	public static final String ACTION_CREATE_PATTERN = CLASS_NAME
			+ ".create_pattern";

	/** Checks a pattern. */
	public static final String ACTION_COMPARE_PATTERN = CLASS_NAME
			+ ".compare_pattern";

	/**
	 * Verifies pattern captcha. <b>There is no security concern in this
	 * mode.</b>
	 */
	public static final String ACTION_VERIFY_CAPTCHA = CLASS_NAME
			+ ".verify_captcha";

	/**
	 * Current retry count.
	 * 
	 * This is output of the following actions:
	 * <ul>
	 * <li><b>Comparing pattern</b>: Number of retries for pattern to be
	 * correct.</li>
	 * </ul>
	 */
	public static final String EXTRA_RETRY_COUNT = CLASS_NAME + ".retry_count";

	/**
	 * Resource ID of the theme to apply.
	 */
	public static final String EXTRA_THEME = CLASS_NAME + ".theme";

	/**
	 * Input and output of the following actions:
	 * <ul>
	 * <li><b>Creating pattern</b>: The recorded pattern, use the same pattern
	 * input to switch to comparing action.</li>
	 * <li><b>Comparing pattern</b>: The reference pattern used to compare with
	 * user's input.</li>
	 * <li><b>Verifying captcha</b>: The captcha pattern.</li>
	 * </ul>
	 * 
	 * @see ArrayList
	 * @see LockPatternView.Cell
	 */
	public static final String EXTRA_PATTERN = CLASS_NAME + ".pattern";

	/**
	 * An object of {@link ResultReceiver} to get notified when the task is
	 * completed (result is same as {@link #startActivityForResult(Intent, int)}
	 * ) (optional).
	 * 
	 * @see ResultReceiver
	 * @see #EXTRA_PENDING_INTENT_OK
	 * @see #EXTRA_PENDING_INTENT_CANCELLED
	 */
	public static final String EXTRA_RESULT_RECEIVER = CLASS_NAME
			+ ".result_receiver";

	/**
	 * The {@link PendingIntent} to be invoked after user confirms this activity
	 * (optional).
	 */
	public static final String EXTRA_PENDING_INTENT_OK = CLASS_NAME
			+ ".pending_intent_ok";

	/**
	 * The {@link PendingIntent} to be invoked after user cancels this activity
	 * (optional).
	 */
	public static final String EXTRA_PENDING_INTENT_CANCELLED = CLASS_NAME
			+ ".pending_intent_cancelled";

	/**
	 * Used with action {@link #ACTION_COMPARE_PATTERN}: The {@link Intent} will
	 * be invoked when the user can't draw the correct pattern and touched the
	 * "Forgot pattern" button.
	 * 
	 * <p>
	 * The parameter is an <b>Intent</b> built via: (<b>eg.</b>),
	 * 
	 * <pre>
	 * {@literal
	 * Intent intent = new Intent("com.your.package.action");
	 * intent.putExtra("param1", ...);
	 *                .
	 *                .
	 *                .
	 * }
	 * </pre>
	 * 
	 * <p>
	 * If this parameter is missing, "Forgot pattern" button will NOT be visible
	 * to users.
	 */
	public static final String EXTRA_INTENT_FORGOT_PATTERN = CLASS_NAME
			+ ".intent_activity_forgot_pattern";

	/**
	 * Whether the forgot-password entry is shown while comparing (default
	 * true).
	 */
	public static final String EXTRA_MKEY_FORGOT_PATTERN = CLASS_NAME
			+ ".mkey_forgot_pattern";

	/**
	 * Bundle passed back unchanged in the successful result.
	 */
	public static final String EXTRA_MKEY_BUNDLE_KEEPS = CLASS_NAME
			+ ".mkey_bundle_keeps";

	/**
	 * Boolean extra, default false; when true, onCreate calls initActivity with false, false
	 * instead of true, true.
	 */
	public static final String EXTRA_MKEY_LAUNCH_VERIFICATION = CLASS_NAME
			+ ".mkey_launch_verification";

	/**
	 * Retry count of the activity.
	 */
	private int retryCount = 0;

	/**
	 * Result intent returned to the caller.
	 */
	private Intent resultIntent;

	/**
	 * Info text.
	 */
	private TextView infoText;

	/**
	 * Pattern lock view.
	 */
	private LockPatternView patternView;

	/** Custom pattern encoder. */
	private group.pals.android.lib.ui.lockpattern.i.a patternEncoder;

	/**
	 * Footer (button) view.
	 */
	private View footerView;

	/**
	 * Cancel button.
	 */
	private Button cancelButton;

	/**
	 * Confirm button.
	 */
	private Button confirmButton;

	/**
	 * Current mode.
	 */
	private Mode mode;

	/**
	 * Minimum length of a valid pattern.
	 */
	private int minPatternSize;

	/**
	 * Whether the created pattern is saved or not.
	 */
	private boolean persistPattern;

	/**
	 * Handles a pattern drawn while creating a new one.
	 */
	private void handleCreatePattern(List<LockPatternView.Cell> pattern) {
		// A pattern that is too short is rejected without counting as a failure; e.g. with
		// minPatternSize 4, a 3-cell draw is shown as Wrong, the plural message is filled with 4,
		// and the view resets after 3 seconds.
		if (pattern.size() < minPatternSize) {
			patternView.setDisplayMode(LockPatternView.b.Wrong);
			setInfoPlural(R.plurals.alp_pmsg_connect_x_dots, minPatternSize,
					minPatternSize);
			patternView.postDelayed(resetPatternRunnable, 3000L);
		} else if (getIntent().hasExtra(EXTRA_PATTERN)) {
			// The presence of EXTRA_PATTERN marks the second draw; the new draw is matched against
			// the stored first draw, by decoding with the encoder's a and comparing cells, or by
			// comparing char arrays from widget.a.b when there is no encoder.
			if (patternEncoder != null ? pattern.equals(patternEncoder.a(this,
					getIntent().getCharArrayExtra(EXTRA_PATTERN)))
					: Arrays.equals(getIntent().getCharArrayExtra(EXTRA_PATTERN),
							group.pals.android.lib.ui.lockpattern.widget.a.b(pattern).toCharArray())) {
				// Both draws agree, so the overlay freezes the view and keeps the pattern on
				// screen until the user confirms or resets.
				lockInput();
				setInfoMessage(R.string.alp_msg_your_new_unlock_pattern);
				confirmButton.setEnabled(true);
			} else {
				setInfoMessage(R.string.alp_msg_redraw_pattern_inconsistent);
				confirmButton.setEnabled(false);
				patternView.setDisplayMode(LockPatternView.b.Wrong);
				// The stored first draw stays in the intent, so after this reset the user can try
				// the confirmation draw again.
				patternView.postDelayed(resetPatternRunnable, 3000L);
			}
		} else {
			// The first draw is written into the launching intent itself, so the confirm step and
			// the later comparison both read it from there.
			getIntent().putExtra(
					EXTRA_PATTERN,
					patternEncoder != null ? patternEncoder.b(this, pattern)
							: group.pals.android.lib.ui.lockpattern.widget.a.b(pattern).toCharArray());
			lockInput();
			setInfoMessage(R.string.alp_msg_pattern_recorded);
			confirmButton.setEnabled(true);
		}
	}

	/**
	 * Compares the drawn pattern with the reference one. Finishes the activity
	 * with {@link Activity#RESULT_OK} on a match, records a failure otherwise.
	 */
	private void handleComparePattern(List<LockPatternView.Cell> pattern) {
		// A null pattern returns early and is not counted as a failed attempt.
		if (pattern == null)
			return;

		boolean patternMatch = false;

		// Compares pattern
		if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
			// The intent's reference pattern takes priority, and h.c.d(this) is only the fallback;
			// if both are null, patternMatch stays false and the draw is recorded as a failure.
			char[] regPattern = getIntent().getCharArrayExtra(EXTRA_PATTERN);
			if (regPattern == null)
				regPattern = group.pals.android.lib.ui.lockpattern.h.c.d(this);

			if (regPattern != null) {
				patternMatch = patternEncoder != null ? pattern
						.equals(patternEncoder.a(this, regPattern)) : Arrays
						.equals(regPattern, group.pals.android.lib.ui.lockpattern.widget.a.b(pattern)
								.toCharArray());
			}
			// Verifies captcha
		} else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
			// The captcha check uses List.equals against the list stored in the intent, so it
			// needs the same cells in the same order.
			patternMatch = pattern.equals(getIntent()
					.getParcelableArrayListExtra(EXTRA_PATTERN));
		}

		if (patternMatch) {
			// Stored failure times are cleared before finishing, so a later lockout check starts
			// from zero.
			this.clearFailures();
			finishWithPattern(null);
		} else {
			// Pre-increment, so the first failure writes 1, the second 2, and so on; recordFailure
			// then logs the attempt and may start a lockout.
			resultIntent.putExtra(EXTRA_RETRY_COUNT, ++retryCount);
			recordFailure();
		}
	}

	/**
	 * Finishes the activity with specified result code. This method is intended
	 * for canceling or forgot pattern functions (i.e. result code is
	 * {@link Activity#RESULT_CANCELED} or 3 respectively.)
	 */
	private void finishWithResult(int resultCode) {
		// Only the compare action reports a retry count when cancelling or taking the
		// forgot-pattern path.
		if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction()))
			resultIntent.putExtra(EXTRA_RETRY_COUNT, retryCount);

		// The result is set before finish() so the caller of startActivityForResult receives it.
		setResult(resultCode, resultIntent);

		// Handles results from other following processes
		// Trigger result receiver
		ResultReceiver receiver = getIntent().getParcelableExtra(
				EXTRA_RESULT_RECEIVER);
		if (receiver != null) {
			// The receiver gets a null bundle unless the action is compare.
			Bundle data = null;
			if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
				data = new Bundle();
				data.putInt(EXTRA_RETRY_COUNT, retryCount);
			}
			receiver.send(resultCode, data);
		}

		// pending intent
		PendingIntent pendingIntent = getIntent().getParcelableExtra(
				EXTRA_PENDING_INTENT_CANCELLED);
		// Only the cancelled PendingIntent is looked up here, and it is sent with whatever result
		// code was passed in, including 3.
		if (pendingIntent != null) {
			final int pendingCode = resultCode;
			final Intent pendingData = resultIntent;

			try {
				// Any exception from send is ignored so that finish() is still reached.
				pendingIntent.send(this, pendingCode, pendingData);
			} catch (Throwable t) {
			}
		}

		// Finish
		finish();
	}

	/**
	 * Finishes the activity with pattern. This method is intended for
	 * successful functions (i.e. result code is {@link Activity#RESULT_OK}).
	 */
	private void finishWithPattern(char[] pattern) {
		// Create returns the encoded pattern; other actions return the count including the
		// successful attempt, e.g. two failures then a match gives 3.
		if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
			resultIntent.putExtra(EXTRA_PATTERN, pattern);
		} else {
			resultIntent.putExtra(EXTRA_RETRY_COUNT, retryCount + 1);
		}

		// The caller's bundle is echoed back only on success.
		Bundle bundleKeep = getIntent().getBundleExtra(EXTRA_MKEY_BUNDLE_KEEPS);
		if (bundleKeep != null) {
			resultIntent.putExtra(EXTRA_MKEY_BUNDLE_KEEPS, bundleKeep);
		}

		setResult(Activity.RESULT_OK, resultIntent);

		// Handles results from other following processes
		// Trigger result receiver
		ResultReceiver receiver = getIntent().getParcelableExtra(
				EXTRA_RESULT_RECEIVER);
		// The receiver receives the same pattern or count that was put into resultIntent.
		if (receiver != null) {
			final Bundle data = new Bundle();
			if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
				data.putCharArray(EXTRA_PATTERN, pattern);
			} else {
				data.putInt(EXTRA_RETRY_COUNT, retryCount + 1);
			}
			receiver.send(Activity.RESULT_OK, data);
		}

		// pending intent
		PendingIntent pendingIntent = getIntent().getParcelableExtra(
				EXTRA_PENDING_INTENT_OK);
		if (pendingIntent != null) {
			try {
				// Any exception from send is ignored so that the activity still finishes.
				pendingIntent.send(this, Activity.RESULT_OK, resultIntent);
			} catch (Throwable t) {
			}
		}

		// Finishes
		finish();
	}

	/**
	 * Receives LockPatternView callbacks and branches on the intent action. a() is also called
	 * directly by resetPatternRunnable, the confirm handler and the retry button to restore the
	 * prompt and state for a fresh draw.
	 */
	private final LockPatternView.c patternListener = new LockPatternView.c() {
		@Override
		public void a() {
			//Cancel tip text clear task.
			patternView.removeCallbacks(resetPatternRunnable);

			// onPatternStart hides the freezer overlay, which is how a frozen, recorded pattern is
			// released by a reset or retry.
			onPatternStart();

			if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
				patternView.setDisplayMode(LockPatternView.b.Correct);
				confirmButton.setEnabled(false);

				// While in CONTINUE, starting over drops the earlier first draw so the next
				// completion is recorded fresh; in DONE it is kept as the reference for the
				// confirmation draw.
				if (mode == Mode.CONTINUE) {
					getIntent().removeExtra(EXTRA_PATTERN);
					setInfoMessage(R.string.alp_msg_draw_an_unlock_pattern);
				} else {
					setInfoMessage(R.string.alp_msg_redraw_pattern_to_confirm);
				}
			} else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
				patternView.setDisplayMode(LockPatternView.b.Correct);
				setInfoMessage(R.string.alp_msg_draw_pattern_to_unlock);
			} else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
				setInfoMessage(R.string.alp_msg_redraw_pattern_to_confirm);

				ArrayList<LockPatternView.Cell> pattern = getIntent().getParcelableArrayListExtra(
						EXTRA_PATTERN);
				// At each a() the captcha stored in the intent is replayed in Animate mode for the
				// user to copy.
				patternView.w(LockPatternView.b.Animate,
						pattern);
			}
		}

		// Intermediate changes to the pattern are ignored here.
		@Override
		public void b(List<LockPatternView.Cell> pattern) {
		}

		// Restores the prompt when a draw is abandoned; in CONTINUE it also removes any recorded
		// first draw.
		@Override
		public void c() {
			//Cancel tip text clear task.
			patternView.removeCallbacks(resetPatternRunnable);

			patternView.setDisplayMode(LockPatternView.b.Correct);
			onPatternCancelled();

			if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
				setInfoMessage(R.string.alp_msg_release_finger_when_done);
				confirmButton.setEnabled(false);

				if (mode == Mode.CONTINUE) {
					getIntent().removeExtra(EXTRA_PATTERN);
				}
			} else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
				setInfoMessage(R.string.alp_msg_draw_pattern_to_unlock);
			} else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
				setInfoMessage(R.string.alp_msg_redraw_pattern_to_confirm);
			}
		}

		// Dispatches a completed pattern to the handler for the current action.
		@Override
		public void d(List<LockPatternView.Cell> pattern) {
			if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
				handleCreatePattern(pattern);
			} else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
				handleComparePattern(pattern);
			} else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
				// Ignores input while the captcha is being animated.
				if (!LockPatternView.b.Animate.equals(patternView
						.getDisplayMode()))
					handleComparePattern(pattern);
			}
		}
	};

	/**
	 * Step of creating pattern.
	 */
	private enum Mode {
		/**
		 * refreshViews sets CONTINUE when mode is null, and the first confirm click moves it to
		 * DONE; CONTINUE means the first draw is being recorded, and DONE means the confirmation
		 * draw is awaited.
		 */
		CONTINUE, FORGOT_PATTERN, DONE
	}

	/**
	 * Runnable to reset the pattern after a delay.
	 */
	private final Runnable resetPatternRunnable = new Runnable() {
		// Posted with a 3-second delay after wrong or inconsistent input; a() removes it before a
		// new draw so it cannot wipe a pattern in progress, and calling a() here restores the
		// prompt to match the cleared view.
		@Override
		public void run() {
			patternView.c();
			patternListener.a();
		}
	};

	/** Confirm button's click listener. */
	private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first click in CONTINUE switches to DONE and asks for a redraw; the second click
			// reads the stored pattern from the intent, persists it with h.c.f only if
			// persistPattern is set, and returns it.
			if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
				if (mode == Mode.CONTINUE) {
					mode = Mode.DONE;

					patternView.c();
					patternListener.a();

					setInfoMessage(R.string.alp_msg_redraw_pattern_to_confirm);
					confirmButton.setText(R.string.alp_cmd_confirm);
					confirmButton.setEnabled(false);

					updateFooterButtons();
				} else {
					char[] encoded = getIntent().getCharArrayExtra(
							EXTRA_PATTERN);

					if (persistPattern)
						group.pals.android.lib.ui.lockpattern.h.c.f(
								LockPatternHackActivity.this, encoded);
					finishWithPattern(encoded);
				}
			} else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
				// In compare mode this button is the forgot-pattern button and is wired only when
				// EXTRA_INTENT_FORGOT_PATTERN exists; it launches that intent and finishes with
				// result code 3.
				startActivity((Intent) getIntent().getParcelableExtra(
						EXTRA_INTENT_FORGOT_PATTERN));
				finishWithResult(3);
			}
		}
	};

	/**
	 * In case the pattern is already reset, {@link #updateFooterButtons()} will
	 * reset the cancel button, it's okay to call this method multiple times.
	 */
	private void updateFooterButtons() {
		// The cancel button becomes Retry only in CONTINUE with cells on the view; otherwise it
		// cancels with RESULT_CANCELED, and it is replaced on each call, so calling again with a
		// different state swaps its role.
		final List<LockPatternView.Cell> pattern = patternView.getPattern();

		if (mode == Mode.CONTINUE && pattern.size() != 0) {
			cancelButton.setText(R.string.alp_cmd_retry);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry clears the view, restores the prompt, and also schedules a further
					// reset after 3 seconds.
					patternView.c();
					patternListener.a();
					patternView.postDelayed(resetPatternRunnable, 3000L);
				}
			});
		} else {
			cancelButton.setText(R.string.alp_cmd_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithResult(Activity.RESULT_CANCELED);
				}
			});
		}
	}

	/**
	 * Sets text by its message ID and changes text style accordingly if
	 * necessary.
	 * 
	 * @param msgId
	 *            Message ID.
	 */
	private void setInfoMessage(int msgId) {
		// The colour is picked by message ID: these three IDs use the error colour and every other
		// ID uses the normal colour.
		switch (msgId) {
		case R.string.alp_msg_connect_4dots:
		case R.string.alp_msg_redraw_pattern_inconsistent:
		case R.string.alp_msg_try_again:
			infoText.setTextColor(
					getResources().getColor(R.color.alp__launch_pattern_msg_error));
			break;

		default:
			infoText.setTextColor(
					getResources().getColor(R.color.alp__launch_pattern_msg_normal));
			break;
		}

		infoText.setText(msgId);
	}

	/**
	 * Sets message by plurals.
	 * 
	 * @param id
	 *            Plurals ID.
	 * @param quantity
	 *            Quantity.
	 * @param formatArgs
	 *            Format arguments of the message.
	 */
	private void setInfoPlural(int id, int quantity, Object... formatArgs) {
		// Only the connect-x-dots plural counts as an error; e.g. quantity 4 selects the plural
		// form and the args fill the placeholder with 4.
		switch (id) {
		case R.plurals.alp_pmsg_connect_x_dots:
			infoText.setTextColor(
					getResources().getColor(R.color.alp__launch_pattern_msg_error));
			break;

		default:
			infoText.setTextColor(
					getResources().getColor(R.color.alp__launch_pattern_msg_normal));
			break;
		}

		infoText.setText(getResources().getQuantityString(id, quantity,
				formatArgs));
	}

	/**
	 * Sets message by text.
	 * 
	 * @param text
	 *            Message.
	 * @param isError
	 *            <code>true</code> if this message is an error message.
	 */
	private void setInfoText(CharSequence text, boolean isError) {
		if (isError)
			infoText.setTextColor(
					getResources().getColor(R.color.alp__launch_pattern_msg_error));
		else
			infoText.setTextColor(
					getResources().getColor(R.color.alp__launch_pattern_msg_normal));

		infoText.setText(text);
	}

	/**
	 * Refreshes view visibility and states.
	 */
	private void refreshViews() {
		// Keeps some view properties
		CharSequence infoText = this.infoText != null ? this.infoText.getText()
				: null;
		Boolean confirmButtonEnabled = this.confirmButton != null ? this.confirmButton
				.isEnabled() : null;
		final LockPatternView.b patternViewDisplayMode = this.patternView != null ? this.patternView
				.getDisplayMode() : null;
		final List<LockPatternView.Cell> pattern = this.patternView != null ? this.patternView
				.getPattern() : null;

		// Sets base content view
		setContentView(R.layout.activity_launch_pattern);
		group.pals.android.lib.ui.lockpattern.i.d.a(getWindow());

		// Initializes views
		this.infoText = (TextView) findViewById(R.id.alp_textview_info);
		this.patternView = (LockPatternView) findViewById(R.id.alp_view_lock_pattern);
		this.footerView = findViewById(R.id.alp_viewgroup_footer);
		this.cancelButton = (Button) findViewById(R.id.alp_button_cancel);
		this.confirmButton = (Button) findViewById(R.id.alp_button_confirm);

		// Sets values for views
		if (getResources().getBoolean(R.bool.alp_is_large_screen)) {
			final int px = getResources().getDimensionPixelSize(
					R.dimen.alp_lockpatternview_size);
			final ViewGroup.LayoutParams params = patternView.getLayoutParams();
			params.width = px;
			params.height = px;
			this.patternView.setLayoutParams(params);
		}
		boolean hapticEnabled;
		// The haptic setting is read with default 0, and any error while reading it turns feedback
		// off.
		try {
			hapticEnabled = Settings.System.getInt(getContentResolver(),
					Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
		} catch (Throwable t) {
			hapticEnabled = false;
		}
		patternView.setTactileFeedbackEnabled(hapticEnabled);
		// Stealth is never used for the captcha, because the user must see the pattern being
		// replayed.
		patternView
				.setInStealthMode(group.pals.android.lib.ui.lockpattern.h.a.e(this)
						&& !ACTION_VERIFY_CAPTCHA.equals(getIntent()
								.getAction()));
		patternView.setOnPatternListener(patternListener);
		// The drawn pattern is restored except for the captcha, which is re-animated from the
		// intent below.
		if (pattern != null && patternViewDisplayMode != null
				&& ((!ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())))) {
			patternView.w(patternViewDisplayMode, pattern);
		}

		// Sets up UI variables
		if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
			updateFooterButtons();
			confirmButton.setOnClickListener(confirmClickListener);
			cancelButton.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);

			// infoText here is the local snapshot, which shadows the field; it is null only on the
			// first build, which then shows the initial prompt.
			if (infoText != null) {
				setInfoText(infoText, false);
			} else {
				setInfoMessage(R.string.alp_msg_draw_an_unlock_pattern);
			}

			// mode is null only on the first build; the field keeps its value across rebuilds, so
			// the button label follows the current step.
			if (mode == null)
				mode = Mode.CONTINUE;
			switch (mode) {
			case CONTINUE:
				confirmButton.setText(R.string.alp_cmd_continue);
				break;
			case DONE:
				confirmButton.setText(R.string.alp_cmd_confirm);
				break;
			}

			// The previous enabled state is restored only when there was an earlier button to copy
			// it from.
			if (confirmButtonEnabled != null)
				confirmButton.setEnabled(confirmButtonEnabled);
		} else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
			// An empty snapshot, as on first launch, falls back to the default compare prompt.
			if (TextUtils.isEmpty(infoText)) {
				setInfoMessage(R.string.alp_msg_draw_pattern_to_unlock);
			} else {
				setInfoText(infoText, false);
			}
			if (getIntent().hasExtra(EXTRA_INTENT_FORGOT_PATTERN)) {
				confirmButton.setOnClickListener(confirmClickListener);
				confirmButton.setText(R.string.alp_cmd_forgot_pattern);
				confirmButton.setEnabled(true);

				// Show the footer for "Forgot pattern" button.
				footerView.setVisibility(View.VISIBLE);
			}
		} else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
			setInfoMessage(R.string.alp_msg_redraw_pattern_to_confirm);

			final ArrayList<LockPatternView.Cell> pattern1;
			// A missing captcha is generated with widget.a.a(h.a.c(this)) and stored back into the
			// intent, so later replays and the comparison all use the same cells.
			if (getIntent().hasExtra(EXTRA_PATTERN)) {
				pattern1 = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
			} else {
				pattern1 = group.pals.android.lib.ui.lockpattern.widget.a.a(
						group.pals.android.lib.ui.lockpattern.h.a.c(this));
				getIntent().putParcelableArrayListExtra(EXTRA_PATTERN,
						pattern1);
			}

			patternView.w(LockPatternView.b.Animate, pattern1);
		}
	}

	/**
	 * Shows the forgot-pattern dialog.
	 */
	private View.OnClickListener forgetClickListener = new ViewUtils.DebouncedViewListener() {
		@Override
		protected void onDebouncedClick(View v) {
			forgetDialog = ForgetPatternDialog.newInstance(5 * 1000, true);
			forgetDialog.show(getSupportFragmentManager(), "forget_pattern");
		}
	};
	private ForgetPatternDialog forgetDialog = null;

	/**
	 * Sizes the logo and, for compare only, shows the forgot-password link unless
	 * EXTRA_MKEY_FORGOT_PATTERN is false.
	 */
	private void setupHeader() {
		final Intent intent = getIntent();
		String action = intent.getAction();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		ImageView logo = (ImageView) findViewById(R.id.logo);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, displaymetrics.widthPixels * 170 / 640);
		logo.setLayoutParams(lp);
		if (ACTION_COMPARE_PATTERN.equals(action)) {
			if (!intent.getBooleanExtra(EXTRA_MKEY_FORGOT_PATTERN, true)) {
				return;
			}
			View forgetPasswordView = (View) findViewById(R.id.forget_password);
			forgetPasswordView.setVisibility(View.VISIBLE);
			forgetPasswordView.setOnClickListener(forgetClickListener);
		}
	}

	/**
	 * Returns true and shows the normal prompt when ekeyDb reports no wait; otherwise it freezes
	 * input, counts down waitTime in 1-second ticks, and returns false.
	 */
	private boolean checkLockout() {
		final EkeyDb.LaunchPatternState s = ekeyDb.getLaunchPatternState();
		patternView.setDisplayMode(LockPatternView.b.Wrong);

		if (s.waitTime == 0) {
			setInfoMessage(R.string.alp_msg_draw_pattern_to_unlock);
			hideFreezer();
			return true;
		} else {
			showFreezer();

			countdown = new CountdownTimer() {
				@Override
				public void onFinish() {
					setInfoMessage(R.string.alp_msg_draw_pattern_to_unlock);
					hideFreezer();
				}

				@Override
				public void onTick() {
					// Adding 500 rounds to the nearest second. For example, 125400 ms gives 125 s,
					// shown as 2 minutes 5 seconds; exactly 120 s is shown as whole minutes; 60 s
					// or less is shown in seconds alone, because the test is sec > 60.
					long sec = (getRemaining()+500) / 1000;
					long m = sec / 60;
					long s = sec % 60;

					String timeText;
					if (sec > 60) {
						if (s != 0) {
							timeText = m + "分" + s + "秒";
						} else {
							timeText = m + "分钟";
						}						
					} else {
						timeText = sec + "秒";
					}

					setInfoText(getResources().getString(R.string.alp_msg_retry_later, timeText), true);
				}

				@Override
				public void onStop() {
				}
			};
			// The timer is kept in a field so onPause can stop it, and onPostResume starts a fresh
			// one.
			countdown.start(s.waitTime, 1000);
			return false;
		}
	}

	private CountdownTimer countdown;

	/**
	 * The overlay consumes every touch, so the pattern view under it gets none; it is used both
	 * for lockouts and to hold a recorded pattern on screen.
	 */
	private void showFreezer() {
		findViewById(R.id.lock_pattern_freezer).setVisibility(View.VISIBLE);
		findViewById(R.id.lock_pattern_freezer).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swallows all touches while frozen
				return true;
			}

		});
	}

	/**
	 * Logs the failure with the elapsedRealtime clock, then asks ekeyDb whether a wait now
	 * applies.
	 */
	private void recordFailure() {
		ekeyDb.addLaunchTime(SystemClock.elapsedRealtime());
		patternView.setDisplayMode(LockPatternView.b.Wrong);
		EkeyDb.LaunchPatternState s = ekeyDb.getLaunchPatternState();

		// With no wait, the message shows s.launches as the remaining attempts and resets the view
		// after 3 seconds; with a wait, the view is cleared at once and the lockout countdown
		// starts.
		if (s.waitTime == 0) {
			setInfoText(getResources().getString(R.string.alp_msg_try_remaining, s.launches), true);
			patternView.postDelayed(resetPatternRunnable, 3000L);
		} else {
			// Clears pattern view right now
			resetPatternRunnable.run();

			checkLockout();
		}
	}

	private void clearFailures() {
		ekeyDb.clearLaunchTimes();
	}

	/**
	 * Runs at each a() call, releasing any freeze and updating the cancel or retry button for the
	 * new draw.
	 */
	private void onPatternStart() {
		hideFreezer();
		updateFooterButtons();
	}

	private void lockInput() {
		showFreezer();
	}

	/**
	 * Only create mode in CONTINUE needs the footer changed when a draw is abandoned.
	 */
	private void onPatternCancelled() {
		if (ACTION_CREATE_PATTERN.equals(getIntent().getAction()))
			if (mode == Mode.CONTINUE) updateFooterButtons();
	}

	private void hideFreezer() {
		findViewById(R.id.lock_pattern_freezer).setVisibility(View.GONE);
	}

	/**
	 * When this callback is delivered, the activity is not recreated, so the views are rebuilt in
	 * place and keep their state.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshViews();
	}

	/**
	 * The theme must be set before the parent initialisation inflates anything. An encoder class
	 * named by h.c.c is loaded by reflection, and any failure becomes an i.b exception. The result
	 * defaults to cancelled, so leaving any other way reports RESULT_CANCELED, and resultIntent
	 * must exist before the handlers write retry counts into it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Initializes activity theme
		if (getIntent().hasExtra(EXTRA_THEME))
			setTheme(getIntent().getIntExtra(EXTRA_THEME,
					R.style.Alp_Theme_Dark));

		// Initializes parent class
		if (getIntent().getBooleanExtra(EXTRA_MKEY_LAUNCH_VERIFICATION, false)) {
			super.initActivity(savedInstanceState, false, false);
		} else {
			super.initActivity(savedInstanceState, true, true);
		}

		// Initializes internal variables
		this.minPatternSize = group.pals.android.lib.ui.lockpattern.h.a.d(this);
		this.persistPattern = group.pals.android.lib.ui.lockpattern.h.c.e(this);

		char[] encoder = group.pals.android.lib.ui.lockpattern.h.c.c(this);
		if (encoder != null) {
			try {
				// initialize is false, so static initialisers wait until first use; newInstance
				// needs an accessible no-argument constructor.
				patternEncoder = (group.pals.android.lib.ui.lockpattern.i.a) Class.forName(new String(encoder),
						false, getClassLoader()).newInstance();
			} catch (Throwable t) {
				throw new group.pals.android.lib.ui.lockpattern.i.b();
			}
		}

		// Result defaults to cancelled
		setResult(Activity.RESULT_CANCELED, resultIntent = new Intent());

		// Initializes views
		refreshViews();
		// This runs after refreshViews because it looks up views in the layout inflated there.
		setupHeader();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * In compare mode, Back goes through finishWithResult so the receiver and the cancelled
	 * PendingIntent are also notified; other actions keep the default Back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back button while comparing pattern is treat as cancelling
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
			finishWithResult(RESULT_CANCELED);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the lockout countdown and dismisses the dialog while paused, allowing state loss
	 * because state may already be saved.
	 */
	@Override
	protected void onPause() {
		if (countdown != null)
			countdown.stop();
		if (forgetDialog != null) {
			forgetDialog.dismissAllowingStateLoss();
			forgetDialog = null;
		}
		super.onPause();
	}

	/**
	 * On resume in compare mode the lockout is checked again, so a countdown stopped in onPause
	 * restarts from the remaining wait that ekeyDb reports.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (getIntent().getAction().equals(ACTION_COMPARE_PATTERN)) {
			checkLockout();
		}
	}

	/**
	 * The delay and the cancel flag travel in the fragment arguments, so they survive when the
	 * fragment manager recreates the dialog.
	 */
	public static class ForgetPatternDialog extends DialogFragment {
		public static ForgetPatternDialog newInstance(long delayMillis, boolean canCancel) {
			ForgetPatternDialog instance = new ForgetPatternDialog();
			Bundle args = new Bundle();
			args.putLong("delay", delayMillis);
			args.putBoolean("cancelable", canCancel);
			instance.setArguments(args);
			return instance;
		}

		private long delayMillis;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle args = getArguments();
			// newInstance always supplies "delay"; 5 is used only if it is missing.
			delayMillis = args.getLong("delay", 5);
			setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
			if (args.getBoolean("cancelable", true)) {
				setCancelable(true);
			} else {
				setCancelable(false);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.dialog_forget_launch_pattern_prompt, container, false);
			v.findViewById(R.id.cancel).setOnClickListener(new ViewUtils.DebouncedViewListener() {
				@Override
				protected void onDebouncedClick(View v) {
					ForgetPatternDialog.this.dismissAllowingStateLoss();
				}
			});
			// OK stays disabled until the countdown ends, and each tick shows the rounded seconds
			// left; e.g. 4600 ms remaining shows 5.
			final Button okButton = (Button) v.findViewById(R.id.ok);
			okButton.setEnabled(false);

			new CountdownTimer() {
				@Override
				public void onFinish() {
					okButton.setEnabled(true);
					okButton.setText("确定");
					// Once enabled, OK erases everything in the host's ekeyDb and starts
					// StarterActivity with FLAG_ACTIVITY_CLEAR_TOP; this expects the host activity
					// to be a LockPatternHackActivity.
					okButton.setOnClickListener(new ViewUtils.DebouncedViewListener() {
						@Override
						protected void onDebouncedClick(View v) {
							LockPatternHackActivity activity = (LockPatternHackActivity) ForgetPatternDialog.this.getActivity();
							activity.ekeyDb.clearAll();
							Intent intent = new Intent(activity, StarterActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							ForgetPatternDialog.this.startActivity(intent);
						}
					});
				}

				@Override
				public void onTick() {
					long sec = (getRemaining() + 500) / 1000;
					okButton.setText("确定(" + sec + ")");
				}

				// If the timer is stopped before it finishes, OK stays disabled.
				@Override
				public void onStop() {
					okButton.setEnabled(false);
				}
			}.start(delayMillis, 1000);
			return v;
		}

		/**
		 * Clears the host's reference so onPause does not try to dismiss a dialog that has already
		 * gone.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			((LockPatternHackActivity) getActivity()).forgetDialog = null;
			super.onDismiss(dialog);
		}
	}
}
