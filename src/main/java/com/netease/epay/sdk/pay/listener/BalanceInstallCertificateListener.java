/*
 * Handles a tap on a balance entry that needs a certificate upgrade. onClick shows a two-button
 * dialog with balanceInfo's message, and the left button rebuilds the pay chooser. When a provider
 * is configured, the right button installs a certificate through the rsa controller. Otherwise it
 * opens the wallet app's order page or the app download page, then returns to the chooser. Each
 * step logs a tracking event that carries the same message.
 */
package com.netease.epay.sdk.pay.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 余额升级（安装证书）
 */
class BalanceInstallCertificateListener implements View.OnClickListener {

    /**
     * Supplies the dialog text and the resultdesc value of every tracking event.
     */
    private BalanceInfo balanceInfo;

    BalanceInstallCertificateListener(BalanceInfo balanceInfo) {
        this.balanceInfo = balanceInfo;
    }

    /**
     * Replaces the chooser with a new PayChooserFragment that reuses the old one's arguments,
     * found by using its simple class name as the tag. With no old fragment, the new one starts
     * without arguments. PayChooserFragment must be a DialogFragment for the cast below.
     */
    private void showPayFragment(FragmentActivity activity) {
        String payFragTag = PayChooserFragment.class.getSimpleName();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(payFragTag);
        Bundle bundle = fragment != null ? fragment.getArguments() : null;

        fragment = new PayChooserFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        LogicUtil.showFragmentInActivity((DialogFragment) fragment, activity);
    }

    @Override
    public void onClick(View v) {
        // Without an activity, nothing is shown or tracked.
        final Activity activity = LogicUtil.getActivityFromView(v);
        if (activity == null) {
            return;
        }

        TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return balanceInfo.msg;
            }

            @Override
            public String getRight() {
                return activity.getString(R.string.epaysdk_forward_resolve);
            }

            @Override
            public void leftClick() {
                if (activity instanceof FragmentActivity) {
                    showPayFragment((FragmentActivity) activity);
                }
                Map<String, String> map = new HashMap<>();
                map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
                DATrackUtil.trackEvent("cancelGo", "pay", "payMethod", map);
            }

            @Override
            public void rightClick() {
                if (!TextUtils.isEmpty(BaseData.certificateProvider)) {
                    // On certificate success, payment continues in PayingActivity. Any other
                    // result, including null, goes back to the chooser through leftClick, which
                    // also logs cancelGo.
                    ControllerRouter.route("rsa", activity, null, new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            if (result != null && result.isSuccess) {
                                PayingActivity.startActivity(activity);
                            } else {
                                leftClick();
                            }
                        }
                    });
                } else if (AppUtils.isPackageInstalled("com.netease.epay", activity)) {
                    // The order id of the current pay business is put into the wallet link, so the
                    // link refers to the current order.
                    String payID = ControllerRouter.getBusByCtrlKey("pay").orderId;
                    String str = "walletapp://wallet.example/commonOrderDetail?orderId=" + payID;
                    AppUtils.openOuterApp(activity, str, false);

                    if (activity instanceof FragmentActivity) {
                        showPayFragment((FragmentActivity) activity);
                    }

                } else {
                    // 跳转下载页
                    if (!TextUtils.isEmpty(BaseData.epayAppDownloadURL)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(BaseData.epayAppDownloadURL));
                        // Starts the browser or store only if some activity can handle the link.
                        // An empty URL skips the launch, but the chooser is still shown.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }

                    if (activity instanceof FragmentActivity) {
                        showPayFragment((FragmentActivity) activity);
                    }
                }

                Map<String, String> map = new HashMap<>();
                map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
                // confirmGo is logged on every right-button path, including the rsa route, whose
                // failure also logs cancelGo.
                DATrackUtil.trackEvent("confirmGo", "pay", "payMethod", map);
            }
        });

        // Unlike the callbacks, this cast assumes the activity is a FragmentActivity.
        LogicUtil.showFragmentInActivity(fragment, (FragmentActivity) activity);

        Map<String, String> map = new HashMap<>();
        map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
        DATrackUtil.trackEvent("balanceResolveClick", "pay", "payMethod", map);
    }
}
