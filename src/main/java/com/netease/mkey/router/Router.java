/*
 * Single entry point for links. A URL string is parsed into a Uri, the URI rule registry turns it
 * into RouterParams, and the handler registry dispatches them; both registries are built by
 * RouterFactory.
 */
package com.netease.mkey.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public class Router {
    private final HandlerDispatcher handlerRegistry;
    private final RouteRegistry<Uri> uriRegistry;

    private Router() {
        handlerRegistry = RouterFactory.createHandlerRegistry();
        uriRegistry = RouterFactory.createUriRegistry();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * ensures only one is created even across threads.
     */
    private static class SingletonHolder {
        private static final Router INSTANCE = new Router();
    }

    public static Router getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void showUpgradeToast(Context context) {
        Toast.makeText(context, "请升级至最新版本后再尝试", Toast.LENGTH_LONG).show();
    }

    /**
     * A second catch layer; HandlerDispatcher already catches its own exceptions.
     */
    public void dispatch(Context context, RouterParams params) {
        try {
            handlerRegistry.dispatch(context, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a rule produced params, whether or not a handler then acted on them. If a
     * rule throws, the error is printed, an upgrade toast is shown, and false is returned.
     */
    public boolean routeUri(Context context, Uri uri) {
        if(uri == null) {
            return false;
        }
        try {
            RouterParams params = uriRegistry.route(uri);
            if (params != null) {
                dispatch(context, params);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showUpgradeToast(context);
        }
        return false;
    }

    public boolean routeUrl(Context context, String url) {
        // A null or empty url returns false without parsing.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return routeUri(context, Uri.parse(url));
    }
}
