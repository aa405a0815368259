/*
 * Describes the get_pwd_verify_method.htm request. Its body carries only the bizType from
 * JsonBuilder, and the reply is parsed as the response class given to the constructor.
 */
package com.netease.epay.sdk.psw.tickets;

import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.train.BaseTicket;

import org.json.JSONObject;

/**
 * Asks the server how a forgotten password may be found back (PwdVerifyMethod).
 */
public class VerifyMethodTicket extends BaseTicket {
    public VerifyMethodTicket(Class responseClass) {
        super(responseClass);
    }

    @Override
    public String url() {
        return "get_pwd_verify_method.htm";
    }

    @Override
    public JSONObject getReq() {
        return new JsonBuilder().addBizType().build();
    }
}
