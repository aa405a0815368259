/*
 * Drives ID card recognition. start opens IDCardRecognizeBeginActivity once both storage and
 * camera permissions are granted. When a success event reaches deal, the card data gathered
 * through getIdCardInfo is uploaded, together with the face-detect biz type and uuid from the
 * "face" controller when one is registered. An upload success reports "000000"; a failure either
 * ends the flow at once or offers a retry dialog. Each ending restarts the begin activity with an
 * exit extra and passes the result to the callback, or exits the controller when there is no
 * callback.
 */
package com.netease.epay.sdk.face.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TitleMsg2BtnFragment;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.PermissionUtils;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.callback.BizCallback;
import com.netease.epay.sdk.face.ui.IDCardRecognizeBeginActivity;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/** @exclude */
public class IDCardRecognizeController extends BaseController {

    /**
     * Created lazily by getIdCardInfo. uploadIdCard reads the field directly, so getIdCardInfo
     * must have been called before a success event arrives.
     */
    private IdCardInfo idCardInfo;

    @Keep
    public IDCardRecognizeController(JSONObject param, ControllerCallback callback) {
        super(param, callback);
    }

    public IdCardInfo getIdCardInfo() {
        if (idCardInfo == null) {
            idCardInfo = new IdCardInfo();
        }
        return idCardInfo;
    }

    @Override
    public void deal(BaseEvent ee) {
        // Failure events skip the upload and go straight to handleEvent with their own code and
        // message.
        if (ee.isSuccess) {
            uploadIdCard(ee.activity);
        } else {
            handleEvent(ee);
        }
    }

    private void uploadIdCard(final FragmentActivity activity) {
        final String url = "upload_and_valid_idCard_info.htm";
        JSONObject data = new JsonBuilder().build();
        LogicUtil.jsonPut(data, "idcardInfo", idCardInfo.toJson());
        // The controller registered as "face" is cast to FaceController. When none is registered,
        // faceDetectBizType and uuid are left out of the request.
        FaceController sub = (FaceController) ControllerRouter.getController("face");
        if (sub != null) {
            LogicUtil.jsonPut(data, "faceDetectBizType", sub.getFaceDetectBizType());
            LogicUtil.jsonPut(data, "uuid", sub.uuid);
        }
        HttpClient.startRequest(url, data, false, activity, new BizCallback <Object>() {
                    @Override
                    public void success(FragmentActivity currentActivity, Object response) {
                        finishWithResult("000000", null);
                    }

                    @Override
                    public void handleFailure(final NewBaseResponse response, final FragmentActivity activity) {
                        // The retcodes "000004" and "-102" end the flow at once, after a toast
                        // showing the code; any other code gets a dialog offering cancel or retry.
                        if (TextUtils.equals(response.retcode, "000004") || TextUtils.equals(response.retcode, "-102")) {
                            ToastUtil.show(activity, response.retcode);
                            finishWithResult(response.retcode, response.retdesc);
                        } else {
                            LogicUtil.showFragmentInActivity(TitleMsg2BtnFragment.getInstance(new TitleMsg2BtnFragment.ITitleTwoBtnFragCallback() {
                                @Override
                                public String getTitle() {
                                    return "失败，是否重试？";
                                }

                                @Override
                                public String getMsg() {
                                    return response.retdesc;
                                }

                                @Override
                                public String getLeft() {
                                    return activity.getResources().getString(R.string.epaysdk_cancel);
                                }

                                @Override
                                public String getRight() {
                                    return activity.getResources().getString(R.string.epaysdk_ok);
                                }

                                @Override
                                public void leftClick() {
                                    // Cancel ends the flow with the server's code and description.
                                    finishWithResult(response.retcode, response.retdesc);
                                }

                                @Override
                                public void rightClick() {
                                    // Retry sends the same data again; if it fails again with an
                                    // ordinary code, another dialog appears.
                                    uploadIdCard(activity);
                                }
                            }), activity);
                        }

                    }

                    // Here activity is the activity passed to uploadIdCard, not the parameter of
                    // handleFailure. The begin activity is restarted before the result is handed
                    // on.
                    private void finishWithResult(String code, String msg) {
                        restartBeginActivity(activity);
                        handleEvent(new BaseEvent(code, msg, activity));
                    }
                }
        );
    }

    /**
     * CLEAR_TOP brings an existing begin activity forward and removes those above it;
     * extra_exit_task is set to true and the current activity finishes.
     */
    final void restartBeginActivity(FragmentActivity activity) {
        Intent intent = new Intent(activity, IDCardRecognizeBeginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_exit_task", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * With no callback, the controller exits with the event; otherwise the code, message and
     * activity are forwarded with null data.
     */
    private void handleEvent(BaseEvent ee) {

        if (this.callback == null)
            this.exit(ee);
        else {
            this.callback.sendResult(new ControllerResult(ee.code, ee.msg, null, ee.activity));
        }
    }

    /*
    //////////////////////////////////////////////////////////
                /////////////////数据模型 ///////////////
    /////////////////////////////////////////////////////////
     */

    public static class IdCardInfo {

        String name;

        String idCardNo;

        String frontImg;
        String backImg;
        String faceImg;

        public IdCardInfo setName(String name) {
            this.name = name;
            return this;
        }

        public IdCardInfo setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
            return this;
        }

        public IdCardInfo setFrontImage(byte[] frontImage) {
            this.frontImg = SdkBase64.encode(frontImage);
            return this;
        }

        public IdCardInfo setBackImage(byte[] backImage) {
            this.backImg = SdkBase64.encode(backImage);
            return this;
        }

        public IdCardInfo setFaceImage(byte[] faceImage) {
            this.faceImg = SdkBase64.encode(faceImage);
            return this;
        }


        /**
         * The front and back images are nested under idcardImgs, next to name and idcardNo. A
         * JSONException is only printed, and whatever was put before it is returned.
         */
        public JSONObject toJson() {
            JSONObject reqJson = new JSONObject();
            JSONObject imgs = new JSONObject();
            try {
                imgs.put("frontImg", frontImg);
                imgs.put("backImg", backImg);
                reqJson.put("idcardImgs", imgs);
                reqJson.put("name", name);
                reqJson.put("idcardNo", idCardNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return reqJson;
        }
    }

    @Override
    @Keep
    public void start(final Context ctx) {
        // Both permissions are required; without them, nothing opens and no result is sent to the
        // callback.
        if (PermissionUtils.hasSelfPermissions(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            JumpUtil.go2Activity(ctx, IDCardRecognizeBeginActivity.class, null);
        }
    }
}
