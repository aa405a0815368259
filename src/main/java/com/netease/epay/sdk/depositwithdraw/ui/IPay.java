/*
 * Pay-step callback: receives the pay response and exposes host activity and attachment.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import androidx.fragment.app.FragmentActivity;

public interface IPay {
    void payResponse(Boolean passive);

    FragmentActivity getActivity();

    boolean isAdded();
}
