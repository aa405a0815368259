/*
 * Fetches the merchant-wallet sub-order for a combination payment, then points the data bus's
 * order ids at that sub-order. A global flag in BaseData stops further queries once a sub-order
 * has been stored. Subclasses continue the flow: querySuccess runs when the flag is already
 * cleared or after any success reply, and queryFailed runs after an unhandled failure.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.h5c.model.CombinationEpayOrder;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public abstract class QueryCombinationEpayOrder {

    public void query(FragmentActivity fragmentHost, BaseController controller) {
        // 只在第一次查询合并支付的子订单号
        if (!BaseData.firstQueryCombinationEpayOrder) {
            querySuccess();
            return;
        }
        CustomerDataBus queryCombinationOrderDataBus;
        // The controller's bus takes priority; without a controller the global BaseData bus is
        // used. Whichever bus is chosen must be non-null, since orderId is read from it next.
        if (controller != null) {
            queryCombinationOrderDataBus = controller.getBus();
        } else {
            queryCombinationOrderDataBus = BaseData.getBus();
        }

        JSONObject params = new JsonBuilder().bus(queryCombinationOrderDataBus).build();
        // 提前把主订单ID赋值给支付环境对象
        PayData.mainOrderId = queryCombinationOrderDataBus.orderId;
        CustomerDataBus finalQueryCombinationOrderDataBus = queryCombinationOrderDataBus;
        HttpClient.startRequest("add_merchantWallet_sub_order.htm", params, false, fragmentHost, new NetCallback<CombinationEpayOrder>() {
            @Override
            public void onUnhandledFail(FragmentActivity fragmentHost, NewBaseResponse netBaseResponse) {
                // super is called first so the default failure handling still runs before the
                // subclass is told.
                super.onUnhandledFail(fragmentHost, netBaseResponse);
                queryFailed(netBaseResponse);
            }

            @Override
            public void success(FragmentActivity fragmentHost, CombinationEpayOrder combinationEpayOrder) {
                // An empty sub-order id leaves the flag set and the bus unchanged, so the next
                // query tries again. querySuccess is still called.
                if (!TextUtils.isEmpty(combinationEpayOrder.merchantWalletSubOrderId)) {
                    // 如果查询成功，再插入子订单信息
                    BaseData.firstQueryCombinationEpayOrder = false;
                    // Both orderId and originOrderId now hold the sub-order id; the main id
                    // survives only in PayData.mainOrderId.
                    finalQueryCombinationOrderDataBus.orderId = combinationEpayOrder.merchantWalletSubOrderId;
                    finalQueryCombinationOrderDataBus.originOrderId = combinationEpayOrder.merchantWalletSubOrderId;
                }
                querySuccess();
            }
        });
    }

    protected abstract void queryFailed(NewBaseResponse netBaseResponse);

    protected abstract void querySuccess();
}
