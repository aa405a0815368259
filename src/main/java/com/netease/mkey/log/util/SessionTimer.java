/*
 * Times with elapsedRealtime, which keeps counting through deep sleep and ignores wall-clock
 * changes, so a user changing the time does not skew the logged length. There is one shared
 * instance, and start and stop synchronise on it.
 */
package com.netease.mkey.log.util;

import android.os.SystemClock;

import com.netease.mkey.pagelog.PageLogger;
import com.netease.mkey.pagelog.event.PageEventType;

/**
 * Times the app's stay in the foreground: started when it comes to the front, stopped when it
 * leaves, which logs LOG_OUT with the session's length in ms.
 */
public class SessionTimer {
    private static final SessionTimer instance = new SessionTimer();
    private long startTime;

    public static SessionTimer getInstance() {
        return instance;
    }

    public synchronized void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        // 0 marks no running session, so a stop without a start, or a second stop, logs nothing.
        if (startTime == 0) {
            return;
        }
        PageLogger.logEventWithParam(PageEventType.LOG_OUT, "duration", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        // Resetting after the log means a later stop stays silent until start runs again.
        startTime = 0;
    }
}
