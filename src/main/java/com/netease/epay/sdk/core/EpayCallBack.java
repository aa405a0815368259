/*
 * Single-method interface through which the SDK hands each business outcome to the app as an
 * EpayEvent.
 */
package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.event.EpayEvent;

/**
 * The app's receiver of the SDK's results.
 */
public interface EpayCallBack {
    void result(EpayEvent event);
}
