/*
 * Keeps string key-value stats for an activity; addStat stores each pair, replacing any earlier
 * value under the same key.
 */
package com.netease.mkey.core;

import android.content.Context;
import android.os.AsyncTask;

public class DataLoadTask extends
        AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.CredentialStore>> {

    private EkeyDb database;

    private Context context;

    private ServerApi client;

    public DataLoadTask(Context context, EkeyDb database) {
        this.context = context;
        this.database = database;
    }

    @Override
    protected DataStructure.ResultBuilder<DataStructure.CredentialStore> doInBackground(Void... params) {
        // The client is built on each run with the server time offset stored in the database.
        client = new ServerApi(context, database.getServerTimeOffset());
        try {
            DataStructure.ResultBuilder<DataStructure.CredentialStore> builder = new DataStructure.ResultBuilder<DataStructure.CredentialStore>();
            DataStructure.CredentialStore userInfo = client
                    .fetchNotificationConfig(database.getUserId());
            builder.setValue(userInfo);
            return builder;
        } catch (ServerApi.ApiException e) {
            DataStructure.ResultBuilder<DataStructure.CredentialStore> builder = new DataStructure.ResultBuilder<DataStructure.CredentialStore>();
            builder.setError(e.getCode(), e.getMessage());
            return builder;
        }
    }

    @Override
    protected void onPostExecute(DataStructure.ResultBuilder<DataStructure.CredentialStore> builder) {
        super.onPostExecute(builder);
        // On failure the previous userInfo stays in place.
        if (builder.hasValue) {
            DeviceInfo.userInfo = builder.value;
        }
    }

}
