/*
 * Settings bundle for data collection, fixed by the constructor; only debug can change afterwards,
 * through the chained debug() setter.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.datacoll.BaseDataPointWrapper;

/**
 * How DATrackUtil collects: on or off, where to, batched or not, and the wrapper of its points.
 */
public class DataCollectInit {
    public final boolean enableLoghub;
    public final String postUrl;
    public final String hub_key;
    public final boolean enableBatchLoghub;
    public final int flushSize;
    public final Class<? extends BaseDataPointWrapper> dpWrapperClass;
    public boolean debug;

    public DataCollectInit(boolean enableLoghub, String postUrl, String hubKey, boolean enableBatchLoghub, int flushSize,
                           Class<? extends BaseDataPointWrapper> dpWrapperClass) {
        this.enableLoghub = enableLoghub;
        this.postUrl = postUrl;
        this.hub_key = hubKey;
        this.enableBatchLoghub = enableBatchLoghub;
        // flushSize is stored as given; no range is checked here, so zero or negative values reach
        // the collector unchanged.
        this.flushSize = flushSize;
        this.dpWrapperClass = dpWrapperClass;
    }

    /**
     * Returns this so the call chains onto the constructor, e.g. new
     * DataCollectInit(...).debug(true).
     */
    public DataCollectInit debug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
