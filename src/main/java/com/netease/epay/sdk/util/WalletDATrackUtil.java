/*
 * Forwards every argument unchanged to DATrackUtil.trackEvent and adds no data of its own.
 */
package com.netease.epay.sdk.util;

import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.Map;

/**
 * The wallet pages' tracking events.
 */
public class WalletDATrackUtil {

    public static void trackCommonData(String eventId, String category, String label, Map<String, String> attrs) {
        DATrackUtil.trackEvent(eventId, category, label, attrs);
    }
}
