/*
 * Countdown for the pending mobile-number change. On each tick it writes the remaining time into
 * the activity's countdown hint. When the countdown ends, it asks the server for the change status
 * again.
 */
package com.netease.mkey.ui;

import android.text.Html;

import app.image2.CountdownTimer;

import java.util.Locale;

class ChangeMobileNumPreActivity$1 extends CountdownTimer {
	final ChangeMobileNumPreActivity activity;
 
	ChangeMobileNumPreActivity$1(ChangeMobileNumPreActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onTick() {
		// Rounds up to whole seconds, so 1500 ms shows as 2 and the display only reaches zero when
		// the time is really over.
		long secondsLeft = (getRemaining() + 999) / 1000;
		if (secondsLeft < 0) {
			secondsLeft = 0;
		}
		// Splits the total into fields. For example, 90061 s gives 1 day, 1 hour, 1 minute and 1
		// second, shown as 1天 01:01:01.
		long days = secondsLeft / 86400;

		long hours = secondsLeft / 3600 % 24;
		long minutes = secondsLeft / 60 % 60;
		secondsLeft %= 60;

		if (days > 0) {
			// Locale.ENGLISH keeps the %d and %02d digits ASCII whatever the device language is.
			activity.mCountdownHint.setText(Html.fromHtml(String.format(Locale.ENGLISH, "距离生效还有<b>%d</b>天 <b>%02d:%02d:%02d</b>", days, hours, minutes, secondsLeft)));
		} else {
			activity.mCountdownHint.setText(Html.fromHtml(String.format(Locale.ENGLISH, "距离生效还有 <b>%02d:%02d:%02d</b>", hours, minutes, secondsLeft)));
		}
	}

	@Override
	public void onFinish() {
		// Skips the query while another one is still loading, so two QueryMobileChangeTask runs
		// don't overlap.
		if (!activity.loading)
			new QueryMobileChangeTask(activity, activity.dataStore.getUserId()).execute();
	}

	@Override
	public void onStop(){
		
	}
	
}
