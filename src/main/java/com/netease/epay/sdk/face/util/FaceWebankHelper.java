/*
 * Runs one WeBank cloud face check from the host SdkActivity. uploadIndifityInfo asks the server
 * for identity data, stores its orderNo and passes the response to openCloudFaceService, which
 * builds the SDK Bundle, logs in with initSdk and, once login succeeds, starts the face capture. A
 * successful capture goes to fetchFaceResult for the server's verdict, and failures go to
 * handleWbFaceError, which shows retry or single-button dialogs. Ending paths run through
 * finishFace into FaceExitUtil, and the retry dialog restarts the chain from uploadIndifityInfo.
 * The router's "face" controller supplies uuid, biz type and tracking fields throughout.
 */
package com.netease.epay.sdk.face.util;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.nighthawk.BizParamGenerator;
import com.netease.epay.sdk.base.nighthawk.NightHawkMonitor;
import com.netease.epay.sdk.base.nighthawk.NightHawkParams;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.controller.FaceController;
import com.netease.epay.sdk.face.fragment.RetryFragment;
import com.netease.epay.sdk.face.model.FetchFaceResultResp;
import com.netease.epay.sdk.face.model.UploadIndifityResp;
import com.netease.epay.sdk.face.net.WebankBiz;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaceWebankHelper {
    /**
     * Host used for network calls, the loading indicator, string resources and dialogs; finishFace
     * also hands it to FaceExitUtil.
     */
    private SdkActivity activity;
    /**
     * Set from each upload response before the SDK starts; it goes into the SDK input data and
     * serves as the verify id when an unmapped capture error falls back to fetchFaceResult.
     */
    private String orderNo;
    /**
     * These fallback values are used only when the upload response carries no sdkConfig, while
     * mode is passed to the SDK input in every case.
     */
    private String color = "black";
    private boolean isRecordVideo = true;//上传录制视频
    private boolean isPlayVoice = true;//支持语音播放
    private String compareType = "idCard";// 默认对比类型
    private FaceVerifyStatus.Mode mode = FaceVerifyStatus.Mode.GRADE;


    public FaceWebankHelper(SdkActivity activity) {
        this.activity = activity;
    }

    /**
     * Booleans and uiType are always written, but each string is written only when non-empty, so
     * the bundle lacks that key otherwise. Requires resp.sdkConfig to be non-null, which
     * openCloudFaceService checks first.
     */
    private static void configSdkData(UploadIndifityResp resp, Bundle bundle) {
        UploadIndifityResp.WBFaceSdkConfig sdkConfig = resp.sdkConfig;
        bundle.putBoolean("isAbroad", sdkConfig.abroad);
        bundle.putBoolean("videoUpload", sdkConfig.videoUpload);
        bundle.putBoolean("playVoice", sdkConfig.playVoice);
        bundle.putBoolean("videoCheck", sdkConfig.videoCheck);
        bundle.putInt("uiType", sdkConfig.uiType);
        if (!TextUtils.isEmpty(sdkConfig.colorMode))
            bundle.putString("colorMode", sdkConfig.colorMode);
        if (!TextUtils.isEmpty(sdkConfig.wbFaceVerifyLanguage))
            bundle.putString("WBFaceVerifyLanguage", sdkConfig.wbFaceVerifyLanguage);
        if (!TextUtils.isEmpty(sdkConfig.compareType))
            bundle.putString("compareType", sdkConfig.compareType);
        if (!TextUtils.isEmpty(sdkConfig.customerTipsInLive))
            bundle.putString("customerTipsInLive", sdkConfig.customerTipsInLive);
        if (!TextUtils.isEmpty(sdkConfig.customerTipsInUpload))
            bundle.putString("customerTipsInUpload", sdkConfig.customerTipsInUpload);
        if (!TextUtils.isEmpty(sdkConfig.customerLongTip))
            bundle.putString("customerLongTip", sdkConfig.customerLongTip);
        if (!TextUtils.isEmpty(sdkConfig.dialogTitle))
            bundle.putString("dialogTitle", sdkConfig.dialogTitle);
        if (!TextUtils.isEmpty(sdkConfig.dialogText))
            bundle.putString("dialogText", sdkConfig.dialogText);
        if (!TextUtils.isEmpty(sdkConfig.dialogYes))
            bundle.putString("dialogYes", sdkConfig.dialogYes);
        if (!TextUtils.isEmpty(sdkConfig.dialogNo))
            bundle.putString("dialogNo", sdkConfig.dialogNo);
    }

    /**
     * Records verifyId on the controller, then asks the server for the final verdict. Success
     * tracks, reports and ends with code 000000; failure tracks and reports the server code, then
     * shows a retry dialog or a single-button dialog depending on WebankErrorUtil.isNeedRetry.
     */
    private void fetchFaceResult(String verifyId) {
        String uuid = null;
        String bizType = null;

        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        if (controller != null) {
            uuid = controller.uuid;
            bizType = controller.getBizType();
            controller.verifyId = verifyId;
        }
        JSONObject auxiliaryData = FaceController.getJsonForFace();

        WebankBiz.fetchFaceResult(activity, auxiliaryData, bizType, uuid, verifyId, new NetCallback<FetchFaceResultResp>() {
            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse resp) {
                String errCode = resp.retcode;
                String errMsg = resp.retdesc;

                Map<String, String> map = new HashMap<>();
                map.put("result", "FAILED");
                map.put("errorSource", "after");
                map.put("errorCode", errCode);
                map.put("errorMsg", errMsg);
                map.put("frid", clientRequestId);
                // Passes null as the error code and "faceResult" in the errorMsg slot; the
                // server's actual code and message travel in the map.
                trackData(null, "faceResult", "callResult", map);

                NightHawkParams params = BizParamGenerator.genFailParams("webank", "1", errCode, errMsg);
                NightHawkMonitor.getInst().report(params, null);

                if (WebankErrorUtil.isNeedRetry(errCode)) {
                    showRetryDialog(resp.retcode, resp.retdesc);
                } else {
                    showSingleButtonDialog(resp.retcode, resp.retdesc);
                }
            }

            @Override
            public void success(FragmentActivity host, FetchFaceResultResp resp) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "SUCCESS");
                map.put("frid", clientRequestId);
                trackData(null, "faceResult", "callResult", map);

                NightHawkMonitor.getInst().report(BizParamGenerator.genFaceSuccessParams("webank"),null);

                // The code 000000 makes FaceExitUtil hand the host to the controller's event.
                finishFace("000000", host.getResources().getString(R.string.epaysdk_face_succ));
            }

        });
    }

    /**
     * isRequestError is true for login (initSdk) failures and false for capture failures. Code
     * 41000 ends quietly; a null error or one WebankErrorUtil cannot map counts as unknown; mapped
     * errors are logged, reported and shown with the mapped code and message.
     */
    private void handleWbFaceError(WbFaceError error, boolean isRequestError) {

        //41000时不弹错误框，H5调用时以"FC0000"结束
        if (error != null && "41000".equals(error.getCode())) {
            BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
            // Outside H5 invocation nothing is finished or shown here; the method only returns.
            if (controller != null && controller.isInvokeByH5c()) {
                finishFace("FC0000", "用户手动退出该业务");
            }
            return;
        }

        if (error == null || WebankErrorUtil.getErrorInfo(error.getCode()) == null) {
            if (!isRequestError) {
                // An unrecognised capture error still asks the server for the verdict, using the
                // stored orderNo since no result order number is available here.
                fetchFaceResult(orderNo);
            } else {
                // An unmapped login failure ends through a plain dialog with FC0101; a null error
                // gets a fixed message.
                showSingleButtonDialog("FC0101", error != null ? error.getDesc() : "未知错误");
            }
        } else {
            WebankErrorUtil.ErrorInfo errorInfo = WebankErrorUtil.getErrorInfo(error.getCode());
            // The platform code marks the error source, -300060 for login and -300061 for capture;
            // the message joins the three parts, e.g. "WebankErrorCode : X, Desc : Y, Reason : Z".
            String platformErrCode = isRequestError ? "-300060" : "-300061";
            String platformErrMsg = new StringBuilder()
                    .append("WebankErrorCode : ").append(error.getCode())
                    .append(", Desc : ").append(error.getDesc())
                    .append(", Reason : ").append(error.getReason()).toString();

            Watch.Builder builder = new SWBuilder();
            String actionUrl = isRequestError ? "Webank.initSdk" : "Webank.startWbFaceVerifySdk";

            // Controller context is optional; without it the event is sent without the H5, biz
            // type and scene extras.
            BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
            if (controller != null) {
                builder.extra("invokeByH5c", String.valueOf(controller.isInvokeByH5c()));
                builder.extra("faceDetectBizType", controller.getBizType());
                if (!TextUtils.isEmpty(controller.sceneType)) {
                    builder.extra("sceneType", controller.sceneType);
                }
            }

            builder
                    .action("EPayFaceError")
                    .actionURL(actionUrl)
                    .errorCode(platformErrCode)
                    .errorDes(platformErrMsg)
                    .extra("WebankErrorCode", String.valueOf(error.getCode()));
            PacManHelper.eat(builder.build());

            // The second argument is "3" only for the mapped code FC01a3 and "1" for every other
            // code.
            NightHawkParams params = BizParamGenerator.genFailParams("webank", "FC01a3".equals(errorInfo.mappingErrorCode) ? "3" : "1", errorInfo.mappingErrorCode, errorInfo.mappingErrorMsg);
            NightHawkMonitor.getInst().report(params,null);

            if (errorInfo.isNeedRetry) {
                showRetryDialog(errorInfo.mappingErrorCode, errorInfo.mappingErrorMsg);
            } else {
                showSingleButtonDialog(errorInfo.mappingErrorCode, errorInfo.mappingErrorMsg);
            }
        }
    }

    /**
     * The left button ends the session with this code and message; the right restarts from
     * uploadIndifityInfo, requesting fresh identity data and a new SDK session. The shown text is
     * built by ErrorCodeUtil.appendStdCodeIfNeed from the code and message.
     */
    private void showRetryDialog(final String errorCode, final String errMsg) {
        RetryFragment dialog = RetryFragment.getInstance(ErrorCodeUtil.appendStdCodeIfNeed(errorCode, errMsg), new RetryFragment.ITitleTwoBtnFragCallback() {
            @Override
            public String getLeft() {
                return activity.getString(R.string.epaysdk_cancel);
            }

            @Override
            public String getRight() {
                return activity.getString(R.string.epaysdk_nextFail);
            }

            @Override
            public void leftClick() {
                finishFace(errorCode, errMsg);
            }

            @Override
            public void rightClick() {
                uploadIndifityInfo();
            }
        });
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "DialogFragment");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit would throw; the dialog may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Single exit point used by the dialog and result callbacks in this class.
     */
    protected void finishFace(String retCode, String retMsg) {
        FaceExitUtil.finishFace(activity, retCode, retMsg);
    }

    public void hideLoading() {
        LoadingHandler.getInstance().dismissLoading(activity);
    }

    /**
     * Loading stays visible from here until login succeeds or fails. A server sdkConfig replaces
     * the local defaults entirely: when it is present, none of color, isRecordVideo, isPlayVoice
     * or compareType is used.
     */
    public void openCloudFaceService(UploadIndifityResp resp) {
        showLoading();
        final Bundle bundle = new Bundle();
        // InputData combines the server's faceId, appId, nonce, userId, sign and license with the
        // stored orderNo, the fixed string "1.0.0" and the mode field.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(resp.faceId, orderNo, resp.appId, "1.0.0", resp.nonce,
                resp.userId, resp.sign, mode, resp.license);
        bundle.putSerializable("inputData", inputData);
        if (resp.sdkConfig != null) {
            configSdkData(resp, bundle);
        } else {
            //颜色模式
            bundle.putString("colorMode", color);
            //录制上传视频
            bundle.putBoolean("videoUpload", isRecordVideo);
            //语音播报
            bundle.putBoolean("playVoice", isPlayVoice);

            //比对类型
            bundle.putString("compareType", compareType);
        }

        WbCloudFaceVerifySdk.getInstance().initSdk(activity, bundle, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                hideLoading();
                // Capture starts only inside the login success callback.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        if (result != null) {
                            if (result.isSuccess()) {
                                // This order number comes from the SDK result, not from the stored
                                // field.
                                fetchFaceResult(result.getOrderNo());
                            } else {
                                handleWbFaceError(result.getError(), false);
                            }
                        } else {
                            // A null result is treated as an initialisation failure with code
                            // FC01a0.
                            showSingleButtonDialog("FC01a0", "初始化失败");
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                hideLoading();
                handleWbFaceError(error, true);
            }
        });
    }


    public void showLoading() {
        LoadingHandler.getInstance().showLoading(activity);
    }

    /**
     * The only button ends the session with the same code and message.
     */
    public void showSingleButtonDialog(String errorCode, String errorMsg) {

        OnlyMessageFragment fragment = OnlyMessageFragment.newInstance(errorCode, errorMsg, "确定", new OnlyMessageFragment.IOnlyMessageCallback() {
            @Override
            public void callback(String arg1, String arg2) {
                finishFace(errorCode, errorMsg);
            }
        });
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(fragment, "DialogFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing when no face controller is routed. Otherwise adds real-name state, tracking biz
     * type and suggested channel to the map, creating one if null, and sends a
     * faceDetect/verifyResult event; the caller's map is changed in place.
     */
    public void trackData(String errorCode, String errorMsg, String page, Map<String, String> map){
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        if(controller==null){
            return;
        }
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("isRealName", String.valueOf(BaseData.isRealName()));
        map.put("bizType", controller.getTrackDataBizType());
        map.put("faceServiceProvider",controller.suggestChannel);


        EpayDaTrackUtil.trackEvent("faceDetect", "verifyResult", errorCode, errorMsg, page, map);
    }

    /**
     * Starts or restarts the flow, requesting identity data for the current bus orderId with the
     * controller's uuid and biz type, both null when no controller is routed. A failed upload ends
     * the session at once with the server code, after the base callback's own handling.
     */
    public void uploadIndifityInfo() {
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        String uuid = null;
        String bizType = null;
        if (controller != null) {
            bizType = controller.getBizType();
            uuid = controller.uuid;
        }
        String orderId = BaseData.getBus().orderId;

        JSONObject auxiliaryData = FaceController.getJsonForFace();

        WebankBiz.uploadIdentity(activity, auxiliaryData, bizType, uuid, orderId, new NetCallback<UploadIndifityResp>() {
            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse resp) {
                super.onUnhandledFail(host, resp);
                String errCode = resp.retcode;
                String errMsg = resp.retdesc;
                finishFace(errCode, errMsg);
            }

            @Override
            public void success(FragmentActivity host, UploadIndifityResp data) {
                // Stored before openCloudFaceService runs, because it reads orderNo into the SDK
                // input.
                orderNo = data.orderNo;
                openCloudFaceService(data);
            }
        });
    }
}
