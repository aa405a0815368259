package com.netease.mkey.h5;

import com.netease.mkey.core.DataStructure;

/**
 * Written from its callers (no copy stands in the tree): the app's H5 settings, dropped with the user's data.
 */
public class H5Config {
    private static final H5Config INSTANCE = new H5Config();

    private DataStructure.H5Config config;

    public static H5Config getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        config = null;
    }
}
