/*
 * Runs one migrate request and applies its result. MigrateTask calls ServerApi in the background
 * with the database's user id. On the main thread it stores the returned credential store in
 * DeviceInfo.userInfo, saves the selected account and device id, clears the migrate flag and
 * notifies the callback. startMigrate uses a static running flag shared by all instances, so only
 * one task runs at a time. It skips the network when userInfo is present and the database flag is
 * disabled, unless forced.
 */
package com.netease.mkey.migrate;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;

import java.lang.ref.WeakReference;

/**
 * 将军令迁移
 * */
@SuppressWarnings("deprecation")
public class MigrateManager {

    private final EkeyDb db;

    public MigrateManager(EkeyDb db) {
        this.db = db;
    }

    public interface MigrateCallback {
        void onSuccess();
        void onError(long code, String message);
    }

    /**
     * Sends both outcomes to onFinished, for callers that only need to know the request ended.
     */
    public static abstract class SimpleMigrateCallback implements MigrateCallback {

        public abstract void onFinished();

        @Override public void onSuccess() {
            onFinished();
        }

        @Override public void onError(long code, String message) {
            onFinished();
        }
    }

    /**
     * Static, so it is shared by every MigrateManager. It is set before a task executes and reset
     * at the end of onPostExecute.
     */
    private static boolean running;
    private MigrateCallback callback = null;

    public static class MigrateTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.CredentialStore>> {

        private EkeyDb db;
        private ServerApi api;
        private MigrateCallback callback;
        /**
         * A weak reference, so the pending task does not keep the Context alive.
         */
        private WeakReference<Context> contextRef;

        public MigrateTask(Context context, EkeyDb db, MigrateCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.db = db;
            this.callback = callback;
        }

        @Override
        protected DataStructure.ResultBuilder<DataStructure.CredentialStore> doInBackground(Void... params) {
            // When the context has already been collected, api stays null, the call below throws
            // NullPointerException, and the catch turns it into code -1.
            if (contextRef.get() != null) {
                api = new ServerApi(contextRef.get(), db.getServerTimeOffset());
            }
            try {
                DataStructure.ResultBuilder<DataStructure.CredentialStore> exchange2Result = new DataStructure.ResultBuilder<>();
                exchange2Result.setValue(api.fetchNotificationConfig(db.getUserId()));
                return exchange2Result;
            } catch (ServerApi.ApiException er) {
                DataStructure.ResultBuilder<DataStructure.CredentialStore> apiErrResult = new DataStructure.ResultBuilder<>();
                apiErrResult.setError(er.getCode(), er.getErrorMessage());
                return apiErrResult;
            }
            catch (NullPointerException er) {
                DataStructure.ResultBuilder<DataStructure.CredentialStore> localErrorResult = new DataStructure.ResultBuilder<>();
                localErrorResult.setError(-1, "上下文被回收或者页面不存在");
                return localErrorResult;
            }
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<DataStructure.CredentialStore> result) {
            super.onPostExecute(result);

            // On success, the entry matching the saved selected account is written back, the
            // migrate flag is cleared and the returned token is saved as the device id.
            if (result.hasValue) {
                DeviceInfo.userInfo = result.value;
                DataStructure.EncodedEntry encodedEntry = DeviceInfo.userInfo.findEntryOrFirst(db.getSelectedAccount());
                if (encodedEntry != null) {
                    db.saveSelectedAccount(encodedEntry.getEncoded());
                }
                db.setMigrateFlag(false);
                db.saveDeviceId(DeviceInfo.userInfo.token);
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                // Code -1 (context lost) is not reported, so the callback gets neither success nor
                // error; running is still reset below.
                if (callback != null && result.code != -1) {
                    callback.onError(result.code, result.message);
                }
            }
            running = false;
        }
    }

    public synchronized void start(Context context) {
        startMigrate(context, false);
    }

    /**
     * The callback is captured when the task starts, so a later setCallback does not reach a
     * running task. Example: with forceStart false, userInfo already set and the flag disabled,
     * onSuccess fires immediately and no task starts.
     */
    public synchronized void startMigrate(Context context, boolean forceStart) {
        if (running) {
            return;
        }
        if (!forceStart && DeviceInfo.userInfo != null && !db.isFlagEnabled()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        running = true;
        MigrateTask exchangeTask = new MigrateTask(context, db, callback);
        exchangeTask.execute();
    }

    public void setCallback(MigrateCallback callback) {
        this.callback = callback;
    }
}
