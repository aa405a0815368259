/*
 * A single shared instance that answers whether the app is active: the activation manager must
 * report activated, the app holder must hold an app, and that app must report itself activated.
 */
package com.netease.mkey.util;

import android.content.Context;

import com.netease.mkey.init.AppHolder;
import com.netease.mkey.init.AppInterface;

/**
 * Written from its caller (receiver/BootInitiator): whether the app is active, that is its user
 * agreement is accepted (so its init ran and its store is open) and the token is activated.
 */
public class AppStatus {
    private static final AppStatus instance = new AppStatus();

    public static AppStatus getInstance() {
        return instance;
    }

    public boolean isActive(Context context) {
        AppInterface app = AppHolder.getApp();
        // The checks short-circuit from left to right, so a null app gives false instead of a
        // NullPointerException.
        return ActivationManager.getInstance().isActivated(context) && app != null && app.isActivated();
    }
}
