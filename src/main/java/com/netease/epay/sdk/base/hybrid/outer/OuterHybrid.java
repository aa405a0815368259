/*
 * A single process-wide instance that keeps the callbacks added for outer pages; add and clear
 * lock the instance, so any thread may call them.
 */
package com.netease.epay.sdk.base.hybrid.outer;

import com.netease.epay.sdk.base.event.EpayEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The callbacks waiting for the result of an SDK business an outer web page started.
 */
public class OuterHybrid {
    private static final OuterHybrid INSTANCE = new OuterHybrid();
    /**
     * Keeps every callback added, duplicates included, until clearCallBacks runs.
     */
    private final List<OuterCommonCallBack> callBacks = new ArrayList<>();

    public interface OuterCommonCallBack {
        void onResult(String url, EpayEvent result);
    }

    public static OuterHybrid getInstance() {
        return INSTANCE;
    }

    public synchronized void addCommonCallBack(OuterCommonCallBack callBack) {
        callBacks.add(callBack);
    }

    public synchronized void clearCallBacks() {
        callBacks.clear();
    }
}
