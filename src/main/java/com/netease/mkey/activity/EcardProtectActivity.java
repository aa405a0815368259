/*
 * Shows the account from extra "urs" on the point-protection screen, or an empty field when the
 * extra is missing.
 */
package com.netease.mkey.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;

/**
 * Point protection of the account in extra "urs".
 */
public class EcardProtectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard_protect);
        setTitle("点数保护");
        // The key here is "urs", not the "1" the balance screen uses for the same kind of entry.
        DataStructure.EncodedEntry urs = (DataStructure.EncodedEntry) getIntent().getSerializableExtra("urs");
        ((TextView) findViewById(R.id.urs)).setText(urs == null ? "" : urs.value);
    }
}
