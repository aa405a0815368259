/*
 * Takes the account passed in and queries its balances in the background through ServerApi, using
 * the stored device id and server time offset. onCreate shows the account's value, wires the
 * recharge button and starts the query only when an account was passed. The task shows a progress
 * dialog, then either fills the two balance fields or shows the server's message.
 */
package com.netease.mkey.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;

/**
 * Shows the point balances of the account in extra "1". The recharge button ends with RESULT_OK,
 * which sends the main screen to the recharge tab.
 */
public class BalanceEnquiryActivity extends BaseActivity {
    /**
     * Null when the extra is missing; then no query is made and the account field shows an empty
     * string.
     */
    private DataStructure.EncodedEntry urs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_enquiry);
        setTitle("余额查询");
        urs = (DataStructure.EncodedEntry) getIntent().getSerializableExtra("1");
        ((TextView) findViewById(R.id.urs)).setText(urs == null ? "" : urs.value);
        findViewById(R.id.recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        if (urs != null) {
            new BalanceTask().execute();
        }
    }

    private class BalanceTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.BalanceQueryResult>> {
        @Override
        protected void onPreExecute() {
            showProgress("正在查询，请稍候...");
        }

        @Override
        protected DataStructure.ResultBuilder<DataStructure.BalanceQueryResult> doInBackground(Void... params) {
            // Runs off the main thread; the query goes by the entry's key, while the screen shows
            // its value.
            return new ServerApi(BalanceEnquiryActivity.this, ekeyDb.getServerTimeOffset())
                    .queryBalance(ekeyDb.getDeviceId(), urs.key);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<DataStructure.BalanceQueryResult> result) {
            // Dismissed first, so the dialog goes away even when the screen is closing and nothing
            // else is updated.
            dismissProgress();
            if (isFinishing()) {
                return;
            }
            // On failure only the message is shown, and both balance fields keep their layout
            // text.
            if (!result.hasValue) {
                showMessage(result.message);
                return;
            }
            ((TextView) findViewById(R.id.balance_common)).setText(String.valueOf(result.value.commonPoints));
            ((TextView) findViewById(R.id.balance_consignment)).setText(String.valueOf(result.value.consignmentPoints));
        }
    }
}
