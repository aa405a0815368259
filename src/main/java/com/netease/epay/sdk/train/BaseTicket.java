/*
 * Subclasses supply url and getReq. The reply class is fixed at construction, the other fields
 * start at false or 0, and getTargetTrain is null unless overridden.
 */
package com.netease.epay.sdk.train;

import org.json.JSONObject;

/**
 * One request of a train: its address, parameters and reply type.
 */
public abstract class BaseTicket {
    public Class responseClass;
    public boolean isHome;
    public int loadMsg;
    public int loadingConfig;

    public BaseTicket(Class responseClass) {
        this.responseClass = responseClass;
    }

    public abstract String url();

    public abstract JSONObject getReq();

    public Train getTargetTrain() {
        return null;
    }
}
