/*
 * Hosts the add-card flow in a fragment container, picking the first page from the intent's "type"
 * extra and reporting outcomes to the "card" controller. On creation it registers a local receiver
 * for one-key add-card completion and starts requests for retention info, identity info, degrade
 * config and short-password status; their results land in a field or in BaseData for later use.
 * When completion arrives, setShortPwd closes any AddCardDialogActivity, broadcasts success, sets
 * or routes to a short password when the controller needs one, and then addCardNextStep hands a
 * CardActivityEvent to the controller and finishes. Exits are intercepted to show a retention
 * dialog in a separate activity, or a confirmation on the OnlyAddCard3Fragment page.
 */
package com.netease.epay.sdk.card.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.event.CardActivityEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.IAddCardPage;
import com.netease.epay.sdk.base.ui.WebViewDialogActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base_card.biz.IShortPwdConfig;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsAuthPresenter;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardRetainDialogFragment;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsAuthDialogFragment;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;
import com.netease.epay.sdk.biz.GetDemoteCfgBiz;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.hybrid.OneKeyAddCardHandler;
import com.netease.epay.sdk.card.presenter.OnlyAddCardSyncOwnedCardsAuthPresenter;
import com.netease.epay.sdk.card.presenter.OnlyAddCardSyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.controller.IControllerCallback;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONObject;

public class AddCardActivity extends FragmentLayoutActivity implements ICardConfigMade, RedirectHandler, IShortPwdConfig, IAddCardPage, SyncOwnedCardsHelper.IPresenterProvider {

    /**
     * Intent extra key; when true, exitNotify returns without telling the controller about the
     * exit.
     */
    protected static final String INTENT_IS_FIND_PWD = "intent_AddCard_isforgetPwd";

    /**
     * Built lazily by getConfig from the intent and reused afterwards; stays null until the first
     * getConfig call.
     */
    AddCardConfig config;

    /**
     * Only the four listed customer codes map to OnlyAddCardFragment; any other code returns null
     * and leaves the outcome to RedirectHandlerImpl.
     */
    private RedirectHandler redirectHandler = new RedirectHandlerImpl(this) {
        @Override
        protected Class<?> getRedirectPageByCode(String customerCode) {
            switch (customerCode) {
                case "016003":
                case "016072":
                case "016073":
                case "017004":
                    return OnlyAddCardFragment.class;
                default:
                    return null;
            }
        }
    };

