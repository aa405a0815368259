/*
 * A single yes-or-no query that pay methods implement, with no shared state.
 */
package com.netease.epay.sdk.base.model;

/**
 * A way to pay whose limit the user may raise by face verification.
 */
public interface INeedFacePromotion {
    boolean needFacePromotion();
}
