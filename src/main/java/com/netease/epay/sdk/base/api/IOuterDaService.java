/*
 * One tracking call of the host app, taking an event id, an order id and a result string.
 */
package com.netease.epay.sdk.base.api;

/**
 * Event tracking that the host app offers in plugin mode (registered through ApiProxyManager).
 */
public interface IOuterDaService {
    void trackEvent(String eventId, String orderId, String result);
}
