/*
 * Page where the user types the new phone number. The button hands the number and the uuid from
 * the identity check to the presenter.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.BindNewPhonePresenter;

/**
 * The new phone's number, after the user proved it is them (the uuid of that check comes along);
 * BindNewPhonePresenter sends its SMS code and opens VerifyPhoneActivity.
 */
public class BindNewPhoneActivity extends AbsChangePhoneActivity<BindNewPhonePresenter> {

    public static void start(Context context, String uuid) {
        Intent intent = new Intent(context, BindNewPhoneActivity.class);
        // The uuid travels as an intent extra. FLAG_ACTIVITY_NEW_TASK is not set, so a caller
        // passing a context that is not an Activity would make startActivity throw.
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_bind_new_phone);
        final EditText etPhone = findViewById(R.id.et_phone);
        Button btnNext = findViewById(R.id.btn_next);
        new EditBindButtonUtil(btnNext).addEditText(etPhone);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments go in the order phone, then uuid. The uuid is read from the intent at
                // click time, so a missing extra arrives as null. The number is passed raw.
                presenter.startOperation(etPhone.getText().toString(), getIntent().getStringExtra("uuid"));
            }
        });
    }
}
