/*
 * Lets a handler be picked by a number: matches is true only for non-null params whose type equals
 * getType.
 */
package com.netease.mkey.router;

public abstract class BaseRouteHandler implements RouteHandler {
    @Override
    public boolean matches(RouterParams params) {
        if (params == null) {
            return false;
        }

        return params.getType() == getType();
    }

    public abstract int getType();
}
