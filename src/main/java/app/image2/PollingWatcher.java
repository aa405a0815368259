/*
 * The first check runs synchronously inside the constructor, so isComplete and onComplete may be
 * called before a subclass constructor body runs. Later checks are posted to a Handler on the
 * constructing thread. Each check finishes with exactly one outcome: it completes, times out, or
 * reschedules itself.
 */
package app.image2;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Polls for some condition (isComplete) every intervalMillis until it holds or 
 * timeoutMillis have passed since start.
 */
public abstract class PollingWatcher {
	
	private long intervalMillis;
	private long timeoutMillis;
	private long startedAt;
	
	public abstract boolean isComplete();
	public abstract void onComplete();
	public void onTimeout() { }
	
	protected long getElapsed() {
		return SystemClock.elapsedRealtime() - this.startedAt;
	}
	
	protected void setInterval(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public PollingWatcher(long intervalMillis, long timeoutMillis) {
		final Handler handler = new Handler();
		// A one-element array lets the anonymous runnable repost itself.
		final Runnable[] taskHolder = new Runnable[] { null };
		this.startedAt = SystemClock.elapsedRealtime();
		this.intervalMillis = intervalMillis;
		this.timeoutMillis = timeoutMillis;
		taskHolder[0] = new Runnable() {
			@Override
			public void run() {
				if ( PollingWatcher.this.isComplete() ) {
					PollingWatcher.this.onComplete();
				} else {
					// Timeout is strictly after startedAt + timeoutMillis; with 0 timeout, a check
					// that fails once the clock has advanced ends in onTimeout.
					boolean passedTimeout = PollingWatcher.this.startedAt + PollingWatcher.this.timeoutMillis < SystemClock.elapsedRealtime();
					if ( passedTimeout ) {
						PollingWatcher.this.onTimeout();
					} else {
						// The interval is read at each post, so setInterval affects the next
						// delay.
						handler.postDelayed(taskHolder[0], PollingWatcher.this.intervalMillis);
					}
				}
			}
		};
		taskHolder[0].run();
	}

}
