/*
 * Runs bank-card OCR in two stages: getWbFederationToken fetches temporary credentials from the
 * server, decrypts them and hands them to ocrAction, which starts the OcrHelper card scan. Each
 * outcome ends in controller.deal with a BaseEvent. Success carries the card number and quality
 * data, a user cancel is forwarded directly, and other scan failures open a dialog whose retry
 * button starts again from fetching credentials. Scan outcomes are also reported to the server
 * through uploadOcrResult, whose reply is ignored. All methods are static and share no state.
 */
package com.netease.epay.sdk.ocr.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.OCRErrorMapConfig;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.ocr.controller.BankScanController;
import com.netease.epay.sdk.tencent.ocr.util.OcrHelper;
import com.netease.epay.sdk.tencent.ocr.util.model.OcrInfo;
import com.netease.epay.sdk.tencent.ocr.util.model.TencentOcrInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OcrUtil {
    /**
     * 获取腾讯ocr授权参数
     */
    public static void getWbFederationToken(SdkActivity activity, BankScanController controller) {
        // The base payload comes from JsonBuilder, and serviceType OCR is added before the token
        // request.
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "serviceType", "OCR");
        //接口调用
        HttpClient.startRequest("get_wb_federation_token.htm", json, false, activity, new NetCallback<TencentOcrInfo>() {
            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                // Retcode 441001 shows a dialog instead of a toast, and the controller learns of
                // the failure only after the user taps the button; any other failure is toasted
                // and forwarded at once.
                if ("441001".equals(response.retcode)) {
                    LogicUtil.showFragmentInActivity(new TitleMessageFragment.Builder()
                            .setTitle("提示")
                            .setMsg("拍照添卡暂不可用，可选择手动输入卡号")
                            .setCallback(new TitleMessageFragment.ITitleMsgCallback() {
                                @Override
                                public void doneClick() {
                                    if (controller != null) {
                                        controller.deal(new BaseEvent(response.retcode, response.retdesc));
                                    }
                                }
                            })
                            .setBtnContent("我知道了")
                            .build(), host);
                } else {
                    ToastUtil.show(host, response.retdesc);
                    controller.deal(new BaseEvent(response.retcode, response.retdesc));
                }
            }

            @Override
            public void success(FragmentActivity host, TencentOcrInfo info) {
                //解密
                String tmpSecretId = DigestUtil.aesDecode(info.tmpSecretId, ControllerRouter.getTopBus(), info.ivStr);
                String tmpSecretKey = DigestUtil.aesDecode(info.tmpSecretKey, ControllerRouter.getTopBus(), info.ivStr);
                String token = DigestUtil.aesDecode(info.token, ControllerRouter.getTopBus(), info.ivStr);
                if (TextUtils.isEmpty(tmpSecretId) || TextUtils.isEmpty(tmpSecretKey) || TextUtils.isEmpty(token)) {
                    String errorMsg = "拍照添卡服务暂不可用，请重试";
                    ToastUtil.show(host, errorMsg);
                    controller.deal(new BaseEvent("FC0000", errorMsg));
                } else {
                    // The decrypted values are stored on the same info object, because ocrAction
                    // passes that object to OcrHelper.
                    info.setDecryptedTmpSecretId(tmpSecretId);
                    info.setDecryptedTmpSecretKey(tmpSecretKey);
                    info.setDecryptedToken(token);
                    ocrAction(activity, controller, info);
                }
            }
        });
    }

    /**
     * FC001G acts as the retry code: instead of reporting, it restarts from fetching credentials,
     * so each retry gets a fresh token and a new scan. Any other code, including an empty one,
     * goes to the controller as a BaseEvent whose obj holds requestId, errorCode and errorMsg.
     */
    private static void handleError(String errorMsg, String orderId, String errorCode, BankScanController controller, SdkActivity activity) {
        if (!TextUtils.isEmpty(errorCode) && TextUtils.equals("FC001G", errorCode)) {
            //需要重新获取一下签名，并重试一次
            getWbFederationToken(activity, controller);
        } else {
            BaseEvent event = new BaseEvent(errorCode, errorMsg);
            JSONObject obj = new JSONObject();
            LogicUtil.jsonPut(obj, "requestId", orderId);
            LogicUtil.jsonPut(obj, "errorCode", errorCode);
            LogicUtil.jsonPut(obj, "errorMsg", errorMsg);
            event.obj = obj;
            controller.deal(event);
        }
    }

    private static void handleOcrFailScene(String ocrErrorCode, String orderId, SdkActivity activity, BankScanController controller) {
        // The dialog text is looked up from OCRErrorMapConfig by the OCR error code.
        String errorMessage = OCRErrorMapConfig.query().getErrorMessage(ocrErrorCode);
        LogicUtil.showFragmentKeepAll(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getCode() {
                return ocrErrorCode;
            }

            @Override
            public String getMsg() {
                return errorMessage;
            }

            @Override
            public void leftClick() {//手动输入卡号
                // The manual-entry button reports the original OCR code, so the controller
                // receives the failure.
                handleError(errorMessage, orderId, ocrErrorCode, controller, activity);
            }

            @Override
            public void rightClick() {//再试一次
                // Passing FC001G instead of the OCR code makes handleError fetch a new token and
                // rescan rather than report the failure.
                handleError(errorMessage, orderId, "FC001G", controller, activity);
            }

            @Override
            public String getLeft() {
                return "手动输入卡号";
            }

            @Override
            public String getRight() {
                return "再试一次";
            }

            @Override
            public String getTitle() {
                return "提示";
            }
        }), "OcrErrorMessageFragment", activity);
        // The failure is uploaded as soon as the dialog is shown, before the user picks a button,
        // with an empty quality value and no warning codes.
        uploadOcrResult(orderId, ocrErrorCode, "",
                errorMessage, new ArrayList<>(), false, activity);
    }

    /**
     * Expects info to already hold the decrypted credentials set in getWbFederationToken.
     */
    public static void ocrAction(SdkActivity activity, BankScanController controller, TencentOcrInfo info) {
        OcrHelper.startBankCardOcr(activity, info, new OcrHelper.OcrCallback() {
            @Override
            public void onSuccess(OcrInfo ocrInfo) {
                String cardNo = ocrInfo.cardNo;
                String cardImageNo = ocrInfo.cardNoImage;
                // The card image put in event.obj here is replaced below by a JSON object that
                // also contains it, so the controller receives the JSON.
                BaseEvent event = new BaseEvent("000000", cardNo, null);
                event.obj = cardImageNo;

                JSONObject obj = new JSONObject();
                LogicUtil.jsonPut(obj, "requestId", ocrInfo.requestId);
                LogicUtil.jsonPut(obj, "ocrQualityValue", ocrInfo.qualityValue);
                LogicUtil.jsonPut(obj, "ocrWarningCode", ocrInfo.ocrWarningCode);
                LogicUtil.jsonPut(obj, "cardNoImage", ocrInfo.cardNoImage);

                event.obj = obj;

                controller.deal(event);
                // The quality value is sent as a decimal string, so 85 becomes "85", and
                // recognizeSuccess is true.
                uploadOcrResult(ocrInfo.requestId, null, Integer.toString(ocrInfo.qualityValue),
                        null, ocrInfo.ocrWarningCode, true, activity);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg, String orderId) {
                // A failure that arrives with no activity is dropped: it reaches neither the
                // controller nor the server.
                if (activity != null) {
                    // A user cancel skips the dialog: the controller is told directly and the
                    // cancel is uploaded. Every other code goes through the retry or manual-entry
                    // dialog, which does its own upload.
                    if (TextUtils.equals("OcrSdk.UserCancelOcr", errorCode)) {
                        handleError(errorMsg, orderId, errorCode, controller, activity);
                        uploadOcrResult(orderId, errorCode, "", errorMsg, new ArrayList<>(),
                                false, activity);
                    } else {
                        handleOcrFailScene(errorCode, orderId, activity, controller);
                    }
                }
            }
        });
    }

    /**
     * Sends one scan outcome to the server. Warning codes are sent as an array of strings, so [1,
     * 3] becomes ["1","3"], and the key is omitted when the list is null or empty.
     */
    private static void uploadOcrResult(String orderId, String ocrErrorCode, String qualityValue,
                                        String ocrErrorMsg, List<Integer> ocrWarningCode,
                                        boolean isRecognitionSuccess, SdkActivity activity) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "requestId", orderId);
        LogicUtil.jsonPut(json, "errorCode", ocrErrorCode);
        LogicUtil.jsonPut(json, "qualityValue", qualityValue);
        LogicUtil.jsonPut(json, "errorMsg", ocrErrorMsg);
        LogicUtil.jsonPut(json, "recognizeSuccess", isRecognitionSuccess);

        if (ocrWarningCode != null && !ocrWarningCode.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (Integer value : ocrWarningCode) {
                jsonArray.put(String.valueOf(value));
            }
            LogicUtil.jsonPut(json, "ocrWarningCode", jsonArray);
        }

        // Both callbacks are empty, so a failed report never reaches the user or the controller
        // and does not affect the card flow.
        HttpClient.startRequest(
                "upload_wb_ocr_result.htm",
                json,
                false,
                activity,
                new NetCallback<Object>() {
                    @Override
                    public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                        //ignore
                    }

                    @Override
                    public void success(FragmentActivity host, Object target) {
                        //ignore
                    }
                },
                false);
    }
}
