/*
 * Routes Watch reports to the backend. init records the app package, device ID and whether
 * batching is on, registers the upload action and initialises PacManClient in a posted task. eat
 * then either queues a report's JSON under one action key, for the action to combine and upload
 * later, or uploads it at once through SoldierOver. eatWithIpInfo first fetches extra info and
 * attaches it before eating, and gg removes the action key from PacManClient when batching is on.
 */
package com.netease.epay.sdk.datac.soldier;

import android.content.Context;

import com.netease.epay.logs.pacman.PacManAction;
import com.netease.epay.logs.pacman.PacManClient;
import com.netease.epay.logs.pacman.StringCache;
import com.netease.epay.sdk.datac.ParamsPool;
import com.netease.epay.sdk.datac.SoldierOver;
import com.netease.epay.sdk.datac.SoldierQueryIp;

import java.util.LinkedList;
import java.util.UUID;

public class PacManHelper {
    private static final Long CYCLE_TIME = Long.valueOf(30000);
    private static final int BATCH_SIZE = 50;
    private static final int MODE_SIZE = 10;
    /**
     * 5 * 1024 * 1024 = 5,242,880, returned as the cache's maxSize.
     */
    private static final int MAX_DB_BATCH_SIZE = 5 * 1024 * 1024;
    private static final String PACMAN_ACTION_KEY = "EPAY_SDK";

    /**
     * Set only by init; until then eat takes the direct SoldierOver path and gg does nothing.
     */
    private static boolean pacmanSwitch = false;

    private static String dev_uuid = null;

    private static final StringCache config = new StringCache() {
        @Override
        public long executeInterval() {
            return CYCLE_TIME;
        }

        @Override
        public long maxSize() {
            return MAX_DB_BATCH_SIZE;
        }

        @Override
        public int batchSize() {
            return BATCH_SIZE;
        }

        @Override
        public void handleException(Exception e) {
        }
    };

    private static final PacManAction pacManAction = new PacManAction() {

        @Override
        public boolean execute(LinkedList<String> messages) {

            if (messages != null && messages.size() > 0) {
                return SoldierHttp.upload(SoldierUtil.combineSoldier(messages), true);
            } else {
                return true;
            }

        }

        @Override
        public int actionMode() {
            return MODE_SIZE;
        }
    };

    public static void eat(Watch w) {
        if (w == null) {
            return;
        }

        Watch.Interceptor i = w.interceptor;
        // An interceptor returning true consumes the report, and nothing is queued or uploaded.
        if (i != null && i.intercept(w)) {
            return;
        }

        if (pacmanSwitch) {
            String json = w.toJsonString();
            PacManClient.getInstance().add(PACMAN_ACTION_KEY, json);
        } else {
            new SoldierOver(w).upload();
        }
    }

    public static void eatWithIpInfo(final Watch w) {
        if (w == null) {
            return;
        }

        SoldierQueryIp queryIp = new SoldierQueryIp() {
            @Override
            public void finish(String result) {
                // The fetched info is null when the lookup failed; the report is eaten in every
                // case, but only after the network call finishes.
                if (w.extraInfo != null) {
                    w.extraInfo.add("NSToolInfo", result);
                }

                eat(w);
            }
        };
        queryIp.getIpInfo(SoldierHttp.getHttpClient());
    }

    protected static String getDevId() {
        // Without a device ID from init, each call returns a new random UUID, so values differ
        // between calls.
        if (dev_uuid == null) {
            return UUID.randomUUID().toString();
        } else {
            return dev_uuid;
        }
    }

    public static void gg() {
        if (pacmanSwitch) {
            PacManClient.getInstance().remove(new String[]{PACMAN_ACTION_KEY});
        }
    }

    public static void init(final Context context, String dev, boolean openPacman) {
        // The posted task captures the application context rather than the context passed in.
        final Context app = context.getApplicationContext();
        ParamsPool.appID = context.getPackageName();
        dev_uuid = dev;
        pacmanSwitch = openPacman;

        PacManClient.post(new PacManClient.Task() {
            @Override
            public void run() {
                PacManClient.init(app, config);
            }
        });

        // The action is registered directly after posting the init task, not inside it.
        PacManClient.registerAction(PACMAN_ACTION_KEY, pacManAction);
    }

    /**
     * Only stores the URL; SoldierHttp reads ParamsPool.sentryURL once when its class loads, so
     * this must run before SoldierHttp is first used to take effect.
     */
    public static void upLoadUrl(String url) {
        ParamsPool.sentryURL = url;
    }

}
