/*
 * Handler contract: matches decides whether a handler takes the params, and handle then acts on
 * them with a Context.
 */
package com.netease.mkey.router;

import android.content.Context;

public interface RouteHandler {

    boolean matches(RouterParams params);

    void handle(Context context, RouterParams params);
}
