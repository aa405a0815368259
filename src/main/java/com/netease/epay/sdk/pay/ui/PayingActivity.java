/*
 * Hosts the pay flow. On create or on a new intent it checks for the pay controller and may first
 * query a merchant combination order. It then chooses one of four paths: the balance-combination
 * page, an account-binding flow, an automatic switch to a previously used account, or the plain
 * home page request. The auto-switch path chains a history query, a permit query and a switch, and
 * each branch ends by requesting the home page. Most verification and payment calls from fragments
 * are forwarded to an IPayingPresenter, and back presses go first to fragments that implement
 * BackPressedListener.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.qconfig.SwitchAccountConfig;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.IPayPage;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.QueryCombinationEpayOrder;
import com.netease.epay.sdk.base_pay.model.CheckBindMobileInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.HomePageRequest;
import com.netease.epay.sdk.pay.PayCombineHelper;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;
import com.netease.epay.sdk.register.RegisterActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付的主容器
 */
public class PayingActivity extends FragmentDialogActivity implements IPayPage {

    /**
     * This is created in onCreateSdkActivity before init runs; some forwarding methods below check
     * it for null and others call it directly.
     */
    private IPayingPresenter presenter;
    private boolean isPayingCardFromChosen = false;// 当前银行卡快捷是否来自银行卡选择

    /**
     * When the context is null, the framework's current activity is used to launch the page.
     */
    public static void startActivity(Context context) {
        if (context == null) {
            context = FrameworkActivityManager.getInstance().currentActivity();
        }
        Intent intent = new Intent(context, PayingActivity.class);
        // 清空此activity之上的所有activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // 被注册模块启动的话，设置支付弹窗背景
        super.onCreateSdkActivity(savedInstanceState);
        FrameworkActivityManager manager = FrameworkActivityManager.getInstance();
        if (manager.currentActivity() instanceof RegisterActivity) {
            setPayDialogBg();
        }
        // The presenter has to exist before init, because the flows that init starts end up in the
        // forwarding methods below.
        presenter = new EpayPayActvPresenter(this);
        // The value true marks the call as coming from creation, which is the only case where the
        // automatic account switch may be tried.
        init(true);
    }

