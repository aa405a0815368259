/*
 * Only success is required: arrive does nothing by default and fall declines.
 */
package com.netease.epay.sdk.train;

import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * Hears how a train ends: the last train's result, or an error that no later train took.
 */
public abstract class IReceiver<T> {

    /**
     * The extra cases fall can be handed beside the response.
     */
    public enum OtherCase {
        PWD_ERROR_RE_INPUT, PWD_FIND_BACK_SUCC
    }

    protected abstract void success(T result);

    /**
     * Returning false lets the request's default failure handling run.
     */
    protected boolean fall(NewBaseResponse response, OtherCase otherCase) {
        return false;
    }

    protected void arrive(String url) {
    }
}
