/*
 * Hosts the password-free quota upgrade guide. It starts with a transparent background and asks
 * the server, through get_passwd_free_pay.htm, whether the quota can be raised. If the quota can
 * be raised, it caches the result, darkens the background and shows either an h5c page or
 * PasswdFreePayUpgradeGuideFragment, as the "passwdFreePayUpgrade" controller chooses. A refusal,
 * a failed request or a back press reports to that controller instead. With no controller, it
 * uploads an error report and ends the SDK with a fail callback.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.IPageWithoutUI;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5cRouteUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.UpgradeBaseInfo;

import org.json.JSONObject;

/**
 * 说明：免密支付指引
 */
public class PasswdFreePayUpgradeGuideActivity extends FragmentDialogActivity implements IPageWithoutUI {

    /**
     * Set only on a successful response that allows the increase; null before that. It is exposed
     * through getUpgradeBaseInfo.
     */
    private UpgradeBaseInfo upgradeBaseInfo;
    /**
     * The content container: transparent at creation, then switched to the mask color once the
     * upgrade is confirmed.
     */
    private View rootView;

    /**
     * Builds the h5c URL for the upgrade scene with the order id appended, and routes to "h5c",
     * passing resultObj as callingParam. When the page returns, its otherParams are tagged with
     * the scene and callbackFromH5c true, then given to the controller.
     */
    private void goH5c(final PasswdFreePayUpgradeController controller, JSONObject resultObj) {
        String upgradeScene = "internal.passwdFree.upgrade";
        String h5cRoute = H5cRouteUtil.getH5cUrl(this, upgradeScene);
        h5cRoute = LogicUtil.addUrlParam(h5cRoute, "orderId", BaseData.getBus().orderId);
        final FragmentActivity activity = this;
        JSONObject jsonObject = new JSONObject();
        LogicUtil.jsonPut(jsonObject, "h5cUrl", h5cRoute);
        // The caller passes the request body here, and the scene is added to that same object
        // rather than to a copy.
        if (resultObj == null) {
            resultObj = new JSONObject();
        }
        LogicUtil.jsonPut(resultObj, "h5cScene", upgradeScene);
        LogicUtil.jsonPut(jsonObject, "h5cScene", upgradeScene);
        LogicUtil.jsonPut(jsonObject, "callingParam", resultObj);
        ControllerRouter.route("h5c", this, jsonObject, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult r) {
                JSONObject callbackObj = new JSONObject();
                JSONObject otherParam = r.otherParams;
                // Reusing otherParams keeps whatever fields the page returned, with the two tags
                // added on top.
                if (otherParam != null) {
                    callbackObj = otherParam;
                }
                LogicUtil.jsonPut(callbackObj, "h5cScene", "internal.passwdFree.upgrade");
                LogicUtil.jsonPut(callbackObj, "callbackFromH5c", Boolean.TRUE);
                BaseEvent event = new BaseEvent(r.code, r.msg, activity);
                event.obj = callbackObj;
                controller.deal(event);
            }
        });
    }

    private void preFetchData() {
        final PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");
        // Without a registered controller, no request is sent and the SDK exits with FC2201.
        if (controller != null) {
            // 调用“获取免密支付提额基本信息”，确定本次是否需要免密提额
            JSONObject jsonObject = new JsonBuilder().build();
            // quotaType：支付后提额为pay，否则为passwdFreePay
            if (controller.isUpgradeAfterPay) {
                // Upgrading after a payment sends quotaType "pay"; otherwise it sends
                // "passwdFreePay".
                LogicUtil.jsonPut(jsonObject, "quotaType", "pay");
            } else {
                LogicUtil.jsonPut(jsonObject, "quotaType", "passwdFreePay");
            }

            HttpClient.startRequest("get_passwd_free_pay.htm", jsonObject, false, this, new AbsNetCallback<UpgradeBaseInfo>() {
                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse newBaseResponse) {
                    // A failure the network layer did not handle passes its retcode and retdesc to
                    // the controller as the result.
                    controller.deal(new BaseEvent(newBaseResponse.retcode, newBaseResponse.retdesc, PasswdFreePayUpgradeGuideActivity.this));
                }

                @Override
                public void success(FragmentActivity activity, UpgradeBaseInfo result) {
                    // A null result or a false canIncreasePasswdFreeQuota ends with FC2207; the UI
                    // is shown only when both checks pass.
                    if (result != null && result.canIncreasePasswdFreeQuota) {
                        // 缓存数据
                        upgradeBaseInfo = result;
                        // The mask is applied only if the content view was found at creation.
                        if (PasswdFreePayUpgradeGuideActivity.this.rootView != null) {
                            // 设置遮罩背景
                            PasswdFreePayUpgradeGuideActivity.this.rootView.setBackgroundResource(R.color.epaysdk_v2_alert_mask_bg);
                        }
                        if (controller.passwordFreePayH5cScene) {
                            // The request body is reused as the h5c callingParam.
                            goH5c(controller, jsonObject);
                        } else {
                            // 弹窗型
                            LogicUtil.showFragmentInActivity(PasswdFreePayUpgradeGuideFragment.getInstance(), PasswdFreePayUpgradeGuideActivity.this);
                        }
                    } else {
                        // 异常情况。不满足提额条件
                        controller.deal(new BaseEvent("FC2207", "不满足提额条件", PasswdFreePayUpgradeGuideActivity.this));
                    }
                }
            });
        } else {
            // SDK内部出现错误退出
            ExceptionUtil.uploadSentry("EP2118", "免密支付controller为空PasswdFreePayUpgradeGuideActivity");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        }
    }

    public static void startActivity(Context context) {
        if (context == null) {
            // A null context falls back to the activity currently tracked by the framework
            // manager.
            context = FrameworkActivityManager.getInstance().currentActivity();
        }
        context.startActivity(new Intent(context, PasswdFreePayUpgradeGuideActivity.class));
    }

    @Override
    public String getControllerAction() {
        return "passwdFreePayUpgrade";
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    @Override
    protected boolean shouldUnlockScreenOrientation() {
        return true;
    }

    @Override
    public void back(View v) {
        // Finishes first, then reports FC0000 as a manual exit. With no controller, it uploads an
        // error report and ends the SDK with FC2201 instead.
        finish();
        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");
        if (controller != null) {
            controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
        } else {
            // SDK内部出现错误退出
            ExceptionUtil.uploadSentry("EP2116", "免密支付controller为空back#PasswdFreePayUpgradeGuideActivity");
            ExitUtil.failCallback("FC2201", "SDK内部出现错误退出");
        }
    }

    public UpgradeBaseInfo getUpgradeBaseInfo() {
        return upgradeBaseInfo;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // 先设置透明背景，能看到后面的页面
        rootView = findViewById(R.id.fragment_content);
        if (rootView != null) {
            rootView.setBackgroundResource(android.R.color.transparent);
        }
        preFetchData();
    }
}
