/*
 * Describes the order query: the endpoint, the JSON body and, through the super call,
 * QueryOrderInfo as the type its answer is read into.
 */
package com.netease.epay.sdk.base_pay.ticket;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.train.BaseTicket;

import org.json.JSONObject;

/**
 * 查询订单信息(是否已支付)
 */
public class QueryOderInfoTicket extends BaseTicket {
    private final String orderId;

    public QueryOderInfoTicket(String orderId) {
        super(QueryOrderInfo.class);
        this.orderId = orderId;
    }

    @Override
    public String url() {
        return "query_order_info.htm";
    }

    @Override
    public JSONObject getReq() {
        // Starts from the common JsonBuilder body and adds the orderId given to the constructor.
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "orderId", orderId);
        return json;
    }
}
