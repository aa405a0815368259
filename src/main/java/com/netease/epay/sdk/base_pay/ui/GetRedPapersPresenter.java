/*
 * Each call sends one get_pay_success_hongbao request for the current order. On success the result
 * page loads the returned activeUrl. destroy drops the page, so a late answer changes nothing.
 */
package com.netease.epay.sdk.base_pay.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Asks the server for the red packets the payment won; the page that hands them out opens in the
 * result page.
 */
public class GetRedPapersPresenter {
    private PayResultFragment fragment;

    public GetRedPapersPresenter(PayResultFragment fragment) {
        this.fragment = fragment;
    }

    public void getRedPapers() {
        JSONObject params = new JsonBuilder().build();
        // The order id comes from the shared BaseData bus, not from the fragment.
        LogicUtil.jsonPut(params, "orderId", BaseData.getBus().orderId);
        HttpClient.startRequest("get_pay_success_hongbao.htm", params, false, fragment.getActivity(), new NetCallback<RedPapers>() {
            @Override
            public void success(FragmentActivity activity, RedPapers redPapers) {
                // This check is what gives destroy its effect: after it, a late answer is ignored.
                // A null body is ignored too.
                if (fragment != null && redPapers != null) {
                    fragment.loadActivePage(redPapers.activeUrl);
                }
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // No red packet is no error to show.
                return true;
            }
        }, false);
    }

    public void destroy() {
        fragment = null;
    }

    public static class RedPapers {
        public String activeUrl;
    }
}
