/*
 * Routes each failure that NetCallback passes to onUnhandledFail into the subclass's
 * handleFailure, so a request callback has only that one method to write.
 */
package com.netease.epay.sdk.face.callback;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * A face request's callback: a failure the network layer leaves to the caller goes to handleFailure.
 */
public abstract class BizCallback<T> extends NetCallback<T> {

    public abstract void handleFailure(NewBaseResponse response, FragmentActivity activity);

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        // Same two arguments, in the reverse order.
        handleFailure(response, activity);
    }
}
