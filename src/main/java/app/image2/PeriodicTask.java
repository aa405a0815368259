/*
 * Calls onStart on the caller's thread, runs tick once on a new background thread, then posts
 * onDone to the Handler created in the constructor. The constructing thread therefore needs a
 * Looper.
 */
package app.image2;

import android.os.Handler;

public abstract class PeriodicTask {
	
	protected Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			onDone();
		}
	};
	
	protected Handler handler;
	
	protected Runnable loopTask = new Runnable() {
		@Override
		public void run() {
			tick();
			handler.post(tickTask);
		}
	};
	
	public abstract void tick();
	

	public PeriodicTask() {
		this.handler = new Handler();
	}
	public PeriodicTask start() {
		onStart();
		new Thread(loopTask).start();
		return this;	
	}
	
	public void onDone() { }
	public void onStart() { }


}
