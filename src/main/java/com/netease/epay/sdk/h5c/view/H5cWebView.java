/*
 * Adds three things to the base web view: a reference to its delegate, a string-keyed map where
 * bridge handlers keep objects between calls, and a single slot for the handler waiting on an
 * activity's result. All of it lives as long as the view, and the map is a plain unsynchronized
 * HashMap.
 */
package com.netease.epay.sdk.h5c.view;

import android.content.Context;

import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.h5c.ui.H5CWebViewDelegate;
import com.netease.epay.sdk.h5c.util.ActivityResultCallbackHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The H5 container's web view: it knows its delegate (for the offline package counts), the
 * objects its bridge handlers keep between calls, and who waits for an activity's result.
 */
public class H5cWebView extends BaseWebView {
    public H5CWebViewDelegate h5CWebViewDelegate;
    private final Map<String, Object> objs = new HashMap<>();
    private ActivityResultCallbackHandler pageResultCallback;

    public H5cWebView(Context context) {
        super(context);
    }

    public void attachH5CWebViewDelegate(H5CWebViewDelegate delegate) {
        this.h5CWebViewDelegate = delegate;
    }

    public void registerObj(String key, Object obj) {
        // Registering again under the same key replaces the earlier object.
        objs.put(key, obj);
    }

    public Object getObj(String key) {
        return objs.get(key);
    }

    public void removeObj(String key) {
        objs.remove(key);
    }

    public ActivityResultCallbackHandler getPageResultCallback() {
        return pageResultCallback;
    }

    /**
     * Only one handler is held, so setting a new one replaces the one before.
     */
    public void setPageResultCallback(ActivityResultCallbackHandler callback) {
        this.pageResultCallback = callback;
    }
}
