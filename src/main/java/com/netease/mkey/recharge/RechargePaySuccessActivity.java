/*
 * Success screen for a recharge payment. start() stores the class of the screen to return to in
 * the intent; onCreate reads it back and wires the complete button to onBackPressed. onBackPressed
 * brings that screen back to the top with CLEAR_TOP and SINGLE_TOP or, with no origin, simply
 * finishes.
 */
package com.netease.mkey.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;

import app.image2.ViewUtils;

import java.io.Serializable;

public class RechargePaySuccessActivity extends BaseActivity {

    private Class<?> originClass;

    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves originClass null, so leaving this screen only finishes it.
            Serializable serializable = intent.getSerializableExtra("originClass");
            if (serializable != null) {
                this.originClass = (Class<?>) serializable;
            }
        }
    }

    public static void start(Activity activity, Class<?> originClass) {
        Intent intent = new Intent(activity, RechargePaySuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("originClass", originClass);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void initView() {
        setTitle("充值成功");
        ((TextView) findViewById(R.id.tv_complete)).setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent back;
        if (originClass != null) {
            back = new Intent(this, originClass);
            // Reuses an existing origin instance and clears the screens above it rather than
            // opening a new one.
            back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(back);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay_success);
        readExtras();
        initView();
    }

}
