/*
 * Routes wallet deposit and withdrawal flows to H5. The mapping key depends on the current
 * business type. convert wraps any balance info into the calling parameters. getH5cUrl adds a flag
 * that hides the withdrawal success page unless the caller asked to show it.
 */
package com.netease.epay.sdk.h5c.mapper;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.ControllerUrlMapping;

import org.json.JSONObject;

public class DepositWithdrawControllerUrlMapper extends ControllerUrlMapping {

    public DepositWithdrawControllerUrlMapper(String key) {
        super(key);
    }

    @Override
    public JSONObject convert(JSONObject nativeParams) {
        JSONObject o = new JSONObject();
        Object cbgBalanceInfo = nativeParams.opt("cbgBalanceInfo");
        // Only a present balance info value is converted; otherwise callingParam is an empty
        // object.
        if (cbgBalanceInfo != null) {
            LogicUtil.jsonPut(o, "cbgBalanceInfo", LogicUtil.obj2JSONObject(cbgBalanceInfo));
        }
        LogicUtil.jsonPut(nativeParams, "callingParam", o);
        return nativeParams;
    }

    @Override
    public String getH5cUrl(JSONObject jsonObject) {
        // context is inherited from the parent class; without it no URL is built at all.
        if (context == null) {
            return null;
        }
        String baseUrl = super.getH5cUrl(jsonObject);

        if (!TextUtils.isEmpty(baseUrl)) {
            try {
                boolean shouldWithdraw = jsonObject.optBoolean("showWithDrawSuccessPage");
                // A missing showWithDrawSuccessPage reads as false, so the hide flag is added by
                // default.
                if (!shouldWithdraw) {
                    //隐藏提现成功页
                    Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
                    builder.appendQueryParameter("hiddenWithdrawSuccessPage", "y");
                    return builder.build().toString();
                }
            } catch (Exception e) {
                // After a failure the base URL is still returned unchanged.
                ExceptionUtil.handleException(e, "EP5C23");
            }
        }

        return baseUrl;


    }

    @Override
    public String getUrlMappingKey() {
        // Type 2 gives wallet.recharge and type 3 gives wallet.withdraw; any other type falls back
        // to the parent's key.
        if (CoreData.biz.type() == 2) {
            return "wallet.recharge";
        } else if (CoreData.biz.type() == 3) {
            return "wallet.withdraw";
        }
        return super.getUrlMappingKey();
    }
}
