/*
 * View helpers, plus two click listeners that drop repeat clicks arriving within an interval of
 * the last accepted one. The default interval is 1000 ms.
 */
package app.image2;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtils {

	public static final void enableLinks(TextView textView) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static final void disableLayoutTransition(ViewGroup group) {
		// setLayoutTransition exists from API 11, so older devices skip the call.
		if ( Build.VERSION.SDK_INT >= 11 ) {
			group.setLayoutTransition(null);
		}
	}
	
	public static abstract class DebouncedViewListener implements View.OnClickListener {
		/**
		 * Starts at 0, so the first click is accepted once the device has been up longer than the
		 * interval; the state is per instance, so sharing one listener debounces across views.
		 */
		private long lastClickTime = 0;
		private long intervalMillis;
		
		protected abstract void onDebouncedClick(View view);
		
		public DebouncedViewListener() {
			this(1000);
		}

		public DebouncedViewListener(long intervalMillis) {
			this.intervalMillis = intervalMillis;
		}

		@Override
		public void onClick(View view) {
			long now = SystemClock.elapsedRealtime();
			// Only accepted clicks move lastClickTime: with a 1000 ms interval and a click
			// accepted at 5000, a click at 5600 is dropped and one at 6000 passes, since 1000 is
			// not below the interval.
			if ( now - lastClickTime < this.intervalMillis ) {
				return;
			}
			// The clock is read again rather than reusing now; the two readings differ by at most
			// the time since the check.
			this.lastClickTime = SystemClock.elapsedRealtime();
			this.onDebouncedClick(view);
		}
	}
	
	public static abstract class DebouncedDialogListener implements DialogInterface.OnClickListener {
		private long lastClickTime = 0;
		private long intervalMillis;
		
		protected abstract void onDebouncedClick(DialogInterface dialog, int which);
		
		public DebouncedDialogListener() {
			this(1000);
		}

		public DebouncedDialogListener(long intervalMillis) {
			this.intervalMillis = intervalMillis;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			long now = SystemClock.elapsedRealtime();
			if ( now - lastClickTime < this.intervalMillis ) {
				return;
			}
			this.lastClickTime = SystemClock.elapsedRealtime();
			this.onDebouncedClick(dialog, which);
		}
	}
}
