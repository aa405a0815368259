/*
 * Two steps share the info field. queryAutoRenewalInfo fetches the details by autoRenewalId and
 * stores them. showAutoRenewalInfo later hands whatever is stored to the result page. Query first;
 * a show before the answer arrives, or after a failed request, passes null.
 */
package com.netease.epay.sdk.base_pay.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.OpenAutoRenewalBaseInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Asks the server for the details of the auto-renewal opened with the payment and shows them on
 * the result page when the user unfolds them.
 */
public class GetAutoRenewalInfoPresenter {
    private final PayResultFragment fragment;
    private final String autoRenewalId;
    private OpenAutoRenewalBaseInfo info;

    /**
     * Both values are fixed for the presenter's life; the id is sent unchanged with the query.
     */
    public GetAutoRenewalInfoPresenter(PayResultFragment fragment, String autoRenewalId) {
        this.fragment = fragment;
        this.autoRenewalId = autoRenewalId;
    }

    public void queryAutoRenewalInfo() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "autoRenewalId", autoRenewalId);
        HttpClient.startRequest("query_auto_renewal_info.htm", params, false, fragment.getActivity(), new NetCallback<OpenAutoRenewalBaseInfo>() {
            @Override
            public void success(FragmentActivity activity, OpenAutoRenewalBaseInfo result) {
                // Only success writes info; a failure leaves it as it was.
                info = result;
            }
        }, false);
    }

    /**
     * Shows the details got; before the answer came, the page reports that it has none.
     */
    public void showAutoRenewalInfo() {
        fragment.showOpenAutoRenewalInfo(info);
    }
}
