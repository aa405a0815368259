/*
 * Swaps the current order for a merchant-wallet sub-order before payment continues. execute runs
 * the callback at once when the merchant e-wallet is off, or when an earlier query has already
 * succeeded. Otherwise it posts the bus to add_merchantWallet_sub_order.htm. If the result carries
 * a sub-order id, it writes that id into the bus and clears the shared first-query flag, then runs
 * the callback. Failures go to the controller as events and the callback is not run.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.model.CombinationEpayOrder;
import com.netease.epay.sdk.model.JsonBuilder;

public class QueryCombinationEpayOrderAction {
    final H5CController controller;
    /**
     * Continuation run only once the order is ready; the failure paths do not call it.
     */
    final Runnable callback;

    public QueryCombinationEpayOrderAction(H5CController controller, Runnable callback) {
        this.controller = controller;
        this.callback = callback;
    }

    public void execute(FragmentActivity host) {
        if (!BaseData.getBus().isMerChantEwallet()) {
            callback.run();
            return;
        }
        // BaseData.firstQueryCombinationEpayOrder is shared static state, cleared only after a
        // successful swap, so a failed query is tried again on the next execute.
        if (!BaseData.firstQueryCombinationEpayOrder) {
            // 不是首次查询直接使用上次的结果
            callback.run();
            return;
        }
        CustomerDataBus bus;
        // A null controller falls back to the global bus, and failures then raise no event.
        if (controller != null) {
            bus = controller.getBus();
        } else {
            bus = BaseData.getBus();
        }
        HttpClient.startRequest("add_merchantWallet_sub_order.htm",
                new JsonBuilder().bus(bus).build(), false, host,
                new NetCallback<CombinationEpayOrder>() {

                    @Override
                    public void success(FragmentActivity host, CombinationEpayOrder result) {
                        if (result == null || TextUtils.isEmpty(result.merchantWalletSubOrderId)) {
                            if (controller != null) {
                                controller.deal(new BaseEvent("FC1502", "订单置换失败", host));
                            }
                        } else {
                            // 更新首次请求标志位
                            BaseData.firstQueryCombinationEpayOrder = false;
                            // Both orderId and originOrderId take the sub-order id, so later steps
                            // see only the new order.
                            bus.orderId = result.merchantWalletSubOrderId;
                            bus.originOrderId = result.merchantWalletSubOrderId;
                            callback.run();
                        }
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity host, NewBaseResponse newBaseResponse) {
                        // The parent handling runs first; the controller event then carries the
                        // server's retcode and retdesc.
                        super.onUnhandledFail(host, newBaseResponse);
                        if (controller != null) {
                            BaseEvent event = new BaseEvent(newBaseResponse.retcode, newBaseResponse.retdesc, host);
                            controller.deal(event);
                        }
                    }
                });
    }

}
