/*
 * One answer channel back to a page's bridge call, with a flag that allows repeated answers.
 */
package com.netease.epay.sdk.base.hybrid;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

/**
 * Answers one call of the page's JS bridge.
 */
public interface JsCallback {
    void confirm(FinanceRep rep);

    /**
     * Makes a callback for another id on the same page, so a call other than this one can be
     * answered.
     */
    JsCallback newInstance(String callbackId);

    /**
     * A permanent callback may be answered more than once.
     */
    void setPermanent(boolean permanent);

    /**
     * True once answered (unless permanent) or once its page is gone: it answers no more.
     */
    boolean isExpired();
}