    /**
     * 支付弹窗背景
     */
    private void setPayDialogBg() {
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.epaysdk_window_bg)));
    }

    private void init(final boolean formCreate) {
        final PayController payController = (PayController) ControllerRouter.getController("pay");
        // Every later step needs the pay controller, so without it the SDK exits with a failure
        // code and the flow stops.
        if (payController == null) {
            //异常情况
            SdkExitKeeper.callExitFailed("FC1002", "SDK内部出现错误退出");
            return;
        }
        // The config is read once, before any asynchronous query, so the same snapshot reaches
        // dealNeedAutoSwitchAccount on both paths.
        final SwitchAccountConfig switchAccountCfg = SwitchAccountConfig.query();
        if (payController.isMerChantEwalletObj) {
            new QueryCombinationEpayOrder() {
                @Override
                protected void queryFailed(NewBaseResponse response) {
                    //订单查询失败交由控制器处理
                    payController.deal(new BaseEvent(response, PayingActivity.this));
                }

                @Override
                protected void querySuccess() {
                    // The flag is cleared after a successful order query so that later init calls,
                    // such as the one from onNewIntent, skip this query.
                    payController.isMerChantEwalletObj = false;
                    dealNeedAutoSwitchAccount(formCreate, switchAccountCfg);
                }
            }.query(this, payController);
        } else {
            dealNeedAutoSwitchAccount(formCreate, switchAccountCfg);
        }

    }

    private void dealNeedAutoSwitchAccount(boolean fromCreate, SwitchAccountConfig config) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (!(PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay())
                || (payController.isSecondPayGuide) || (payController.foceToPayChooser)) {//非余额组合支付，或二次支付引导、强制选择支付方式时，走首页流程
            // isSecondPayGuide is reset once it is used, so the home-page path is forced only for
            // one pass.
            payController.isSecondPayGuide = false;
            if (checkIfBindAccount(payController.bindAccount)) return;//需要绑定账号时先发起绑定流程
            // The automatic switch runs only on creation, only when the controller supports it and
            // has not switched yet, and only when quick switch is enabled and URS login protection
            // is off.
            if (!payController.hasSwitchAccount && payController.supportSwitchAccount && fromCreate && config.isEnableQuickSwitch()
                    && !DependencyGovernConfig.query().ursLoginProtectedOpen()) {

                // The flag is set before the query starts, so a second init cannot start another
                // automatic switch, whatever the outcome.
                payController.hasSwitchAccount = true;
                queryLastSuccessAccount();
            } else {
                queryHomePage();
            }
        } else {
            // Balance-combination payment skips the home page request and refreshes the
            // combination fragment directly.
            PayCombineHelper.updatePayBalanceCombineFragment(this, null);
        }
    }

    private void queryLastSuccessAccount() {
        JSONObject params = new JSONObject();
        LogicUtil.jsonPut(params, "mainAccountId", PayData.mainAccountId);
        // businessType 0 asks the switchAccount controller for the account history; the switch
        // request below uses 4.
        LogicUtil.jsonPut(params, "businessType", 0);
        ControllerRouter.route("switchAccount", this, params, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONArray historyAccount = result.obj instanceof JSONArray ? (JSONArray) (result.obj) : null; // obj不是JSONArray时视为无数据

                tryAutoSwitch(historyAccount);
            }
        });
    }

    private void tryAutoSwitch(final JSONArray historyAccount) {
        if (historyAccount != null && historyAccount.length() > 0) { // 查到户数据了
            new QuerySwitchAccountPermit() {
                @Override
                protected void result(SwitchAccountPermit permit) {
                    // A switch target exists only when a permit arrives, it is switchable, and
                    // merge returns a non-null target from the history.
                    JSONObject result = null;
                    if (permit != null && permit.switchable) {
                        result = merge(historyAccount, permit);
                    }
                    if (result == null) {// 不满足切换条件
                        queryHomePage();
                    } else {
                        JSONObject params = new JSONObject();
                        LogicUtil.jsonPut(params, "mainAccountId", PayData.mainAccountId);
                        LogicUtil.jsonPut(params, "businessType", 4);
                        LogicUtil.jsonPut(params, "targetAccount", result);
                        // permit is non-null here, because result can only be non-null after the
                        // permit check above.
                        LogicUtil.jsonPut(params, "isSupportSmsLogin", permit.smsUseable);
                        LogicUtil.jsonPut(params, "reRegisterSalt", permit.nonce);
                        ControllerRouter.route("switchAccount", PayingActivity.this, params, new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult result) {
                                if (result != null && result.isSuccess) { //成功返回
                                    PayController payController = (PayController) ControllerRouter.getController("pay");
                                    if (payController != null) {
                                        // After a successful switch the stored quick-pay id is
                                        // cleared, so the home page request does not reuse a
                                        // choice made for the previous account.
                                        payController.quickPayId = null;
                                    }
                                }
                                // The home page is requested whether or not the switch succeeded.
                                queryHomePage();
                            }
                        });
                    }
                }
            }.query(PayingActivity.this);
        } else { // 没有户数据
            queryHomePage();
        }
    }

    private boolean checkIfBindAccount(boolean bindAccount) {
        // Binding starts only when the controller asks for it, no pay method has been chosen yet,
        // and no bind info is cached. Because a successful reply caches the info, later init calls
        // skip this step.
        if (bindAccount && PayData.nowPayChooser == null && PayData.checkBindMobileInfo == null) {
            checkBindMobileInfo();
            return true;
        } else {
            return false;
        }
    }

    private void checkBindMobileInfo() {
        JSONObject params = new JsonBuilder().build();
        if ("preAuth".equals(BaseData.payType)) {//预授权场景带上支付类型
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        HttpClient.startRequest("check_to_bind_mobile_info.htm", params, false, this,
                new NetCallback<CheckBindMobileInfo>() {

                    @Override
                    public void success(FragmentActivity fragment, final CheckBindMobileInfo result) {
                        // A null result returns without showing any page.
                        if (result == null) {
                            return;
                        }
                        PayData.checkBindMobileInfo = result;
                        // When no verification is needed the user goes straight to the binding
                        // page; otherwise the verification page is shown first.
                        if (!result.needAuth) {  //无需验证时直接进入绑定页面
                            PayBindAccountFragment.showPayBindAccountFragment(PayingActivity.this);
                        } else {
                            PayBindAccountAuthFragment.showPayBindAccountAuthFragment(PayingActivity.this);
                        }
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                        // When invoked from H5 the default failure handling also runs, and the
                        // controller handles the failure in every case.
                        if (BaseData.invokeByH5) {
                            super.onUnhandledFail(host, response);
                        }
                        PayController payController = (PayController) ControllerRouter.getController("pay");
                        if (payController != null) {
                            payController.deal(new BaseEvent(response, PayingActivity.this));
                        }
                    }
                }, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing false keeps a re-delivered intent from trying the automatic account switch
        // again.
        init(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1001 the activity relaunches itself through startActivity, with
        // activities above it cleared.
        if (requestCode == 1001) {
            startActivity(PayingActivity.this);
        }
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return true;
    }

    public interface IPayingPresenter {

        void startSinglePasswdFreePayDirect();

        void setVerifyChangeFaceVisible(FragmentTitleBar titleBar, String faceChange, EpayPayActvPresenter.VerifyChangeListener listener);

        void setVerifyChangeVisible(FragmentTitleBar titleBar, EpayPayActvPresenter.VerifyChangeListener listener);

        void gotoCurrentPayFragment();

        void showCurrentPayFragment();

        void showBalanceCombineVerifyFragment();

        /**
         * 验证通过
         */
        void baseVerifyResult(JSONObject base, String item);

        /**
         * 切换验证项
         *
         * @param item   需要切换到的验证项
         * @param isCard 是否保留银行卡信息
         */
        void switchVerifyItem(String item, boolean isCard);

        /**
         * 根据回调结果对扣款进行查询
         */
        void finishCurrentVerify(String item, JSONObject result);

        /**
         * 按查询到的验证项进入当前支付
         */
        void gotoCurrentPayByQueryVerifyItem();

        /**
         * 支付请求
         *
         * @param params 需包含challengeType,bizType
         */
        void sendPayRequest(JSONObject params);

        void gotoFacePay(boolean clearChallengeType);

    }

    public boolean isPayingCardFromChosen() {
        return isPayingCardFromChosen;
    }

    /**
     * Nothing in this class sets the flag back to false once it is set.
     */
    public void setPayingCardFromChosen() { // 如果卡来自卡列表
        this.isPayingCardFromChosen = true;
    }

    public void gotoFacePay() {
        presenter.gotoFacePay(false);
    }

    public void startSinglePasswdFreePayDirect() {
        if (presenter != null) {
            presenter.startSinglePasswdFreePayDirect();
        }
    }

    public void setVerifyChangeFaceVisible(FragmentTitleBar titleBar, String faceChange, EpayPayActvPresenter.VerifyChangeListener listener) {
        if (presenter != null) {
            presenter.setVerifyChangeFaceVisible(titleBar, faceChange, listener);
        }
    }

    public void setVerifyChangeVisible(FragmentTitleBar titleBar, EpayPayActvPresenter.VerifyChangeListener listener) {
        if (presenter != null) {
            presenter.setVerifyChangeVisible(titleBar, listener);
        }

    }

    public void gotoCurrentPayFragment() {
        presenter.gotoCurrentPayFragment();
    }

    public void showCurrentPayFragment() {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        // The validate-free flag is used once: it is cleared, and the pay request goes out
        // directly with the same parameters as PayValidateFreeFragment, without showing a page.
        if (payController != null && payController.isValidateFreePay) {

            payController.isValidateFreePay = false;
            JSONObject params = new JSONObject();
            LogicUtil.jsonPut(params, "challengeType", "none");
            LogicUtil.jsonPut(params, "bizType", "order");
            sendPayRequest(params);
        } else {
            presenter.showCurrentPayFragment();
        }
    }

    public void showBalanceCombineVerifyFragment() {
        if (presenter != null) {
            presenter.showBalanceCombineVerifyFragment();
        }
    }

    public void baseVerifyResult(JSONObject base, String item) {
        if (presenter != null) {
            presenter.baseVerifyResult(base, item);
        }
    }

    public void showShortPwdFragment() {
        LogicUtil.showFragmentInActivity(PayShortyFragment.getInstance(), this);
    }


    public void switchVerifyItem(String item, boolean isCard) {
        if (presenter != null) {
            presenter.switchVerifyItem(item, isCard);
        }
    }

    public void finishCurrentVerify(String item, JSONObject result) {
        presenter.finishCurrentVerify(item, result);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when no fragment has consumed the press.
        if (!interceptBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Same as the private home page request, except that a default pay method and type are set
     * first.
     */
    public void queryHomePage(String payMethod, String payType) {
        HomePageRequest homePageRequest = new HomePageRequest(this);
        homePageRequest.setDefaultPayMethod(payMethod, payType);
        homePageRequest.execute();
    }

    private void queryHomePage() {
        new HomePageRequest(this).execute();
    }

    private boolean interceptBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments are asked in the fragment manager's order, and the first one that handles the
        // press stops the loop; a null or empty list means the press is not intercepted.
        for (int i = 0; fragments != null && fragments.size() > i; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BackPressedListener) {
                if (((BackPressedListener) fragment).handleBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void gotoCurrentPayByQueryVerifyItem() {
        presenter.gotoCurrentPayByQueryVerifyItem();
    }

    /**
     * 支付请求收口
     *
     * @param params 需包含challengeType,bizType
     */
    public void sendPayRequest(JSONObject params) {
        // With no presenter the request is dropped silently.
        if (presenter != null) {
            presenter.sendPayRequest(params);
        }
    }


}
