/*
 * Adds the page id and element id to a copy of the caller's attributes and passes the event on to
 * DATrackUtil with the action as its first argument; page entries go to SentryUploadUtil.
 */
package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks a page event: the page (mid), the element and the action, with extra attributes.
 */
public class EpayDaTrackUtil {

    public static void trackEvent(String category, String label, String mid, String elementId, String action, Map<String, String> extra) {
        Map<String, String> attrs = extra != null ? new HashMap<>(extra) : new HashMap<String, String>();
        // mid and elementId overwrite keys of the same name from extra; a null one leaves extra's
        // value in place.
        if (mid != null) {
            attrs.put("mid", mid);
        }
        if (elementId != null) {
            attrs.put("elementId", elementId);
        }
        DATrackUtil.trackEvent(action, category, label, attrs);
    }

    /**
     * A page (activity or fragment) came to the front.
     */
    public static void trackPageEnter(Object page) {
        SentryUploadUtil.trackPageEnter(page);
    }
}
