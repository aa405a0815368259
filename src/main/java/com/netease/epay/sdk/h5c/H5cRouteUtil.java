/*
 * One static scene-to-url map, guarded by the class lock, is replaced as a whole by setRoutes and
 * read either by scene or as a copy.
 */
package com.netease.epay.sdk.h5c;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.model.H5cRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The H5 pages of the scenes, as the device registration named them.
 */
public class H5cRouteUtil {
    private static final Map<String, String> routes = new HashMap<>();

    public static synchronized void setRoutes(List<H5cRoute> h5cRoutes) {
        routes.clear();
        if (h5cRoutes != null) {
            for (H5cRoute route : h5cRoutes) {
                // Null routes and empty scenes are skipped; a repeated scene keeps the later url,
                // and a null url is stored as it is.
                if (route != null && !TextUtils.isEmpty(route.scene)) {
                    routes.put(route.scene, route.url);
                }
            }
        }
    }

    public static synchronized Map<String, String> getRoutes() {
        // Returns a copy, so callers cannot change the shared map.
        return new HashMap<>(routes);
    }

    public static synchronized String getH5cUrl(Context context, String scene) {
        return scene != null ? routes.get(scene) : null;
    }

    /**
     * The H5 page a native flow may fall back to for the scene (null when there is none).
     */
    public static String getDemoteH5cUrl(String scene) {
        return getH5cUrl(null, scene);
    }
}
