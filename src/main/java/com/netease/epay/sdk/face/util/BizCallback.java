/*
 * Same adapter as the callback package's BizCallback, with the hook named handleResponse: every
 * failure NetCallback passes to onUnhandledFail goes there, with the arguments reversed.
 */
package com.netease.epay.sdk.face.util;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * A face request's callback: a failure the network layer leaves to the caller goes to handleResponse.
 */
public abstract class BizCallback<T> extends NetCallback<T> {

    public abstract void handleResponse(NewBaseResponse response, FragmentActivity activity);

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        handleResponse(response, activity);
    }
}
