/*
 * Holds one Watch and uploads its JSON form in a single SoldierHttp call, with no queueing or
 * retry here.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.datac.soldier.SoldierHttp;
import com.netease.epay.sdk.datac.soldier.Watch;

/**
 * Sends one report at once (when the batching of reports is off).
 */
public class SoldierOver {
    private final Watch watch;

    public SoldierOver(Watch watch) {
        this.watch = watch;
    }

    public void upload() {
        SoldierHttp.upload(watch.toJsonString(), false);
    }
}
