/*
 * Records an analytics event named Event_Share whose value joins the source, target and title with
 * single spaces.
 */
package com.netease.mkey.core;

/**
 * Written from its caller (SharableWebActivity): a page was shared; the value names where it came
 * from, the share target and the page's title.
 */
public class ShareEvent extends AnalyticsEvent {
    public ShareEvent(String source, String target, String title) {
        super("Event_Share", source + " " + target + " " + title);
    }
}
