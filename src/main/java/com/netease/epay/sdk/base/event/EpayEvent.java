/*
 * Plain public fields set when a business finishes; getBizType and toString only read them.
 */
package com.netease.epay.sdk.base.event;

import android.os.Bundle;

/**
 * The result of a business, handed to the app's EpayCallBack.
 */
public class EpayEvent {
    public int biztype;
    public String apiScene;
    public boolean isSucc;
    public String code;
    public String desp;
    public String quickPayId;
    public Object obj;
    public Bundle bundle;
    public boolean isCanShow;
    public boolean isOpened;
    public boolean isCanSet;

    public String getBizType() {
        // The number as decimal text, so 2 gives "2".
        return String.valueOf(biztype);
    }

    @Override
    public String toString() {
        // Leaves out obj, bundle and the three flags, so a log line never prints their contents.
        return "EpayEvent{biztype=" + biztype + ", apiScene='" + apiScene + "', isSucc=" + isSucc + ", code='" + code
                + "', desp='" + desp + "', quickPayId='" + quickPayId + "'}";
    }
}
