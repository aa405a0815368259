/*
 * Decides how to open online banking for one ebank entry: jump straight to the bank app, wait for
 * a schema query that is still in flight, or fall back to the H5 online-bank route. The choice in
 * open rests on the ebank's schema pull state. State 3 registers a local broadcast receiver and
 * shows loading until notify gets the query's result. After a jump to the bank app, a delayed
 * check decides whether the jump happened: if the fragment is still resumed it opens H5, otherwise
 * hostResume later queries the order and reports success.
 */
package com.netease.epay.sdk.pay.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.ui.ToastResult;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.base_pay.ticket.QueryOderInfoTicket;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.train.IReceiver;
import com.netease.epay.sdk.train.Train;

public class EBankOpenLogic {
    /**
     * Milliseconds to wait after launching the bank app before checking whether the page left the
     * foreground.
     */
    private static final int CHECK_FRONT_DELAY = 1500;
    Fragment fragment;
    public HomeData.EbankInfo.Ebank ebank;
    /**
     * True between launching the bank app and the delayed check; open uses it to ignore repeated
     * taps.
     */
    private boolean isDelayChecking = false;
    /**
     * Set by the delayed check when the page was no longer resumed, and consumed once by
     * hostResume.
     */
    private boolean needQueryOrderInfo = false;
    /**
     * Non-null only while registered; the receiver keeps this logic and its fragment reachable
     * until unListen runs.
     */
    BroadcastReceiver receiver;

    public EBankOpenLogic(Fragment fragment, HomeData.EbankInfo.Ebank ebank) {
        this.fragment = fragment;
        this.ebank = ebank;
    }

    /**
     * 唤起银行app后，isDelayChecking置true，延迟一段时间后置false
     * 届时若页面仍在前台则打开H5网银，否则在hostResume时查询订单结果
     */
    private void delayTaskCheckOpenResult() {
        UIDispatcher.runOnUiThread(fragment.getActivity(), new Runnable() {
            @Override
            public void run() {
                // Cleared before the detached check, so the repeat-tap guard is released even when
                // the fragment is gone.
                isDelayChecking = false;
                if (fragment.isDetached()) {
                    return;
                }
                // 页面在前台说明未跳出到银行app，改走H5网银
                if (fragment.isResumed()) {
                    openH5();
                } else {
                    needQueryOrderInfo = true;
                }
            }
        }, CHECK_FRONT_DELAY);

        // Set right after scheduling; the check runs only after the delay and clears it again.
        isDelayChecking = true;
    }

    private void listen(Context context) {
        if (context == null) {
            return;
        }
        // Stops a second receiver being registered when open is called again while a query is
        // pending.
        if (receiver == null) {
            receiver = new EBankSchemaQueryBroadcastReceiver(this);
            // Registered on the application context's manager, so unListen must unregister through
            // that same manager.
            LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, new IntentFilter(EBankSchemaQuery.LOCAL_BC_ACTION_EBANK_SCHEMA_QUERY));
        }
    }

    public static class EBankSchemaQueryBroadcastReceiver extends BroadcastReceiver {
        EBankOpenLogic logic;

        public EBankSchemaQueryBroadcastReceiver(EBankOpenLogic logic) {
            this.logic = logic;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the schema-query action is handled; the extra is null when the query
                // failed, and notify then opens H5.
                if (EBankSchemaQuery.LOCAL_BC_ACTION_EBANK_SCHEMA_QUERY.equals(intent.getAction())) {
                    String schema = intent.getStringExtra(EBankSchemaQuery.INTENT_KEY_SCHEMA);
                    logic.notify(schema);
                }
            }
        }
    }

    private void openH5() {
        FragmentActivity activity = fragment.getActivity();
        // Routes to the h5onlinebank controller with the ebank's web url and bank id.
        ControllerRouter.route("h5onlinebank", activity, ControllerJsonBuilder.getH5OnLineBankJson(ebank.ebankUrl, ebank.bankId), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Only a successful H5 result is forwarded to the pay controller as an event; a
                // failed result does nothing here.
                if (result.isSuccess) {
                    // 在跳出h5网银回到前端之后，也需要执行前端其他相关处理
                    PayController controller = (PayController)ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.deal(new BaseEvent(result.code, result.msg));
                    }
                }
            }
        });
    }

    /**
     * A second call does nothing, because receiver is set to null after unregistering.
     */
    public void unListen(Context context) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void hostResume(FragmentActivity activity) {
        // Runs only when the delayed check saw the page leave the foreground; the flag is cleared
        // as soon as the query is sent, so each bank-app jump leads to at most one order query.
        if (needQueryOrderInfo) {
            Train.get(new QueryOderInfoTicket(PayData.mainOrderId)).of(activity).exe(new IReceiver<QueryOrderInfo>() {
                @Override
                protected void success(QueryOrderInfo queryOrderInfo) {
                    // Only a paid order acts here; an unpaid result does nothing.
                    if (queryOrderInfo.isPaySuccess()) {
                        BaseController controller = (BaseController) ControllerRouter.getController("pay");
                        if (controller != null) {
                            // With a pay controller, success code 000000 is passed to it; without
                            // one, the activity is finished and the code goes to
                            // ExitUtil.failCallback directly.
                            controller.deal(new BaseEvent("000000", null, activity));
                        } else {
                            LogicUtil.finishActivity(activity);
                            ExitUtil.failCallback("000000", null);
                        }
                        ToastResult.makeToast(activity, true, R.string.epaysdk_pay_success).show();
                    }
                }
            });
            needQueryOrderInfo = false;
        }
    }

    /**
     * Handles the broadcast schema: it first dismisses the loading that open showed, then opens H5
     * for a null or empty schema, or otherwise the bank app plus the delayed check.
     */
    public void notify(String schema) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        LoadingHandler.getInstance().dismissRightNow(fragment.getActivity());
        if (TextUtils.isEmpty(schema)) {
            openH5();
        } else {
            // Launches the url stored on the ebank, not the broadcast value; EBankSchemaQuery sets
            // that field before it broadcasts.
            AppUtils.openOuterApp(activity, ebank.sdk$SchemaJumpUrl, false);
            delayTaskCheckOpenResult();
        }
    }

    /**
     * State 4 with a non-empty jump url opens the bank app directly, and state 3 waits for the
     * broadcast; for example, state 4 with an empty url skips the first block, is not 3, and so
     * opens H5.
     */
    public void open(Context context) {
        if (ebank.getSchemaPullState() == 4) {
            if (!TextUtils.isEmpty(ebank.sdk$SchemaJumpUrl)) {
                // 保护措施，防止重复跳转
                if (isDelayChecking){
                    return;
                }

                AppUtils.openOuterApp(fragment.getActivity(), ebank.sdk$SchemaJumpUrl, false);
                delayTaskCheckOpenResult();
                return;
            }
        }

        if (ebank.getSchemaPullState() == 3) {
            listen(context);
            LoadingHandler.getInstance().showLoading(fragment.getActivity());
        } else {
            openH5();
        }
    }

}
