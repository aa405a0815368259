/*
 * Downloads the event-alarm config for the activity's game account, parses it and stores its
 * compat form, all off the main thread. Back on the main thread it stops the refresh spinner. A
 * config updates the shared last-sync time and reloads the events. A failure is shown only when
 * the sync was forced. Failure text travels from the background step to the main thread in error.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.util.HttpClient2;
import com.netease.mkey.widget.CommonUtils;

/**
 * Written from its callers (no copy stands in the tree): fetches the game's recent events from the
 * events address the messenger keeps (its prefix and the game id), stores them and lists them again.
 * A failed fetch keeps the stored list; a sync the user asked for says why it failed.
 */
class SyncEventsTask extends AsyncTask<Void, Void, DataStructure.EventAlarmConfig> {
    private final GameAssistantAlarmActivity activity;
    private final boolean forceSync;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible to the main thread, so no locking is needed.
     */
    private String error;

    SyncEventsTask(GameAssistantAlarmActivity activity, boolean forceSync) {
        this.activity = activity;
        this.forceSync = forceSync;
    }

    /**
     * Pending counts as running, so a task that has been created but not yet executed also reports
     * true.
     */
    boolean isRunning() {
        return getStatus() != Status.FINISHED;
    }

    @Override
    protected DataStructure.EventAlarmConfig doInBackground(Void... params) {
        String pid = activity.gameInfo.account;
        try {
            // The account id is appended to the stored prefix with no separator, so the prefix
            // must end where the id begins.
            String json = HttpClient2.requestString(HttpClient2.HTTP_GET, activity.dataStore.getRecentEventsUrl() + pid,
                    null, null, 12000, 7000);
            DataStructure.EventAlarmConfig config = CommonUtils.fromJsonString(json, DataStructure.EventAlarmConfig.class);
            // A body that does not parse leaves the stored config as it was.
            if (config == null) {
                error = "数据解析失败，请稍后再试！";
                return null;
            }
            config = config.getCompat();
            // Saved before returning, so the store holds the new config even if the screen is gone
            // by the time onPostExecute runs.
            activity.dataStore.saveEventAlarmConfig(pid, config);
            return config;
        } catch (HttpClient2.HttpException e) {
            error = CommonUtils.getNetworkErrorMessage(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(DataStructure.EventAlarmConfig config) {
        activity.mSwipeToRefreshContainer.setRefreshing(false);
        if (config != null) {
            // Static, so all instances of the screen share it; elapsedRealtime keeps counting
            // through sleep and is not affected by wall-clock changes.
            GameAssistantAlarmActivity.lastSyncTime = SystemClock.elapsedRealtime();
            activity.loadEvents(config, false);
        } else if (forceSync) {
            // Background syncs fail silently; error is set on both null-returning paths, so a
            // message exists here.
            activity.showToast(error);
        }
    }
}
