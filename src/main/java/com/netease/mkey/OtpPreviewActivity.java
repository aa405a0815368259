/*
 * Shows the not-yet-activated OTP tab inside NtSecActivity, with an activate button and a live
 * clock. A successful activation, request code 0, restarts the app at StarterActivity with
 * CLEAR_TOP. The clock is a self-rescheduling Runnable that ticks on whole seconds, and onDestroy
 * removes all its pending posts.
 */
package com.netease.mkey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

public class OtpPreviewActivity extends MkeySecureActivity {

	private Handler mClockHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, StarterActivity.class);
				// CLEAR_TOP finishes the activities above an existing StarterActivity in the task,
				// so the app restarts from it after activation.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setupActivity(savedInstanceState, false, false);

		setContentView(R.layout.otp_preview);
		((NtSecActivity) getParent()).registerPage("Otp", this);

		findViewById(R.id.activate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(OtpPreviewActivity.this, ActivationActivity.class);
				startActivityForResult(i, 0);
			}
		});

		// The Holder lets the Runnable refer to itself, so it can post itself again after each
		// tick.
		final Holder state = new Holder();
		final Handler handler = new Handler();
		mClockHandler = handler;
		state.value = new Runnable() {

			@Override
			public void run() {

				long t = System.currentTimeMillis();

				Time time = new Time();
				time.set(t);
				((TextView) findViewById(R.id.server_time)).setText(time.format("%H:%M:%S"));

				// The delay aligns ticks to whole seconds. At t ending in 250 ms, the next tick is
				// posted 750 ms later.
				handler.postDelayed((Runnable) state.value, 1000 - (t % 1000));
			}
		};

		handler.postDelayed((Runnable) state.value, 0);
	}

	@Override
	protected void onDestroy() {

		if (mClockHandler != null) {
			// Removing every callback on this handler stops the clock loop, which would otherwise
			// keep posting after the activity is gone.
			mClockHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
