/*
 * Reports an agreement-confirmation event to the server when the tapped button's label says the
 * user agrees to the agreements. It collects every SignAgreementInfo from the AgreementTextView
 * and serializes each into a JSON array under protocolInfoList. The array is added to the base
 * params from prepareParams. It then fires a request to protocol_confirm.htm with no callback, so
 * nothing handles the reply here.
 */
package com.netease.epay.sdk.base_card.biz;

import android.text.TextUtils;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackProtocolEventBiz {

    private static final String URL = "protocol_confirm.htm";

    /**
     * 是否要触发点击协议确认埋点
     */
    public void execute(FragmentActivity actv, AgreementTextView agreementTextView, Button btn) {
        if (agreementTextView == null) {
            return;
        }
        if (btn == null) {
            return;
        }

        ArrayList<SignAgreementInfo> agreementInfos = agreementTextView.getAgreementList();
        String checkText = btn.getText().toString();

        // All four checks must pass, or nothing is sent. Example: a label containing the
        // agree-to-agreement phrase plus two agreements sends an array of two objects.
        if (agreementInfos != null && !agreementInfos.isEmpty() && !TextUtils.isEmpty(checkText) && checkText.contains("同意协议")) { //如果是同意协议按钮 ，那么触发协议确认点击事件
            JSONObject jsonObject = prepareParams();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < agreementInfos.size(); i++) {
                JSONObject json = agreementInfos.get(i).toJSONObject();
                jsonArray.put(json);
            }
            LogicUtil.jsonPut(jsonObject, "protocolInfoList", jsonArray);
            HttpClient.startRequest(URL, jsonObject, false, actv, null, false);
        }
    }

    /**
     * Subclasses can override this to change the base params; here it tags the request with
     * protocolType bindCard.
     */
    protected JSONObject prepareParams() {
        JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "protocolType", "bindCard");

        return jsonObject;
    }


}
