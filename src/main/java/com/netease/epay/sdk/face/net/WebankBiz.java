/*
 * Request helpers for the face flow. Each one writes face-verification identifiers into the
 * caller's JSON content and sends it through HttpClient under its own endpoint name: one fetches
 * the face result and one uploads identity. Results arrive through the NetCallback the caller
 * passes in.
 */
package com.netease.epay.sdk.face.net;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;

import org.json.JSONObject;

public class WebankBiz {
    public static void fetchFaceResult(FragmentActivity host, JSONObject content, String faceDetectBizType, String uuid, String orderNo, NetCallback<FetchFaceResultResp> netCallBack) {
        // This overload passes hasLoading as true.
        fetchFaceResult(host, content, faceDetectBizType, uuid, orderNo, netCallBack, true);
    }

    public static void fetchFaceResult(FragmentActivity host, JSONObject content, String faceDetectBizType, String uuid, String orderNo, NetCallback<FetchFaceResultResp> netCallBack, boolean hasLoading) {
        // The keys are written into the content object the caller passed, and that same object is
        // what gets sent.
        LogicUtil.jsonPut(content, "uuid", uuid);
        LogicUtil.jsonPut(content, "orderNo", orderNo);
        LogicUtil.jsonPut(content, "faceDetectBizType", faceDetectBizType);
        HttpClient.startRequest("fetch_face_result.data", content, false, host, netCallBack, hasLoading);
    }

    public static void uploadIdentity(FragmentActivity host, JSONObject content, String faceDetectBizType, String uuid, String orderNo, NetCallback netCallBack) {
        LogicUtil.jsonPut(content, "uuid", uuid);
        LogicUtil.jsonPut(content, "faceDetectBizType", faceDetectBizType);
        // The order argument is sent as orderId here, while fetchFaceResult sends it as orderNo.
        LogicUtil.jsonPut(content, "orderId", orderNo);
        // faceRoutingBizType is read from static BaseData at call time, not from a parameter.
        LogicUtil.jsonPut(content, "faceRoutingBizType", BaseData.faceRoutingBizType);
        HttpClient.startRequest("upload_identity.data", content, false, host, netCallBack, true);
    }
}
