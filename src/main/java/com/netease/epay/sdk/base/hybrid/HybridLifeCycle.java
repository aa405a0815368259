/*
 * A single hook that releases whatever a handler kept after answering.
 */
package com.netease.epay.sdk.base.hybrid;

/**
 * A bridge handler that holds on past its answer (a sensor, a listener) and lets go when its page
 * is destroyed.
 */
public interface HybridLifeCycle {
    void onDestroy();
}
