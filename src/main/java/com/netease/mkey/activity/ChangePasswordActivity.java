package com.netease.mkey.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Password change of the account whose key is in extra "1".
 */
public class ChangePasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.netease.mkey.R.layout.activity_ecard_protect);
        setTitle("修改密码");
        ((TextView) findViewById(com.netease.mkey.R.id.urs)).setText(String.valueOf(getIntent().getExtras().get("1")));
    }
}
