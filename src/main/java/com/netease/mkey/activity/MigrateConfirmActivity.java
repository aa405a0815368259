/*
 * Asks, after a successful scan, whether to upgrade through migration. Skip returns
 * RESULT_CANCELED and closes the screen. Upgrade returns RESULT_OK and starts migration through
 * MigrateHelper, without finishing this screen. Each resume logs an ad-place exposure event and
 * each upgrade tap logs a click event, both with the same parameters. On each resume a pending URI
 * or else a pending request is handled, and a migration status sync runs 500 ms later.
 */
package com.netease.mkey.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.mkey.R;
import com.netease.mkey.pagelog.PageLogger;
import com.netease.mkey.pagelog.event.PageEventType;
import com.netease.mkey.pagelog.tracker.PageUtils;
import com.netease.mkey.migrate.AdConfigManager;
import com.netease.mkey.migrateV2.MigrateHelper;
import com.netease.mkey.migrateV2.MigrateLauncher;
import com.netease.mkey.sync.GlRequestHelper;

public class MigrateConfirmActivity extends BaseActivity {

    @OnClick(R.id.tv_skip)
    public void onClickSkip() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.tv_upgrade)
    public void onClickUpgrade() {
        setResult(RESULT_OK);
        // The string passed in labels where the migration was started from.
        MigrateHelper.startMigration(this, "(scan success) confirm update");

        // Event logging is wrapped so that any exception in it is dropped and cannot affect the
        // upgrade.
        try {
            PageLogger.ParamBuilder builder = new PageLogger.ParamBuilder();
            builder.addParam("page_id", PageUtils.getActivityPageId(this));
            builder.addParam("type", "5");

            String game = AdConfigManager.loadAdConfigGame(this);
            // An empty game value is logged as -9999; url and content are always logged as -9999.
            builder.addParam("game", TextUtils.isEmpty(game) ? "-9999" : game);
            builder.addParam("url", "-9999");
            builder.addParam("content", "-9999");
            PageLogger.logEventWithParams(PageEventType.CLK_AD_PLACE, builder.getParams());
        } catch (Exception e) {
            // ignore
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migrate_confirm);
        setTitle(getResources().getString(R.string.migrate_confirm));
        // Bound after setContentView because ButterKnife looks up tv_skip and tv_upgrade in the
        // inflated layout, and it throws if either one is missing.
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Posted 500 ms later on a Handler for the current, main looper, so the status sync runs
        // after the screen has resumed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MigrateHelper.syncMigrateStatus(MigrateConfirmActivity.this);
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            PageLogger.ParamBuilder builder = new PageLogger.ParamBuilder();
            builder.addParam("page_id", PageUtils.getActivityPageId(this));
            builder.addParam("type", "5");
            String game = AdConfigManager.loadAdConfigGame(this);
            builder.addParam("game", TextUtils.isEmpty(game) ? "-9999" : game);
            builder.addParam("url", "-9999");
            builder.addParam("content", "-9999");
            PageLogger.logEventWithParams(PageEventType.EXPOSURE_AD_PLACE, builder.getParams());
        } catch (Exception e) {
            // ignore
        }
        // A pending URI takes priority. The pending request is consumed only when handlePendingUri
        // returns false.
        if (!MigrateLauncher.handlePendingUri(this)) {
            GlRequestHelper.consumePendingRequest(this);
        }
    }
}
