/*
 * Reports the outcome of the liveness validation request. A success is tracked and leads to the
 * result screen with code "000000". handleResponse tracks a failure, then for retcode "000004" or
 * "-102" shows the code in a toast and returns to the begin screen through jumpToError; any other
 * code opens a retry dialog backed by ReuploadCallback. onUnhandledFail defers to the base class
 * first, then adds a tracking event for the auditing and times-limit codes.
 */
package com.netease.epay.sdk.face.ui;

import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TitleMsg2BtnFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.util.BizCallback;

import java.util.HashMap;
import java.util.Map;

// 处理活体信息验证请求的结果
class LivenessValidateCallback extends BizCallback<Object> {
    final FaceRecognizeActivity activity;
    final IParamsCallback callback;

    LivenessValidateCallback(FaceRecognizeActivity activity, IParamsCallback val) {
        super();
        this.activity = activity;
        callback = val;
    }

    /**
     * Shared with ReuploadCallback: relaunches the begin screen with the server code and message,
     * then closes the recognition screen.
     */
    void jumpToError(String retcode, String retdesc) {
        FaceRecognizeActivity.startFaceBegin(this.activity, retcode, retdesc);
        this.activity.finish();
    }

    @Override
    public void handleResponse(NewBaseResponse newBaseResponse, FragmentActivity fmActivity) {
        Map<String, String> map = new HashMap<>();
        map.put("result", "fail");
        this.activity.trackEvent("faceDetectResult", map);
        if (TextUtils.equals(newBaseResponse.retcode, "000004") || TextUtils.equals(newBaseResponse.retcode, "-102")) {
            ToastUtil.show(this.activity, newBaseResponse.retcode);
            this.jumpToError(newBaseResponse.retcode, newBaseResponse.retdesc);
        } else {
            // 弹框提示重试
            LogicUtil.showFragmentInActivity(TitleMsg2BtnFragment.getInstance(new ReuploadCallback(this, newBaseResponse)), this.activity);
        }

    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        super.onUnhandledFail(activity, response);
        Map<String, String> map;
        // Only "090083" and "090084" are tracked; "090082" and any other code add nothing here.
        switch (response.retcode) {
            case "090083":
                map = new HashMap<>();
                map.put("result", "auditing");
                this.activity.trackEvent("faceDetectResult", map);
                break;
            case "090084":
                map = new HashMap<>();
                map.put("result", "timesLimit");
                this.activity.trackEvent("faceDetectResult", map);
                break;
            case "090082":
                break;
        }
    }

    @Override
    public void success(FragmentActivity fmActivity, Object result) {
        Map<String, String> map = new HashMap<>();
        map.put("result", "success");
        this.activity.trackEvent("faceDetectResult", map);
        new ResultJumper(this.activity, "000000", this.activity.getResources().getString(R.string.epaysdk_face_succ)).jump();
    }
}
