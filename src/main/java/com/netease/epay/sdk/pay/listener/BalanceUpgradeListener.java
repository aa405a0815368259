/*
 * Handles a tap on a balance entry that must be upgraded in the wallet app. onClick shows a
 * two-button dialog with balanceInfo's message. The left button rebuilds the pay chooser, and the
 * right one opens the wallet's balance page or the download page. When the host app is itself the
 * wallet app, the business ends with a failure callback; otherwise the chooser is shown again.
 * Tracking events carry the message.
 */
package com.netease.epay.sdk.pay.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;

import java.util.HashMap;
import java.util.Map;

class BalanceUpgradeListener implements View.OnClickListener {

    /**
     * Custom intent action used only when the host app is the wallet app; other hosts use
     * ACTION_VIEW.
     */
    private static final String ACTION_EPAY_APP_ACTION = "android.intent.action.epay163";
    private BalanceInfo balanceInfo;

    BalanceUpgradeListener(BalanceInfo balanceInfo) {
        this.balanceInfo = balanceInfo;
    }

    /**
     * Works like the chooser rebuild in the certificate listener: it reuses the old fragment's
     * arguments if a fragment is tagged with the simple class name.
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
        final Activity activity = LogicUtil.getActivityFromView(v);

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
                // 跳转钱包应用或下载页
                Uri uri;
                // Inside the wallet app, or with the wallet installed, the target is the balance
                // page link; otherwise it is the configured download URL. Example: a third-party
                // host with the wallet installed sends ACTION_VIEW with the balance link, then
                // shows the chooser again.
                if (AppUtils.isEpayApp(activity) || AppUtils.isPackageInstalled("com.netease.epay", activity)) {
                    uri = Uri.parse("walletapp://wallet.example/improveBalance");
                } else {
                    uri = Uri.parse(BaseData.epayAppDownloadURL);   // 下载地址
                }
                boolean isEpayApp = AppUtils.isEpayApp(activity);
                Intent intent = isEpayApp ? new Intent(ACTION_EPAY_APP_ACTION) : new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                AppUtils.startUnSafeIntentActivity(activity, intent);

                if (isEpayApp) {
                    // Inside the wallet app, the request is handed to the wallet's own page, so
                    // the business is closed with code FC0000 instead of returning to the chooser.
                    ExitUtil.failCallback("FC0000", "用户手动退出该业务");
                } else {
                    if (activity instanceof FragmentActivity) {
                        showPayFragment((FragmentActivity) activity);
                    }
                }

                Map<String, String> map = new HashMap<>();
                map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
                DATrackUtil.trackEvent("confirmGo", "pay", "payMethod", map);
            }
        });

        // The host must be a FragmentActivity for this cast.
        LogicUtil.showFragmentInActivity(fragment, (FragmentActivity) activity);

        Map<String, String> map = new HashMap<>();
        map.put("resultdesc", balanceInfo != null ? balanceInfo.msg : "");
        DATrackUtil.trackEvent("balanceResolveClick", "pay", "payMethod", map);

    }
}
