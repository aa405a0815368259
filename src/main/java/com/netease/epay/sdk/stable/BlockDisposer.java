package com.netease.epay.sdk.stable;

/**
 * Reports the main thread's blocks the way DefaultEpayDisposer reports crashes.
 */
public class BlockDisposer extends DefaultEpayDisposer {
}
