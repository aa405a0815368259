/*
 * Shows the identity-check methods from the intent as one button each, labelled with a localized
 * name. A click sends the method's raw code to the presenter.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.ChooseChangePhonePresenter;

import java.util.ArrayList;

/**
 * The ways the user may prove it is them before the phone changes, one button each; the chosen one
 * runs through ChooseChangePhonePresenter.
 */
public class ChangePhoneActivity extends AbsChangePhoneActivity<ChooseChangePhonePresenter> {

    public static void start(Context context, ArrayList<String> preCheckList) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        // The list rides as a String ArrayList extra. A null list is allowed and gives a page with
        // no buttons.
        intent.putStringArrayListExtra("preCheckList", preCheckList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_change_phone);
        LinearLayout llVerifyTypes = findViewById(R.id.ll_verify_types);
        ArrayList<String> preCheckList = getIntent().getStringArrayListExtra("preCheckList");
        // Without the extra the container stays empty, so the user has no method to choose.
        if (preCheckList == null) {
            return;
        }
        // Buttons follow the server's order. Because verifyType is final, each listener captures
        // its own code rather than the last one in the loop.
        for (final String verifyType : preCheckList) {
            Button button = new Button(this);
            button.setText(verifyTypeName(verifyType));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter receives the raw code, for example FACE_RECOGNITION, not the
                    // label on the button.
                    presenter.startOperation(verifyType);
                }
            });
            llVerifyTypes.addView(button);
        }
    }

    private String verifyTypeName(String verifyType) {
        if ("SHORT_PAY_PASSWORD&MOBILE_SMS".equals(verifyType)) {
            return getString(R.string.epaysdk_rephone_by_short_pwd);
        } else if ("PAY_PASSWORD&MOBILE_SMS".equals(verifyType)) {
            return getString(R.string.epaysdk_rephone_by_long_pwd);
        } else if ("FACE_RECOGNITION".equals(verifyType)) {
            return getString(R.string.epaysdk_rephone_by_face);
        }
        // An unknown code is shown as its own raw string instead of being dropped, so a method the
        // server adds later still gets a button.
        return verifyType;
    }
}
