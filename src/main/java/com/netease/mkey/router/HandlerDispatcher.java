/*
 * Keeps route handlers in registration order and passes each RouterParams to the first one whose
 * matches returns true. Params that no handler matches are ignored. Exceptions thrown while
 * matching or handling are caught and printed here, so callers do not see them.
 */
package com.netease.mkey.router;

import android.content.Context;

import com.netease.mkey.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令处理分发器
 */
public class HandlerDispatcher {
    private final List<RouteHandler> handlers;

    public HandlerDispatcher() {
        handlers = new ArrayList<>();
    }

    private RouteHandler findHandler(final RouterParams params) {
        return CollectionUtils.find(handlers, new CollectionUtils.Predicate<RouteHandler>() {
            @Override
            public boolean test(RouteHandler handler) {
                return handler.matches(params);
            }
        });
    }

    /**
     * An earlier handler shadows any later one that matches the same params.
     */
    public void addHandler(RouteHandler handler) {
        handlers.add(handler);
    }

    public void dispatch(Context context, RouterParams params) {
        try {
            RouteHandler handler = findHandler(params);
            if (handler != null) {
                handler.handle(context, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
