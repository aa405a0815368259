/*
 * Describes one request for a bank app's schema: the url query_ebank_schema.htm, a body of the biz
 * type plus availableAppBankId, and EBankSchema as the response type given to BaseTicket.
 */
package com.netease.epay.sdk.pay.ticket;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.EBankSchema;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.train.BaseTicket;

import org.json.JSONObject;

/**
 * 查询银行app的schema
 */
public class QueryEBankSchemaTicket extends BaseTicket {
    private final String availableAppBankId;

    public QueryEBankSchemaTicket(String availableAppBankId) {
        super(EBankSchema.class);
        this.availableAppBankId = availableAppBankId;
    }

    @Override
    public String url() {
        return "query_ebank_schema.htm";
    }

    @Override
    public JSONObject getReq() {
        JSONObject json = new JsonBuilder().addBizType().build();
        // Added after build, so the id sits beside the biz type in the same JSON object.
        LogicUtil.jsonPut(json, "availableAppBankId", availableAppBankId);
        return json;
    }
}
