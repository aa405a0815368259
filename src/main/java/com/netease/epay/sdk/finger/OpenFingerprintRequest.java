/*
 * Sets the flag to 1 for any positive result of LogicUtil.isShowOpenFinger, otherwise 0, and opens
 * the fingerprint screen in OPEN mode with null as its last argument.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * Opens fingerprint pay on the fingerprint screen: flag 1 when a fingerprint is enrolled and it may be set,
 * else 0 (the screen asks to enrol one).
 */
class OpenFingerprintRequest {

    public void execute(Context context, boolean isCanSet) {
        int flag = LogicUtil.isShowOpenFinger(isCanSet, context) > 0 ? 1 : 0;
        FingerprintActivity.gotoFingerprintActivity(context, flag, FingerController.OPEN, null);
    }
}
