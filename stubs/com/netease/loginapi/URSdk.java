// Stand-in for the URS login SDK's URSdk (com.netease.loginapi), which no registry serves: it keeps the
// products' configs and global error handlers and hands out request objects (URSAPI) bound to a callback.
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class URSdk {
    private static final Map<String, NEConfig> configs = new HashMap<>();
    private static final List<URSErrorHandler> globalErrorHandlers = new ArrayList<>();
    private static Context context;

    static synchronized void register(Context appContext, NEConfig config) {
        context = appContext;
        configs.put(config.getProduct(), config);
    }

    public static synchronized NEConfig getConfig(String product) {
        return configs.get(product);
    }

    public static synchronized void addGlobalErrorHandler(URSErrorHandler handler) {
        globalErrorHandlers.add(handler);
    }

    /** True when a global handler registered for this error type took the error. */
    public static synchronized boolean handleGlobally(URSAPI urs, int type, int errorCode, String url, Object tag) {
        for (URSErrorHandler handler : globalErrorHandlers) {
            if (handler.getErrorType() == type && handler.handle(context, urs, errorCode, -1, url, tag)) {
                return true;
            }
        }
        return false;
    }

    public static URSAPI attach(String product, URSAPICallback callback) {
        return new URSAPI(getConfig(product), callback);
    }

    public static Builder customize(String product, URSAPICallback callback) {
        return new Builder(product, callback);
    }

    public static class Builder {
        private final String product;
        private final URSAPICallback callback;

        Builder(String product, URSAPICallback callback) {
            this.product = product;
            this.callback = callback;
        }

        public URSAPI build() {
            return attach(product, callback);
        }
    }
}
