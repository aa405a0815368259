/*
 * Its single method, start, launches the business with the given Context.
 */
package com.netease.epay.sdk.base.simpleimpl;

import android.content.Context;

/**
 * A business made with its start data and a callback (JSONObject, ControllerCallback), started
 * with start.
 */
public interface IBizEntrance {
    void start(Context context);
}
