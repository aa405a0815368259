/*
 * Shows a help screen whose title and HTML-formatted body arrive as intent extras "0" and "1", and
 * closes at once if either is missing.
 */
package com.netease.mkey.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.netease.mkey.R;
import com.netease.mkey.ui.base.BaseActivity2;

public class GameLockHelpActivity extends BaseActivity2 {

    @InjectView(R.id.description)
    protected TextView mDescriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamelock_help);
        ButterKnife.inject(this);
        String title = getIntent().getStringExtra("0");
        String description = getIntent().getStringExtra("1");
        if (title == null || description == null) {
            finish();
        } else {
            setTitleText(title);
            // Html.fromHtml turns the markup into styled text, so tags in the extra render as
            // formatting rather than appearing literally.
            mDescriptionView.setText(Html.fromHtml(description));
        }
    }
}
