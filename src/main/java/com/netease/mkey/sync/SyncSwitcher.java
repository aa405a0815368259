/*
 * Keeps one process-wide object over a PreferenceStore and answers two questions from a single
 * stored boolean: whether the switch is on, and whether sync applies to a given product.
 */
package com.netease.mkey.sync;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mkey.util.PreferenceStore;

/**
 * Written from its caller (GlRequestHelper): whether the companion app's requests are answered,
 * a stored setting that is on until it is turned off.
 */
public class SyncSwitcher {
    private static SyncSwitcher instance;
    private final PreferenceStore store;

    /**
     * Holding the application context means the singleton never keeps alive whichever activity
     * first asked for it.
     */
    private SyncSwitcher(Context context) {
        store = new PreferenceStore(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads asking at once cannot build two instances; once the
     * instance exists, the contexts passed by later calls are ignored.
     */
    public static synchronized SyncSwitcher getInstance(Context context) {
        if (instance == null) {
            instance = new SyncSwitcher(context);
        }
        return instance;
    }

    public boolean isResponseSwitchOn() {
        // A missing key reads as null, which counts as on; only a stored false turns the switch
        // off.
        Boolean on = store.getBoolean("sync_response_switch");
        return on == null || on;
    }

    /**
     * Written from its caller (MoreFragment's sync row): offered for a chosen product while the
     * switch above is on.
     */
    public boolean isGameSyncEnabled(String product) {
        // A null or empty product is never enabled, whatever the switch says.
        return !TextUtils.isEmpty(product) && isResponseSwitchOn();
    }
}
