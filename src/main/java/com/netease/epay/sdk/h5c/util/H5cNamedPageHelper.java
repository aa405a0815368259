/*
 * Builds an H5C page's report name from the "h5c" controller's scene.
 */
package com.netease.epay.sdk.h5c.util;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;

/**
 * The name an H5C page goes by in the SDK's page reports: the container and its scene.
 */
public class H5cNamedPageHelper {

    public static String getPageName(Fragment fragment) {
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        String scene = controller != null ? controller.getH5cScene() : null;
        // For example the scene "pay" gives "H5C_pay", and with no controller or an empty scene
        // the name is plain "H5C".
        return TextUtils.isEmpty(scene) ? "H5C" : "H5C_" + scene;
    }
}