    /**
     * Listens for "action_one_key_add_card_finish", registered in onCreateSdkActivity and
     * unregistered in onDestroy. A missing intent or extras passes null, which setShortPwd treats
     * as close the dialog activity and stop.
     */
    private BroadcastReceiver oneKeyAddCardFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                setShortPwd(intent.getExtras().getString("quickPayId"));
            } else {
                setShortPwd(null);
            }

        }
    };

    /**
     * Marks the event as a one-key add-card result under code "000000". The activity finishes even
     * when no "card" controller is registered, in which case the result goes nowhere.
     */
    final void addCardNextStep(boolean isSetPsw, String quickPayId) {
        CardActivityEvent cardActivityEvent = new CardActivityEvent();
        cardActivityEvent.quickPayId = quickPayId;
        cardActivityEvent.isSetPsw = isSetPsw;
        cardActivityEvent.isOneKeyAddCard = true;
        BaseEvent event = new BaseEvent("000000", "", this);
        event.obj = cardActivityEvent;
        AddOrVerifyCardController controller = ((AddOrVerifyCardController) ControllerRouter.getController("card"));
        if (controller != null) {
            controller.deal(event);
        }
        finish();
    }

    /**
     * 是否是忘记密码走一下
     */
    private boolean isFindPasswordMode() {
        // A missing intent counts as normal mode.
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getBooleanExtra(INTENT_IS_FIND_PWD, false);
        } else {
            return false;
        }
    }

    /**
     * Used when the controller needs a short password but holds none. onNext casts event.obj to
     * Boolean as isSetPsw, so the set-password flow must put a Boolean there; back and interrupt
     * do nothing here.
     */
    private void routeToSetPwd(String quickPayId) {
        ControllerRouter.route("setPwd", AddCardActivity.this, ControllerJsonBuilder.getSetPwdJson(false, false, null, 1), new IControllerCallback() {
            @Override
            public void onBack(Activity activity) {

            }

            @Override
            public void onInterrupted(Activity activity, BaseEvent event) {

            }

            @Override
            public void onNext(Activity activity, BaseEvent event) {
                addCardNextStep((Boolean) event.obj, quickPayId);
            }
        });
    }

    /**
     * Set only by queryRetentionInfo's success callback; while null (pending or failed)
     * interceptExit falls back to the default exit.
     */
    private QueryRetentionInfos retentionInfos = null;

    private void queryRetentionInfo() {
        JSONObject jo = AddOrVerifyCardController.getJsonForCard().build();
        // The request carries payType only for preAuth payments.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jo, "payType", BaseData.payType);
        }

        // Failures are swallowed, so retentionInfos simply stays null and no retention dialog
        // appears.
        HttpClient.startRequest("query_retention_info.htm", jo, false, this, new NetCallback<QueryRetentionInfos>() {
            @Override
            public void success(FragmentActivity activity, QueryRetentionInfos result) {
                retentionInfos = result;
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {

            }
        }, false);
    }

    // 绑卡流程下，需要弹框提示未重定向的风险
    private void showAuthCodeExitDialog(View v) {
        // The left button calls the superclass back, skipping this class's override so the dialog
        // is not raised again; the right button does nothing here and the user stays on the page.
        getExitTwiceConfirmDialog(new TwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return getString(R.string.epaysdk_exit);
            }

            @Override
            public String getMsg() {
                return getString(R.string.epaysdk_auth_code_exit_warming);
            }

            @Override
            public String getRight() {
                return getString(R.string.epaysdk_auth_code_continue_text);
            }

            @Override
            public void leftClick() {
                AddCardActivity.super.back(v);
            }

            @Override
            public void rightClick() {

            }
        }).show(getSupportFragmentManager(), "exitConfirm");
    }

    @Override
    public void back(View view) {
        // Only the OnlyAddCard3Fragment page asks for confirmation; every other page goes straight
        // back.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof OnlyAddCard3Fragment) {
            showAuthCodeExitDialog(view);
        } else {
            super.back(view);
        }
    }

    @Override
    public void exitNotify(ErrorConstant.CUSTOM_CODE event) {
        if (isFindPasswordMode()) {
            return;
        }

        // The controller is looked up each time; if none is registered the exit goes unreported.
        AddOrVerifyCardController controller = ((AddOrVerifyCardController) ControllerRouter.getController("card"));
        if (controller != null) {
            controller.deal(new BaseEvent(event, this));
        }
    }

    @Override
    public AddCardConfig getConfig() {
        // A missing intent or missing extra gives type 3. For example, an intent with type 8
        // yields a type-8 config, which getFirstFragment turns into OnlyAddCard1Fragment.
        if (config == null) {
            Intent intent = getIntent();
            int type = intent != null ?
                    intent.getIntExtra("type", 3)
                    : 3;
            config = AddCardConfig.getAddCardConfigByType(type);
        }
        return config;
    }

    @Override
    public Fragment getFirstFragment() {
        // Type 8 starts on OnlyAddCard1Fragment; every other type, including the default 3, starts
        // on OnlyAddCardFragment.
        if (getConfig().type == 8) {
            return new OnlyAddCard1Fragment();
        }
        return new OnlyAddCardFragment();
    }

    @Override
    public SyncOwnedCardsConfirmPresenter getPresenter(SyncOwnedCardsConfirmDialogFragment dialogFragment) {
        return new OnlyAddCardSyncOwnedCardsConfirmPresenter(dialogFragment);
    }

    /**
     * 重定向
     */
    @Override
    public void handleRedirect(String customerCode, String url) {
        // Every redirect is tracked before it is delegated, whether or not the code maps to a
        // page.
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", customerCode, url);
        redirectHandler.handleRedirect(customerCode, url);
    }

    /**
     * 拦截Exit，并且弹出挽留弹框
     */
    @Override
    public void interceptExit() {
        // 检查Activity状态，如果正在销毁则直接执行退出
        if (isFinishing() || isDestroyed()) {
            LogUtil.w("AddCardActivity", "Activity is finishing or destroyed, skip interceptExit");
            // A finishing activity cannot host a dialog, so it exits at once.
            realExit();
            return;
        }
        
        // Without retention data the dialog has nothing to show, so the default exit handling
        // runs.
        if (retentionInfos == null || retentionInfos.retentionInfos == null) {
            super.interceptExit();
            return;
        }
        // Only AddCardFragment and AddCard1Fragment are handled; any other current fragment uses
        // the default exit handling.
        Fragment fragment = getCurrentFragment();
        // 只在加卡首页和补卡页面弹留挽弹框
        if (fragment instanceof AddCardFragment) {
            // 弹留挽弹框
            CardRetainDialogFragment dialogFragment = CardRetainDialogFragment.newInstance(new CardRetainDialogFragment.Callback() {
                @Override
                public void onExit() {
                    realExit();
                }
                
                @Override
                public void onAddCard() {
                    // doNothing
                }
                
                @Override
                public void onQueryCard() {
                    // An empty guide URL makes this button do nothing.
                    if (!TextUtils.isEmpty(BaseData.queryCardGuideUrl)) {
                        WebViewDialogActivity.startActivity(AddCardActivity.this, BaseData.queryCardGuideUrl);
                    }
                }
                
                // The captured fragment is cast back to AddCardFragment, which holds because this
                // branch already checked its type.
                @Override
                public void onOneKeyBind() {
                    ((AddCardFragment) fragment).jumpToOneKeyAddCardBankList();
                }
            }, retentionInfos.toString());
            // 通过独立的 Activity 承载 Dialog
            try {
                // 再次检查Activity状态，确保安全启动
                if (!isFinishing() && !isDestroyed()) {
                    // The dialog is hosted by its own activity; setShortPwd later closes that
                    // activity through FrameworkActivityManager.
                    AddCardDialogActivity.startActivity(this, dialogFragment);
                } else {
                    LogUtil.w("AddCardActivity", "Activity is finishing, cannot start AddCardDialogActivity");
                    realExit();
                }
            } catch (Exception e) {
                // A launch failure is logged and reported, then the flow falls back to realExit so
                // the user is not left stuck.
                LogUtil.e("Failed to start AddCardDialogActivity: %s", e.getMessage());
                ExceptionUtil.uploadSentry("EP1816", "Failed to start AddCardDialogActivity: " + e.getMessage());
                // 如果启动Dialog失败，直接退出
                realExit();
            }
        } else if (fragment instanceof AddCard1Fragment) {
            // 如果是再进场景，直接结束当前页面
            if (isReEnter()) {
                // On re-entry only this activity finishes, without calling realExit.
                finish();
                return;
            }
            // 直接退出
            realExit();
        } else {
            super.interceptExit();
        }
    }

    @Override
    public boolean isRedirectOccur(String customerCode) {
        return redirectHandler.isRedirectOccur(customerCode);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // Registered through the application context but unregistered with the activity in
        // onDestroy; LocalBroadcastManager.getInstance returns the same instance for both, so the
        // pair matches.
        IntentFilter filter = new IntentFilter("action_one_key_add_card_finish");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(oneKeyAddCardFinishReceiver, filter);

        // query retention info
        queryRetentionInfo();
        // Both queries only store results for later; nothing here waits on them.
        queryIdentityInfo();
        AddOrVerifyCardController controller = ((AddOrVerifyCardController) ControllerRouter.getController("card"));
        //读降级配置
        if (controller != null) {
            // Type 3 applies the addCardDegrade rules and type 4 the addCardUpgradeDegrade rules;
            // other types, or no controller, skip the degrade config, and failures are ignored.
            if (controller.type == 3) {
                new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
                    @Override
                    public void onSuccess(DemoteCfgData demoteCfgData) {
                        DemoteCfgData.processRuleResult(AddCardActivity.this, demoteCfgData.addCardDegrade);
                    }

                    @Override
                    public void onFail() {

                    }
                });
            } else if (controller.type == 4) {
                new GetDemoteCfgBiz().execute(this, new GetDemoteCfgBiz.Callback() {
                    @Override
                    public void onSuccess(DemoteCfgData demoteCfgData) {
                        DemoteCfgData.processRuleResult(AddCardActivity.this, demoteCfgData.addCardUpgradeDegrade);
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        }

        //判断是否设置过短密
        if (!BaseData.hasShortPwd) {
            // Queried only while BaseData reports no short password; a success can turn the flag
            // true but never back to false.
            HttpClient.startRequest("get_account_info.htm",
                    AddOrVerifyCardController.getJsonForCard().build(), false, this, new NetCallback<AccountInfoDto>() {
                        @Override
                        public void success(FragmentActivity activity, AccountInfoDto accountInfo) {
                            if (accountInfo.accountInfo != null && accountInfo.accountInfo.hasShortPwd) {
                                BaseData.hasShortPwd = true;
                            }
                        }
                    });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateSdkActivity so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(oneKeyAddCardFinishReceiver);
    }

    /**
     * 查询身份信息
     */
    public void queryIdentityInfo() {
        JSONObject json = AddOrVerifyCardController.getJsonForCard().build();
        // The result is kept globally in BaseData.queryIdentityInfo; a failure leaves whatever
        // value was there.
        HttpClient.startRequest("query_identity_info.htm", json, false, this, new NetCallback<QueryIdentityInfo>() {
            @Override
            public void success(FragmentActivity activity, QueryIdentityInfo result) {
                BaseData.queryIdentityInfo = result;
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {

            }
        });
    }

    /**
     * 用于一键添卡流程的短密设置流程
     */
    @Override
    public void setShortPwd(String quickPayId) {
        // The retention dialog activity is closed first, even when quickPayId turns out empty.
        if (FrameworkActivityManager.getInstance().isExistTargetClass(AddCardDialogActivity.class)) {
            FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(AddCardDialogActivity.class);
        }

        if (TextUtils.isEmpty(quickPayId)) {
            return;
        }

        //发送加卡成功广播
        Intent intent = new Intent("com.netease.epay.sdk.add.card.suc");
        intent.putExtra("quickPayId", quickPayId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        AddOrVerifyCardController controller = ((AddOrVerifyCardController) ControllerRouter.getController("card"));
        // Three paths: the controller needs a short password and has one decoded, so it is set via
        // set_short_pay_pwd; it needs one but has none, so the set-password flow is routed after a
        // delay; otherwise the flow continues with isSetPsw true.
        if (controller != null && controller.isNeedSetShortPwd()) {
            String pwd = controller.getDwspDecode();
            if (!TextUtils.isEmpty(pwd)) {
                JSONObject j = new JsonBuilder().build();
                LogicUtil.jsonPut(j, "shortPayPwd", pwd);
                // The encode factor is taken from the current top bus, so the request must be
                // built while that bus is active.
                LogicUtil.jsonPut(j, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
                HttpClient.startRequest("set_short_pay_pwd.htm", j, false, this, new SetPwdNetCallBack(this) {
                    @Override
                    protected void goNextStep(boolean isSetPsw) {
                        addCardNextStep(isSetPsw, quickPayId);
                    }
                });
            } else {
                // Routing is posted 200 ms later on the calling thread's looper rather than run at
                // once.
                new Handler().postDelayed(() -> {
                    routeToSetPwd(quickPayId);
                }, 200L);
            }
        } else {
            //直接更新页面
            addCardNextStep(true, quickPayId);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The one-key result handler is registered on every launch from this activity, before the
        // activity starts.
        Hybrid.addHandlerType("oneKeyAddCardResult", OneKeyAddCardHandler.class);
        super.startActivity(intent);
    }

    @Override
    public SyncOwnedCardsAuthPresenter getPresenter(SyncOwnedCardsAuthDialogFragment dialogFragment) {
        return new OnlyAddCardSyncOwnedCardsAuthPresenter(dialogFragment);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Read by interceptExit; a missing intent or extra means not a re-entry.
     */
    public boolean isReEnter() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("reEnter", false);
    }
}
