/*
 * Counts down from a duration, calling onTick roughly once per interval and onFinish when no time
 * is left, all through a Handler bound to the thread that created the timer. Each start issues a
 * fresh token, and pause, stop and reset clear it, so any runnable still queued from earlier sees
 * a mismatch and quits. Pause saves the remaining time and resume starts again from it.
 */
package app.image2;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;

public abstract class CountdownTimer {
	
	private long startedAt;
	private long durationMillis;
	private long intervalMillis;
	
	private String token = null;
	private long pausedRemaining = -1;
	private Handler handler = new Handler();
	
	public abstract void onTick();
	public abstract void onStop();
	public abstract void onFinish();
	
	public long getRemaining() {
		// Measured from startedAt, so it keeps falling after stop or pause; resume relies on the
		// value saved in pausedRemaining instead.
		long result = this.durationMillis - (SystemClock.elapsedRealtime() - this.startedAt); 
		return result < 0 ? 0 : result;
	}
	
	public boolean isRunning() {
		return token != null;
	}
	
	public void reset() {
		this.token = null;
		SystemClock.elapsedRealtime();
	}
	
	public void restart() {
		this.start(this.getRemaining(), this.intervalMillis);
	}

	/**
	 * Stops the ticks and keeps the time left, so that resume goes on from there; the time does not
	 * run meanwhile. Does nothing when not running.
	 */
	public void pause() {
		if (token != null) {
			// Saving the remaining time before clearing the token lets resume rebuild the
			// countdown; a later start discards it.
			pausedRemaining = getRemaining();
			token = null;
		}
	}

	/**
	 * Goes on with the time pause kept; does nothing when not paused.
	 */
	public void resume() {
		if (pausedRemaining >= 0) {
			long left = pausedRemaining;
			pausedRemaining = -1;
			start(left, intervalMillis);
		}
	}

	public CountdownTimer start(long durationMillis, long intervalMillis) {
		// Clearing pausedRemaining keeps a stale pause from being resumed after a fresh start.
		this.pausedRemaining = -1;
		this.startedAt = SystemClock.elapsedRealtime();
		this.durationMillis = durationMillis;
		this.intervalMillis = intervalMillis;
		
		// The list below lets the runnable repost itself by reference.
		final String newToken = this.token = MiscUtils.toHex(MiscUtils.randomBytes(32));
		final ArrayList<Runnable> tasks = new ArrayList<Runnable>();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Tokens are compared by reference, so only the runnable from the latest start
				// continues.
				if ( newToken != token ) {
					return;
				}
				long left = CountdownTimer.this.getRemaining();
				if ( left > 0 ) {
					CountdownTimer.this.onTick();
					// The delay lines ticks up with multiples of the interval left: with 2500 ms
					// left and a 1000 ms interval, (2499 % 1000) + 1 = 500, so the next tick comes
					// at 2000 ms left. The interval must be positive because it is a modulus.
					handler.postDelayed(tasks.get(0), (left - 1) % intervalMillis + 1);
				} else {
					CountdownTimer.this.token = null;
					CountdownTimer.this.onFinish();
				}
			}
		};
		tasks.add(task);
		this.handler.postDelayed(task, 0);
		return this;
	}

	public void stop() {
		this.token = null;
		this.onStop();
	}
}
