/*
 * Starts with an empty value, and each put appends a pair with a space only between pairs. So
 * put("a","1") followed by put("b","2") leaves "a=1 b=2".
 */
package com.netease.mkey.core;

import android.content.Context;

/**
 * Written from its caller (ui/GameAssistantAlarmActivity): the analytics event of a game screen's
 * visit, named after the screen, with the values put on it as key=value pairs.
 */
public class GameSession extends AnalyticsEvent {
    public GameSession(Context context) {
        super(context.getClass().getSimpleName(), "");
    }

    public void put(String key, String value) {
        this.value = (this.value.isEmpty() ? "" : this.value + " ") + key + "=" + value;
    }
}
