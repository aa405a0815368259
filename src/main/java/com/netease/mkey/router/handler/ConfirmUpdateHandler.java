/*
 * Handles type-1 params by starting migration from the activity that AppLifecycleManager currently
 * reports, passing a fixed source label and the url carried by the params.
 */
package com.netease.mkey.router.handler;

import android.content.Context;

import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.migrateV2.MigrateHelper;
import com.netease.mkey.router.BaseRouteHandler;
import com.netease.mkey.router.RouterParams;

public class ConfirmUpdateHandler extends BaseRouteHandler {

    @Override
    public void handle(Context context, RouterParams params) {
        MigrateHelper.launchMigration(AppLifecycleManager.getInstance().getCurrentActivity(), "(link jump) confirm update", params.getUrl());
    }

    @Override
    public int getType() {
        // Must equal the type that MkeyUrlRouteRule gives its RouterParams, or the handler never
        // matches.
        return 1;
    }
}
