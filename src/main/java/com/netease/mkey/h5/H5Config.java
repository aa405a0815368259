/*
 * Keeps one process-wide copy of the server's H5 settings and answers questions about it. Every
 * accessor is synchronized on the single instance, so a reader never sees config change partway
 * through a call. Each getter returns null while no config is held, so callers must handle null
 * lists and arrays.
 */
package com.netease.mkey.h5;

import com.google.gson.JsonArray;
import com.netease.mkey.core.DataStructure;

import java.util.List;

/**
 * Written from its callers (no copy stands in the tree): the app's H5 settings, dropped with the user's data.
 */
public class H5Config {
    private static final H5Config INSTANCE = new H5Config();

    private DataStructure.H5Config config;

    public static H5Config getInstance() {
        return INSTANCE;
    }

    /**
     * After reset, every getter returns null and isEnabled returns false.
     */
    public synchronized void reset() {
        config = null;
    }

    // The recharge tab shows the H5 recharge centre only when the server turned it on.
    public synchronized boolean isEnabled() {
        // Boolean.TRUE.equals treats a null activateH5 as off.
        return config != null && Boolean.TRUE.equals(config.activateH5);
    }

    public synchronized List<String> getHosts() {
        // Returns the config's own list, not a copy, so changes made through it show in later
        // calls.
        return config == null ? null : config.authorizeTrustPages;
    }

    public synchronized List<String> getWhiteList() {
        return config == null ? null : config.commonAuthorizeTrustPages;
    }

    // Null until the server sent the bridge rules; JsHandlerConfig then reads the ones shipped in assets.
    public synchronized JsonArray getJsBridgeDomainWhitelist() {
        return config == null ? null : config.domainWhitelist;
    }

    public synchronized JsonArray getJsBridgeHandlers() {
        return config == null ? null : config.handlers;
    }
}
