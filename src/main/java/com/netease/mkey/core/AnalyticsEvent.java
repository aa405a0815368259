/*
 * The name is fixed at creation while the value stays open, so subclasses can build it up later.
 */
package com.netease.mkey.core;

/**
 * An analytics event: its name and the value it was raised with (for example a game id).
 */
public class AnalyticsEvent {
    public final String name;
    public String value;

    public AnalyticsEvent(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
