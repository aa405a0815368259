/*
 * A static entry point that returns whatever banner MigrateHelper has stored for the given
 * context. It adds no logic, caching or defaults of its own.
 */
package com.netease.mkey.migrateV2;

import android.content.Context;

import com.netease.mkey.core.GameLockApi;

/**
 * Written from its caller: the migration under way, as the server last told it (the notice
 * MigrateHelper keeps while the token is moving to the companion app); null when none is.
 */
public class MigrationManager {
    public static GameLockApi.Banner getMigrationInfo(Context context) {
        return MigrateHelper.loadBlockStatus(context);
    }
}
