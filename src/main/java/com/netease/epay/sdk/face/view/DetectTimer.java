/*
 * start records an uptime base and runs the first tick at once. Each tick turns the elapsed
 * milliseconds into seconds, updates the view and posts itself again on the main looper, until the
 * seconds reach the view's getMaxTime. For example, with a max of 10, the first tick at or after
 * 10000 ms stops the timer and calls onTimeout.
 */
package com.netease.epay.sdk.face.view;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts a step's time down on its view, a tick every 100 ms, and calls back once it has run out.
 */
public class DetectTimer {
    public interface TimeoutCallback {
        void onTimeout();
    }

    private final CountdownDisplay view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimeoutCallback callback;
    private long startTs;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            float progress = (SystemClock.uptimeMillis() - startTs) / 1000f;
            if (progress >= view.getMaxTime()) {
                // Read before stop and called after it, so onTimeout may start the timer again
                // without its new tick being removed.
                TimeoutCallback timeout = callback;
                stop();
                if (timeout != null) {
                    timeout.onTimeout();
                }
                return;
            }
            view.setProgress(progress);
            handler.postDelayed(this, 100);
        }
    };

    public DetectTimer(CountdownDisplay view) {
        this.view = view;
    }

    public void setTimeoutCallback(TimeoutCallback callback) {
        this.callback = callback;
    }

    public void start(boolean show) {
        // Removing any pending tick first keeps a restart from running two tick chains at once.
        handler.removeCallbacks(tick);
        startTs = SystemClock.uptimeMillis();
        if (show) {
            view.show();
        } else {
            view.hide();
        }
        tick.run();
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
