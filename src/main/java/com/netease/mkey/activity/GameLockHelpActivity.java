/*
 * Shows one help topic: intent extra "0" becomes the screen title and extra "1" is rendered as
 * HTML into the description view. The activity closes if either extra is missing.
 */
package com.netease.mkey.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.mkey.R;

public class GameLockHelpActivity extends BaseActivity {
    @BindView(R.id.description)
    protected TextView mDescriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamelock_help);
        ButterKnife.bind(this);
        String title = getIntent().getStringExtra("0");
        String description = getIntent().getStringExtra("1");
        if (title == null || description == null) {
            finish();
            return;
        }
        setTitle(title);
        // Html.fromHtml turns the markup from the lock config into styled text.
        mDescriptionView.setText(Html.fromHtml(description));
    }
}
