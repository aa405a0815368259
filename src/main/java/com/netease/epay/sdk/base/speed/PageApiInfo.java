/*
 * Tracks one API call by storing its start time when the request begins and deriving costTime when
 * it finishes. isOpt marks whether the API is optional.
 */
package com.netease.epay.sdk.base.speed;

/**
 * One API a measured page waits for: when its request started and how long it took (-1 until it
 * finished).
 */
public class PageApiInfo {
    private final String api;
    private final boolean opt;
    private long startTime = -1;
    private long costTime = -1;

    public PageApiInfo(String api, boolean opt) {
        this.api = api;
        this.opt = opt;
    }

    public String getApi() {
        return api;
    }

    public boolean isOpt() {
        return opt;
    }

    public boolean isLoading() {
        // Loading means started but not yet finished; before markRequestStart, startTime is -1, so
        // this is false.
        return startTime > 0 && costTime < 0;
    }

    public void markRequestStart() {
        startTime = System.currentTimeMillis();
    }

    public void markRequestFinish() {
        // A finish without a start is ignored and costTime stays -1. For example, a start at 1000
        // ms and a finish at 1250 ms give 250.
        if (startTime > 0) {
            costTime = System.currentTimeMillis() - startTime;
        }
    }

    public long getCostTime() {
        return costTime;
    }
}
