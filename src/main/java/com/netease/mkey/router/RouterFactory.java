/*
 * Builds the two registries Router uses. The single URI rule, MkeyUrlRouteRule, emits type-1
 * params, which the single handler, ConfirmUpdateHandler, accepts. New rules and handlers are
 * registered here, and these methods are package-private.
 */
package com.netease.mkey.router;

import android.net.Uri;

import com.netease.mkey.router.handler.ConfirmUpdateHandler;
import com.netease.mkey.router.rule.MkeyUrlRouteRule;

public class RouterFactory {

    static HandlerDispatcher createHandlerRegistry() {
        HandlerDispatcher handlerRegistry = new HandlerDispatcher();
        handlerRegistry.addHandler(new ConfirmUpdateHandler());
        return handlerRegistry;
    }

    static RouteRegistry<Uri> createUriRegistry() {
        RouteRegistry<Uri> uriRegistry = new RouteRegistry<>();
        uriRegistry.addRule(new MkeyUrlRouteRule());
        return uriRegistry;
    }
}
