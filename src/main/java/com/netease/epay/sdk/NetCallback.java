package com.netease.epay.sdk;

import com.netease.epay.sdk.base.network.AbsNetCallback;

/**
 * A request callback that only has to take the success.
 */
public abstract class NetCallback<T> extends AbsNetCallback<T> {
}
