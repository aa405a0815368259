/*
 * Controller of the face route. The router builds it with the params and the callback, and start
 * opens the begin page with no extras. The face requests then read their business type and request
 * body from the running instance. The static getJsonForFace finds that instance in
 * ControllerRouter under the key face, so it returns the controller's data only while one is
 * registered.
 */
package com.netease.epay.sdk.face.controller;

import android.content.Context;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.ui.FaceBeginActivity;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "face" route: face verification through the face SDK, started from its begin page.
 */
public class FaceController extends BaseFaceController {

    @Keep
    public FaceController(JSONObject controllerParams, ControllerCallback callback) throws JSONException {
        super(controllerParams, callback);
    }

    @Keep
    @Override
    public void start(Context context) {
        JumpUtil.go2Activity(context, FaceBeginActivity.class, null);
    }

    /**
     * The business type the face calls send as faceDetectBizType.
     */
    public String getFaceDetectBizType() {
        return getBizType();
    }

    /**
     * The request body of the face calls, from the running "face" controller (a bare body when
     * there is none).
     */
    public static JSONObject getJsonForFace() {
        // Whatever is registered under face is cast to FaceController; when nothing is registered
        // the caller still gets a body, the result of an empty JsonBuilder.
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        return controller != null ? controller.getDataForFace() : new JsonBuilder().build();
    }
}
