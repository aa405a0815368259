/*
 * Hook for handling card-list failures on the page itself. Its deal returns false for every
 * response, so each failure goes the default way; a special case would return true after handling
 * it.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;

/**
 * The failures of the card-list request that the deposit-withdraw page handles itself; every other
 * failure takes the default way (shown, then handed to the "dw" controller).
 */
public class DWHomeErrorDeal {

    public static DWHomeErrorDeal newInstance() {
        return new DWHomeErrorDeal();
    }

    /**
     * @return true when the failure is handled here
     */
    public boolean deal(SdkActivity actv, NewBaseResponse response) {
        return false;
    }
}
