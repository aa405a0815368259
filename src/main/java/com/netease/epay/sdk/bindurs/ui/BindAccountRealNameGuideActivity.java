/*
 * Shows a real-name guide screen whose button routes to the "card" controller. When that succeeds,
 * the presenter queries the account binding; when it fails, or the user goes back, the presenter
 * exits with an error code. The activity is also the presenter's view. Its gotoUrsLogin opens
 * BindAccountCompleteActivity with the mobile info and then closes this screen. The presenter is
 * created in onCreateSdkActivity, before the button and title bar listeners exist, so both
 * handlers find it set.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.bindurs.R;
import com.netease.epay.sdk.bindurs.model.MobileAccountInfo;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.Map;

public class BindAccountRealNameGuideActivity extends SdkActivity implements View.OnClickListener, BindAccountRealNamePresenter.View {

    /**
     * Set in onCreateSdkActivity and dereferenced by both back and the routing callback.
     */
    BindAccountRealNamePresenter presenter;

    private void initView() {
        setContentView(R.layout.epaysdk_sac_activity_realname_guide);
        ((ActivityTitleBar) findViewById(com.netease.epay.sdk.base.R.id.atb)).setBackListener(this::back);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    public static void start(FragmentActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BindAccountRealNameGuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void back(View v) {
        // Tracks first, then lets super.back run, then reports FC0000 through the presenter as the
        // user's own exit.
        trackData(null, "back", "click", null);
        super.back(v);
        // 业务结果回调
        presenter.exitError("FC0000", "用户手动退出该业务");
    }

    @Override
    public void gotoUrsLogin(MobileAccountInfo mobileAccountInfo) {
        BindAccountCompleteActivity.start(BindAccountRealNameGuideActivity.this, mobileAccountInfo);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {  // 前往实名
            // 【数据埋点】
            trackData(null, "identifyButton", "click", null);

            // The card JSON is built with false, 3, false as given. Only a successful result leads
            // on to the binding query; any other result reports FC2505.
            ControllerRouter.route("card",
                    this,
                    ControllerJsonBuilder.getCardJson(false, 3, false),
                    new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            if (result.isSuccess) {
                                presenter.bindUrsAccountOrGetBankPhone();
                            } else {
                                presenter.exitError("FC2505", "登录失败");
                            }

                        }
                    });
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // 【数据埋点】
        trackData(null, null, "enter", null);

        // The presenter's constructor calls getActivity on this view, which returns this activity,
        // so the controller is attached here.
        presenter = new BindAccountRealNamePresenter(this);
        initView();

    }

    public void trackData(String mid, String elementId, String action, Map<String, String> extraData) {
        // Every event of this screen shares the "identify" and "identifyMid" pair; the four
        // arguments pass through unchanged.
        EpayDaTrackUtil.trackEvent("identify", "identifyMid", mid, elementId, action, extraData);
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * This screen has no account input, so both account getters return null, and isViewVisible
     * reports true whatever the lifecycle state.
     */
    @Override
    public String getDisplayAccountId() {
        return null;
    }

    @Override
    public String getEncryptMobileAccount() {
        return null;
    }

    @Override
    public boolean isViewVisible() {
        return true;
    }
}
