/*
 * Turns a countdown into a polled loop: each tick asks the subclass whether to go on, and stops
 * the timer when the answer is no. Stopping adds no work of its own.
 */
package com.netease.ps.widget;

import app.image2.CountdownTimer;

/**
 * Written from its callers (no copy stands in the tree): counts down the given number of intervals
 * from the moment it is made, asking shouldContinue at each tick; it stops when told no, else
 * onFinish runs at the end.
 */
public abstract class CountDownTimerTask extends CountdownTimer {
	public CountDownTimerTask(int count, long intervalMillis) {
		// The total length is count times the interval, for example 60 ticks of 1000 ms give 60000
		// ms, computed as a long.
		start(count * intervalMillis, intervalMillis);
	}

	public abstract boolean shouldContinue();

	@Override
	public void onTick() {
		if (!shouldContinue()) {
			stop();
		}
	}

	@Override
	public void onStop() {
	}
}
