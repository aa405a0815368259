/*
 * Carries a code and a message to the controller, plus the status flags for a query, the token for
 * pay, and isLocked when the attempts ran out.
 */
package com.netease.epay.sdk.finger;

import com.netease.epay.sdk.base.event.BaseEvent;

/**
 * A step's result for the "finger" controller, with the fingerprint status (query) and the token (pay).
 */
public class FingerEvent extends BaseEvent {
    public boolean isCanSet;
    public boolean isCanShow;
    public boolean isOpened;
    public String fingerprintPayToken;
    public boolean isLocked;

    public FingerEvent(String code, String msg) {
        super(code, msg);
    }
}
