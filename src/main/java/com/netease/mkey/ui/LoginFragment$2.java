package com.netease.mkey.ui;

import com.netease.mkey.core.OtpLib;
import com.netease.ps.widget.TimeFormatter;

/**
 * Repeating tick for the code display. Each run derives the adjusted time, moves the 30-second
 * progress bar, refreshes the clock text, shows a new code when a window ends, and reschedules
 * itself while running is set. tickInProgress brackets the run so that stopUpdates can wait for it
 * to finish.
 */
class LoginFragment$2 implements Runnable {
    final LoginFragment fragment;

    LoginFragment$2(LoginFragment fragment_) {
        fragment = fragment_;
    }

    @Override
    public void run() {
        fragment.tickInProgress = true;
        try {
            long startTime = System.currentTimeMillis();
            long currentTime = OtpLib.subtractSecondsMillis(startTime, fragment.serverTimeBase);
            long counter = currentTime / 1000;
            // This is the position within the 30-second window, scaled to 0..1959; for example,
            // 15000 ms into the window gives 15000*1960/30000 = 980.
            int progress = (int) (currentTime % 30000 * 1960 / 30000);
            fragment.mProgress.setMax(1959);
            fragment.mProgress.setProgress(progress);
            if (fragment.lastTime / 1000 != currentTime / 1000) {
                String s = TimeFormatter.format("%H:%M:%S", currentTime);
                fragment.mServerTimeView.setText(s);
            }
            // A drop in progress means the window wrapped, so the new code is animated. The first
            // tick after startUpdates has lastProgress 0 and falls to the window check instead;
            // lastTime 0 lies in another window, so that tick shows the code at once.
            if (fragment.lastProgress > progress)
                fragment.showOtp(OtpLib.getOtp(counter, fragment.serial, fragment.secret), true);
            else
            if (fragment.lastTime / 30000 != currentTime / 30000)
                fragment.showOtp(OtpLib.getOtp(counter, fragment.serial, fragment.secret), false);
            fragment.lastProgress = progress;
            if (fragment.running)
            {
				fragment.lastTime = currentTime;
				
				// next tick just after the following 100 ms boundary, converted to uptime
				fragment.handler.postAtTime(fragment.otpTicker, startTime / 100 * 100 + 100 + 25 - fragment.clockOffset);
			}
        }
        finally
        {
            fragment.tickInProgress = false;
        }
    }
}
