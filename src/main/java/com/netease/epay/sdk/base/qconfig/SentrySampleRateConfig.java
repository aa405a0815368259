/*
 * Reads three sample rates from the "EP_SDK_AOS_Sentry_Sample_Rate" config through ConfigQuery.
 * Each rate starts at 1 and keeps that value when the JSON lacks its key.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * The sample rates of the error, launch-speed and memory reports (1 reports all).
 */
public class SentrySampleRateConfig implements IConfigFromJson {
    private double eventSampleRate = 1;
    private double launchPerfSampleRate = 1;
    private double memorySampleRate = 1;

    public static SentrySampleRateConfig query() {
        return (SentrySampleRateConfig) ConfigQuery.getInstance().queryCfg("EP_SDK_AOS_Sentry_Sample_Rate", new SentrySampleRateConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        // optDouble falls back to the current value, so a missing or non-numeric field leaves 1.
        // No range check is made: a value above 1 or below 0 is stored as given.
        eventSampleRate = json.optDouble("eventSampleRate", eventSampleRate);
        launchPerfSampleRate = json.optDouble("launchPerfSampleRate", launchPerfSampleRate);
        memorySampleRate = json.optDouble("memorySampleRate", memorySampleRate);
        return this;
    }

    public double getEventSampleRate() {
        return eventSampleRate;
    }

    public double getLaunchPerfSampleRate() {
        return launchPerfSampleRate;
    }

    public double getMemorySampleRate() {
        return memorySampleRate;
    }
}
