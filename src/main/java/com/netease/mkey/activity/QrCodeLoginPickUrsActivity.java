/*
 * Shows the display values of the bound accounts. On a tap, it sends the tapped account's key with
 * the scanned code to the server on a background task, closes on success and shows the server's
 * message otherwise. A missing store or entry list gives an empty list rather than a failure.
 */
package com.netease.mkey.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;

import java.util.ArrayList;

/**
 * Approves the login asked for by a scanned code (extra "qrcode") with the account the user picks
 * from the bound ones (extra "1").
 */
public class QrCodeLoginPickUrsActivity extends BaseActivity {
    /**
     * Kept from the starting intent so the background task can send it with whichever account is
     * tapped.
     */
    private String qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_product);
        setTitle("选择登录账号");
        qrcode = getIntent().getStringExtra("qrcode");
        DataStructure.CredentialStore userInfo = (DataStructure.CredentialStore) getIntent().getSerializableExtra("1");
        final ArrayList<DataStructure.EncodedEntry> entries = userInfo == null || userInfo.entries == null
                ? new ArrayList<DataStructure.EncodedEntry>() : userInfo.entries;
        ArrayList<String> names = new ArrayList<>();
        for (DataStructure.EncodedEntry entry : entries) {
            names.add(entry.value);
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap starts its own task. The list position maps straight into entries
                // because names were built in the same order.
                new ConfirmLoginTask(entries.get(position)).execute();
            }
        });
    }

    private class ConfirmLoginTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private final DataStructure.EncodedEntry urs;

        ConfirmLoginTask(DataStructure.EncodedEntry urs) {
            this.urs = urs;
        }

        @Override
        protected void onPreExecute() {
            showProgress("正在登录，请稍候...");
        }

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
            // Runs off the main thread. The token's user id and server time offset are read from
            // the shared database when the call is made.
            return new ServerApi(QrCodeLoginPickUrsActivity.this, ekeyDb.getServerTimeOffset())
                    .confirmQrCodeLogin(ekeyDb.getUserId(), urs.key, qrcode);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
            dismissProgress();
            // Progress is dismissed first in every case. If the screen is already closing, no
            // toast, finish or dialog is shown on it.
            if (isFinishing()) {
                return;
            }
            if (result.hasValue) {
                showToast("登录成功");
                finish();
            } else {
                dialogHelper.showMessage(result.message, "确定");
            }
        }
    }
}
