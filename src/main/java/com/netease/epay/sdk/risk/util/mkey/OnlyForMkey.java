/*
 * Process-wide singleton holding at most one password listener. Registering replaces the previous
 * listener, and unregistering clears it.
 */
package com.netease.epay.sdk.risk.util.mkey;

/**
 * Holds the one-time password provider that the token app registers for the time of a payment.
 */
public class OnlyForMkey {
    private static final OnlyForMkey INSTANCE = new OnlyForMkey();

    /**
     * Null while nothing is registered, so readers must check it before calling it.
     */
    private GeneralMkeyEpayCalledListener listener;

    public static OnlyForMkey getInstance() {
        return INSTANCE;
    }

    public void registMkeyCalledListener(GeneralMkeyEpayCalledListener listener) {
        this.listener = listener;
    }

    public GeneralMkeyEpayCalledListener getListener() {
        return listener;
    }

    public void unregistMkeyCalledListener() {
        listener = null;
    }
}
