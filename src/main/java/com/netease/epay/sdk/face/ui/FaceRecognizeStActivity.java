/*
 * Runs the motion liveness screen and, after a successful capture, sends the encoded liveness data
 * for server validation, then uploads the best images tagged with the returned livenessId.
 * successExit builds both payloads on a background thread and calls startRequest. The request
 * callback logs outcomes to tracking and monitoring, and maps server error codes to dialogs that
 * resend the request, restart capture or end the flow. Capture failures are reported in
 * failWithResultCode and failExit before the superclass handles them. finishFace routes exits
 * through FaceExitUtil, and the activity registers with FaceExitUtil in onCreate and unregisters
 * in onDestroy.
 */
package com.netease.epay.sdk.face.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.stface.MotionLivenessActivity;
import com.netease.epay.brick.stface.util.JsonUtil;
import com.netease.epay.brick.stface.util.LicenseUtil;
import com.netease.epay.brick.stface.util.ResultCodeUtil;
import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.nighthawk.BizParamGenerator;
import com.netease.epay.sdk.base.nighthawk.NightHawkMonitor;
import com.netease.epay.sdk.base.nighthawk.NightHawkParams;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.controller.FaceController;
import com.netease.epay.sdk.face.model.FaceValidateResp;
import com.netease.epay.sdk.face.util.FaceExitUtil;
import com.netease.epay.sdk.face.view.SdkFaceDialogHolder;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.model.JsonBuilder;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceRecognizeStActivity extends MotionLivenessActivity {

    /**
     * valParam is posted to the validation endpoint, while imgParam is held for the image upload
     * that onBodyJson starts once a livenessId is known. The retry for 090107–090109 resends these
     * same two objects.
     */
    protected void startRequest(final JSONObject valParam, final JSONObject imgParam) {
        dataCollect("requestFaceDetect", null);
        HttpClient.startRequest("validate_liveness_info_v2.data", valParam, false, this, new NetCallback<FaceValidateResp>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // Tags the failure as coming after capture, with the server's retcode and retdesc
                // and the client request id.
                Map<String, String> logMap = new HashMap<>();
                logMap.put("result", "FAILED");
                logMap.put("errorSource", "after");
                logMap.put("errorCode", response.retcode);
                logMap.put("errorMsg", response.retdesc);
                logMap.put("frid", clientRequestId);
                trackData(null, "faceResult", "callResult", logMap);

                // Result type "1" is the same value failWithResultCode uses for failures that are
                // not license or model errors.
                NightHawkParams nightHawkParams = BizParamGenerator.genFailParams("st", "1", response.retcode,
                        response.retdesc);
                NightHawkMonitor.getInst().report(nightHawkParams, null);

                // Dialogs appear only while the activity is alive; otherwise the failure is only
                // logged and reported.
                if (activity != null && !activity.isFinishing()) {
                    final NewBaseResponse respF = response;

                    switch (response.retcode) {
                        // 090083 and 090084 show a single acknowledge button. 090082 offers a
                        // retry that calls rebegin instead of resending, while 090107–090109 retry
                        // by calling startRequest again with the same parameters. Declining either
                        // retry finishes with the server's code and message.
                        case "090083":
                        case "090084":
                            showSingleButtonDialog(response.retcode, response.retdesc,
                                    getString(R.string.epaysdk_known));
                            break;
                        case "090082":
                            mDialogHolder.showRetryDialog(response.retdesc, new Runnable() {
                                @Override
                                public void run() {
                                    rebegin();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    finishFace(respF.retcode, respF.retdesc);
                                }
                            });
                            break;
                        case "090107":
                        case "090108":
                        case "090109":
                            mDialogHolder.showRetryDialog(response.retdesc, new Runnable() {
                                @Override
                                public void run() {
                                    startRequest(valParam, imgParam);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    finishFace(respF.retcode, respF.retdesc);
                                }
                            });
                            break;
                        default:
                            showSingleButtonDialog(response.retcode, response.retdesc,
                                    getString(R.string.epaysdk_ok));
                            break;
                    }
                }
            }

            @Override
            public FaceValidateResp onBodyJson(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String livenessId = jsonObject.optString("livenessId");
                    if (!TextUtils.isEmpty(livenessId)) {
                        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
                        if (controller != null) {
                            controller.verifyId = livenessId;
                            JsonUtil.put(imgParam, "livenessId", livenessId);
                            uploadImg(imgParam);
                        } else {
                            ExceptionUtil.uploadSentry("EP0207");
                            ExitUtil.failCallback("FC0106", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
                        }
                    }
                } catch (JSONException e) {
                    ExceptionUtil.handleException(e, "EP0206_P");
                }
                return super.onBodyJson(response);
            }

            @Override
            public void success(FragmentActivity activity, FaceValidateResp response) {
                Map<String, String> params = new HashMap<>();
                params.put("result", "SUCCESS");
                params.put("frid", clientRequestId);
                trackData(null, "faceResult", "callResult", params);
                NightHawkParams nightHawkParams = BizParamGenerator.genFaceSuccessParams("st");
                NightHawkMonitor.getInst().report(nightHawkParams, null);
                if (activity != null && !activity.isFinishing()) {
                    finishFace("000000", getResources().getString(R.string.epaysdk_face_succ));
                }
            }
        });
    }

    private void uploadImg(final JSONObject imgParam) {
        // No activity is passed and the success response is ignored, so the upload's reply does
        // not change this screen.
        HttpClient.startRequest("liveness_img_upload.data", imgParam, false, null, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
            }
        });
    }

    /**
     * Left empty, so three-argument data-collection calls on this activity record nothing.
     */
    @Override
    protected void dataCollect(String action, String subAction, Map<String, String> properties) {
    }

    /**
     * mFacedata is Base64-encoded into livenessInfo.livenessEncodeFile, with the signature placed
     * beside it. The biz type and uuid are added only when a face controller exists. The encoding,
     * the image conversion and the request start all run on BackgroundDispatcher, off the UI
     * thread.
     */
    @Override
    public void successExit(final String facedata, final byte[] mFacedata, final String m_facedata_signature,
            final List<byte[]> bestImgs) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("result", "success");
        dataCollect("livingDetectResult", dataMap);

        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = FaceController.getJsonForFace();
                final String base64Str = SdkBase64.encode(mFacedata);
                JSONObject livenessJson = new JSONObject();
                LogicUtil.jsonPut(livenessJson, "livenessEncodeFile", base64Str);
                LogicUtil.jsonPut(param, "livenessInfo", livenessJson);
                LogicUtil.jsonPut(param, "signature", m_facedata_signature);

                BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
                if (controller != null) {
                    LogicUtil.jsonPut(param, "faceDetectBizType", controller.getBizType());
                    LogicUtil.jsonPut(param, "uuid", controller.uuid);
                }

                // The images go in a separate payload, sent only after validation returns a
                // livenessId.
                JSONObject imgParam = new JsonBuilder().build();
                LogicUtil.jsonPut(imgParam, "livenessImgs", getLivenessImgs(bestImgs));

                startRequest(param, imgParam);
            }
        });
    }

    /**
     * Does nothing when no face controller is registered. A null map is replaced with a new one,
     * and a map passed in gains the real-name flag, biz type and provider entries.
     */
    public void trackData(String type, String event1, String event2, Map<String, String> logMap) {
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        if (controller == null) {
            return;
        }

        if (logMap == null) {
            logMap = new HashMap<>();
        }
        logMap.put("isRealName", String.valueOf(BaseData.isRealName()));
        logMap.put("bizType", controller.getTrackDataBizType());
        logMap.put("faceServiceProvider", controller.suggestChannel);

        EpayDaTrackUtil.trackEvent("faceDetect", "verifyResult", type, event1,
                event2, logMap);
    }

    private void finishFace(String errorCode, String errorMsg) {
        finishFace(errorCode, errorMsg, null);
    }

    @Override
    protected void finishFace(String errorCode, String errorMsg, String liveness) {
        // -200 is replaced by FC0000 with a fixed message; any other code and message pass through
        // unchanged.
        if ("-200".equals(errorCode)) {
            FaceExitUtil.finishFace(this, "FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1");
        } else {
            FaceExitUtil.finishFace(this, errorCode, errorMsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialogs shown through mDialogHolder, including the retry dialogs above, use
        // SdkFaceDialogHolder.
        mDialogHolder.setDialogHolder(new SdkFaceDialogHolder(this));
        FaceExitUtil.regActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FaceExitUtil.unRegActivity(this);
    }

    @Override
    public void failWithResultCode(ResultCode resultCode, String requestId) {
        Watch.Builder watcher = new SWBuilder();
        watcher.action("EPayFaceError").errorCode(ResultCodeUtil.getErrorCode(resultCode))
                .errorDes("FaceRecognizeStActivity.failWithResultCode:" + resultCode.name());
        if (mSequences != null && mCurrentMotionIndex < mSequences.length && mCurrentMotionIndex >= 0) {
            watcher.extra("STActionStep", String.valueOf(mSequences[mCurrentMotionIndex]));
        }
        if (requestId != null) {
            watcher.extra("STReqId", requestId);
        }

        if (resultCode == ResultCode.STID_E_LICENSE_INVALID) {
            // Sent as the MD5 value when no license path is set.
            String fileMd5 = "LicenseUtil.livenessLicPath_is_null";
            if (LicenseUtil.livenessLicPath != null) {
                File licFile = new File(LicenseUtil.livenessLicPath);
                fileMd5 = FileUtil.getMd5(licFile);
                if (licFile.exists()) {
                    String licFileStr = FileUtil.fileToBase64(licFile);
                    watcher.extra("STLicFile", licFileStr);
                    licFile.delete();
                }
            }
            watcher.extra("STLicFileMd5", fileMd5);
        } else if (resultCode == ResultCode.STID_E_MODEL_INVALID) {
            watcher.extra("st_file_align_model_md5", FileUtil.getMd5(LicenseUtil.alignModelPath));
            watcher.extra("st_file_detect_model_md5", FileUtil.getMd5(LicenseUtil.detectModelPath));
            watcher.extra("st_file_liveness_model_md5", FileUtil.getMd5(LicenseUtil.livenessModelPath));
            watcher.extra("st_file_interactive_lic_md5", FileUtil.getMd5(LicenseUtil.livenessLicPath));
        }

        PacManHelper.eat(watcher.build());

        // License and model errors (invalid, expired or bundle-id mismatch) report type "3", and
        // all other codes report "1". For example, STID_E_MODEL_EXPIRE gives "3", and its ordinal
        // is sent as the code.
        String resultType = "1";
        if (resultCode == ResultCode.STID_E_LICENSE_INVALID || resultCode == ResultCode.STID_E_LICENSE_EXPIRE
                || resultCode == ResultCode.STID_E_MODEL_INVALID || resultCode == ResultCode.STID_E_MODEL_EXPIRE
                || resultCode == ResultCode.STID_E_LICENSE_BUNDLE_ID_INVALID) {
            resultType = "3";
        }
        NightHawkParams params = BizParamGenerator.genFailParams("st", resultType, String.valueOf(resultCode.ordinal()), resultCode.name());
        NightHawkMonitor.getInst().report(params, null);

        // Reporting happens first, then the superclass handles the failure.
        super.failWithResultCode(resultCode, requestId);
    }

    @Override
    public void failExit(String errorCode, String errorMsg) {
        // -200 is the same code finishFace treats as the user quitting, so no error event is sent
        // for it.
        if (!"-200".equals(errorCode)) {
            Watch.Builder watcher = new SWBuilder();
            watcher.action("EPayFaceError").errorCode(errorCode)
                    .errorDes("FaceRecognizeStActivity.failExit:" + errorMsg);
            PacManHelper.eat(watcher.build());
        }
        super.failExit(errorCode, errorMsg);
    }
}
