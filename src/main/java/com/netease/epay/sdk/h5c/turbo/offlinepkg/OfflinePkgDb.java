/*
 * Describes the offline-package database to DbHelper: one table built from OfflinePkgInfo, a fixed
 * file name and schema version 1. init registers it with DbHelper once per process. The static
 * flag is read and written only inside the synchronized init, so repeated or concurrent calls do
 * nothing after the first success.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;

import com.netease.epay.sdk.base.db.Database;
import com.netease.epay.sdk.base.db.DbHelper;
import com.netease.epay.sdk.base.db.DbTable;
import com.netease.epay.sdk.base.db.Table;

import java.util.Collections;
import java.util.List;

/**
 * The database of the installed offline packages (one OfflinePkgInfo row each).
 */
public class OfflinePkgDb implements Database {
    /**
     * Set only after DbHelper.init returns, so if that call throws the flag stays false and a
     * later init tries again.
     */
    private static boolean inited;

    public static synchronized void init(Context context) {
        if (!inited) {
            DbHelper.init(context, Collections.<Database>singletonList(new OfflinePkgDb()));
            inited = true;
        }
    }

    @Override
    public List<Table> getTables() {
        return Collections.<Table>singletonList(new DbTable(OfflinePkgInfo.class));
    }

    @Override
    public String getName() {
        return "epaysdk_h5c_offline_pkg.db";
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
