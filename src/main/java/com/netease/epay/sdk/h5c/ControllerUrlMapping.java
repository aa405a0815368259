/*
 * A subclass is built with its mapping key and given a context through attachContext, then asked
 * for the url and the converted params. The defaults look up the key as a scene in H5cRouteUtil
 * and tag the params with it. An optional PreAction runs first and calls next to go on.
 */
package com.netease.epay.sdk.h5c;

import android.content.Context;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * How a native route is served by an H5 page instead: its page's url for the params, and the params
 * the page is called with.
 */
public abstract class ControllerUrlMapping {
    private final String urlMappingKey;
    /**
     * Null until attachContext is called; the default getH5cUrl passes it on, but
     * H5cRouteUtil.getH5cUrl does not read it.
     */
    protected Context context;
    /**
     * Work to do before the page opens, or null.
     */
    protected PreAction action;

    public ControllerUrlMapping(String urlMappingKey) {
        this.urlMappingKey = urlMappingKey;
    }

    public String getUrlMappingKey() {
        return urlMappingKey;
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    /**
     * The page's url, or null when the route stays native: by default the page of the scene named
     * by the key.
     */
    public String getH5cUrl(JSONObject nativeParams) {
        return H5cRouteUtil.getH5cUrl(context, urlMappingKey);
    }

    /**
     * The params the page is called with: by default the native ones with the scene.
     */
    public JSONObject convert(JSONObject nativeParams) {
        // The params object is changed in place and returned, so the caller's native params gain
        // h5cScene as well.
        LogicUtil.jsonPut(nativeParams, "h5cScene", urlMappingKey);
        return nativeParams;
    }

    public boolean hasBeforeAction() {
        return action != null;
    }

    public PreAction getAction() {
        return action;
    }

    /**
     * The pages of the scenes (scene to url) as the device registration named them.
     */
    protected Map<String, String> getLocalRouteMapping() {
        return H5cRouteUtil.getRoutes();
    }

    /**
     * Work done before the H5 page of a route is opened; next opens it.
     */
    public interface PreAction<T> {
        void execute(Context context, T fromController, JSONObject nativeParams, Runnable next);
    }
}
