/*
 * Shows a static help page about linking a mobile number, opened from the bind screen's help
 * button.
 */
package com.netease.mkey;

import android.os.Bundle;

public class BindUrsMobileHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind_urs_mobile_help);
        setHeaderTitle("关联手机帮助");
    }
}
