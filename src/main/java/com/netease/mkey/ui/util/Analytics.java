/*
 * Tracking writes each event's name and value as one debug log line and sends them nowhere else.
 */
package com.netease.mkey.ui.util;

import com.netease.mkey.core.AnalyticsEvent;
import com.netease.mkey.core.Logger;

/**
 * Records the screens' analytics events in the app's log.
 */
public class Analytics {
    public static void track(AnalyticsEvent event) {
        Logger.debug("analytics: " + event.name + " " + event.value);
    }
}
