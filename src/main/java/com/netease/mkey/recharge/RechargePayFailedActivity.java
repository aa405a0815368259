/*
 * Failure screen for a recharge payment. start() packs an error code, a message and the class of
 * the screen to return to into the intent, and onCreate reads them back before building the view.
 * The view shows the message or a default busy notice, and for error code 8010 adds a link that
 * posts an OpenWebUrlEvent with the manager's real-name URL. Every exit goes through
 * onBackPressed, which returns to the origin screen when one was passed.
 */
package com.netease.mkey.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.OpenWebUrlEvent;

import app.image2.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;

public class RechargePayFailedActivity extends BaseActivity {

    private String failureMessage;
    private long errorCode;
    private Class<?> originClass;

    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Keys "8" and "7" must match those written in start(); a missing code reads as 0,
            // which hides the real-name link.
            failureMessage = intent.getStringExtra("8");
            errorCode = intent.getLongExtra("7", 0);
            Serializable serializable = intent.getSerializableExtra("originClass");
            if (serializable != null) {
                // Class is Serializable, which lets the origin screen travel in the intent bundle.
                this.originClass = (Class<?>) serializable;
            }
        }
    }

    public static void start(Activity activity, long errorCode,
                             String failedMsg, Class<?> originClass) {
        Intent intent = new Intent(activity, RechargePayFailedActivity.class);
        intent.putExtra("7", errorCode);
        intent.putExtra("8", failedMsg);
        Bundle bundle = new Bundle();
        bundle.putSerializable("originClass", originClass);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    private void initView() {
        setTitle("点卡充值");
        // A null or empty message falls back to the default busy text.
        String errorMsg = TextUtils.isEmpty(failureMessage) ? "系统繁忙，请稍后再试" : failureMessage;
        ((TextView) findViewById(R.id.tv_failed)).setText(errorMsg);
        findViewById(R.id.tv_back).setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View v) {
                onBackPressed();
            }
        });
        TextView mTvVerifyRealName = findViewById(R.id.tv_verify_real_name);
        if (errorCode == 8010){
            mTvVerifyRealName.setVisibility(View.VISIBLE);
            mTvVerifyRealName.setOnClickListener(new ViewUtils.DebouncedViewListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // Posts the URL for an EventBus subscriber to open, then leaves this screen
                    // the same way the back key does.
                    EventBus.getDefault().post(new OpenWebUrlEvent(RechargePayManager.getInstance().getRealNameUrl()));
                    onBackPressed();
                }
            });
        } else {
            mTvVerifyRealName.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        Intent back;
        if (originClass != null) {
            back = new Intent(this, originClass);
            // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the origin screen and
            // removes the screens above it, this one included, instead of stacking a new copy.
            back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(back);
        } else {
            // With no origin given, this screen just closes.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay_failed);
        readExtras();
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow takes the same return path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
