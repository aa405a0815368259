/*
 * Keeps a shared map from scene keys to ControllerUrlMapping classes. create builds a new instance
 * through the class's single-String constructor. It returns null when H5CController cannot be
 * loaded, when the scene has no entry, or when construction fails.
 */
package com.netease.epay.sdk.h5c;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

@Keep
public class ControllerUrlMappingFactory {

    private static Map<String, Class<? extends ControllerUrlMapping>> sMapping = new HashMap<>();

    /**
     * Once this runs, H5CController's static registrations stay gone, because its class
     * initializer never reruns.
     */
    public static void clear() {
        sMapping.clear();
    }

    public static ControllerUrlMapping create(String h5cScene) {
        try {
            // Class.forName initializes H5CController, so its static block fills the map before
            // the lookup below.
            Class.forName("com.netease.epay.sdk.h5c.H5CController");
        } catch (ClassNotFoundException e) {
            LogUtil.w("H5C", "H5CController not found, ignore it.");
            return null;
        }
        Class clazz = sMapping.get(h5cScene);
        if (clazz == null) return null;
        try {
            ControllerUrlMapping controllerUrlMapping = (ControllerUrlMapping) clazz.getConstructor(new Class[]{String.class}).newInstance(h5cScene);
            return controllerUrlMapping;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void register(String h5cScene, Class<? extends ControllerUrlMapping> controllerUrlMapping) {
        sMapping.put(h5cScene, controllerUrlMapping);
    }
}
