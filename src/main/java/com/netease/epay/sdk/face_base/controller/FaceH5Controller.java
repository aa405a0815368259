/*
 * Runs the face flow for the H5-invoked case. start opens FaceH5TransparentActivity. deal holds
 * back a successful event until FaceH5FetchResultActivity has fetched the server result, and only
 * then lets the base exit run. That page sets isFaceFetchSuccess and calls deal again, which then
 * falls through to the base handling.
 */
package com.netease.epay.sdk.face_base.controller;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.epay.sdk.face_base.ui.FaceH5FetchResultActivity;
import com.netease.epay.sdk.face_base.ui.FaceH5TransparentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceH5Controller extends BaseFaceController {
    public boolean isFaceFetchSuccess;
    private Context mContext;

    @Keep
    public FaceH5Controller(JSONObject controllerParams, ControllerCallback callback) throws JSONException {
        super(controllerParams, callback);
    }

    @Keep
    @Override
    public void start(Context context) {
        // deal later uses this context to launch the fetch page, so start must run before a
        // successful event arrives.
        mContext = context;
        JumpUtil.go2Activity(context, FaceH5TransparentActivity.class, null);
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        if (baseEvent.isSuccess && !isFaceFetchSuccess) {
            // 人脸成功但结果尚未拉取，先进入结果拉取页面
            JumpUtil.go2Activity(mContext, FaceH5FetchResultActivity.class, null);
            return;
        }

        super.deal(baseEvent);
        if (TextUtils.equals(baseEvent.code, "FC01d8")) {
            // FC01d8 时仍发起一次结果查询，返回结果忽略
            notifyFaceFetch();
        }
    }

    private void notifyFaceFetch() {
        // The base exit has already run, so this query's outcome is dropped. parseFailureBySelf
        // returning true keeps failures out of the default handling, and success does nothing.
        WebankBiz.fetchFaceResult(null, getDataForFace(), getBizType(), uuid, verifyId, new NetCallback<FetchFaceResultResp>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                return true;
            }

            @Override
            public void success(FragmentActivity activity, FetchFaceResultResp result) {
                //nothing
            }
        }, false);
    }

}
