/*
 * Runs runInBackground on a new thread and then posts onFinished back through handler; start2
 * first calls onPrepare on the calling thread.
 */
package com.netease.mkey.gamecenter.cache;

import android.os.Handler;

public abstract class BackgroundTask {
	protected Runnable backgroundRunnable = new Runnable() {

		@Override
		public void run() {
			runInBackground();
			handler.post(resultRunnable);
		}
	};

	protected Runnable resultRunnable = new Runnable() {

		@Override
		public void run() {
			onFinished();
		}
	};
	/**
	 * Built without a Looper argument, so it binds to the constructing thread's looper and
	 * onFinished runs on that thread.
	 */
	protected Handler handler = new Handler();

	public BackgroundTask start2() {
		onPrepare();
		new Thread(backgroundRunnable).start();
		return this;
	}

	public void onPrepare() {

	}

	public abstract void runInBackground();

	public void onFinished() {

	}
}
