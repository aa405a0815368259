/*
 * Builds the bottom bar of the first logout agreement screen, with a tick box row and an agree
 * button. Agree opens LogoutAgreementConfirmActivity only while the box is ticked; otherwise it
 * shows a toast. That screen is started with request code 1001, and a RESULT_OK under that code
 * closes this screen as well.
 */
package com.netease.mkey.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.mkey.R;

import app.image2.ViewUtils;

public class LogoutAgreementExplainActivity extends AgreementActivity {

    /** 协议勾选图标 */
    private ImageView selectIcon;

    /** 用户协议是否已勾选 */
    private boolean agreed;

    /**
     * Uses startActivity with no request code, so nothing is returned to the caller. context must
     * not be null.
     */
    public static void start(@NonNull Context context) {

        Intent intent = new Intent(context, LogoutAgreementExplainActivity.class);

        context.startActivity(intent);
    }

    @Override
    public void setBottomLayout(FrameLayout frameLayout) {

        // attachToRoot is false here, and addView at the end attaches the bar to the frame.
        View rootView = LayoutInflater.from(this)
                .inflate(R.layout.layout_logout_agree_action, frameLayout, false);

        LinearLayout selectLayout = rootView.findViewById(R.id.layout_select);
        selectIcon = rootView.findViewById(R.id.iv_select);
        TextView agree = rootView.findViewById(R.id.tv_action_agree);

        // The box starts unticked each time the bar is built. Clicks anywhere on the row flip
        // agreed and the icon together.
        agreed = false;
        selectIcon.setImageResource(R.drawable.ic_logout_unselected);
        selectLayout.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View v) {
                agreed = !agreed;
                selectIcon.setImageResource(agreed ? R.drawable.ic_logout_selected : R.drawable.ic_logout_unselected);
            }
        });


        agree.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // agreed is checked at click time, so unticking the box blocks the next step
                // again.
                if (agreed) {
                    LogoutAgreementConfirmActivity.start(LogoutAgreementExplainActivity.this);
                } else {
                    showToast(getString(R.string.please_agree_and_meet_all_the_above_conditions_first));
                }
            }
        });


        frameLayout.addView(rootView);
        frameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 matches the one LogoutAgreementConfirmActivity.start uses, so a
        // finished logout closes this screen too.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public String getAgreementUrl() {
        return "https://h5.example/v1/61ef97ec0fcc03004b53a6f6/";
    }
}
