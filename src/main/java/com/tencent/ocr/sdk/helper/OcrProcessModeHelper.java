/*
 * Runs a two-step ID card capture and OCR flow: the camera kit returns a cropped image for each
 * side, each image is posted as JSON to a card OCR endpoint, and the reply decides whether to
 * report success, warn and retry, or fail. startOcrProcessMode begins a session by clearing state
 * and copying the token, then starts the double-side camera flow. Images come back through its
 * listener into sendOcrRequest. The reply is parsed by decodeResult, which routes to handleResult
 * or notifyFailed. Warnings count up in warnCount and go through showWarnOrRetry. After too many
 * warnings, an exit dialog or a timer ends the session with a failure code. All methods share the
 * mutable fields of one singleton instance.
 */
package com.tencent.ocr.sdk.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.tencent.could.component.common.ai.eventreport.entry.NetWorkParam;
import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.net.HttpMethod;
import com.tencent.could.component.common.ai.net.TXCHttp;
import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.clip.OcrUtils;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.DoubleSideConfig;
import com.tencent.ocr.sdk.common.ISDKDoubleSideListener;
import com.tencent.ocr.sdk.common.ISdkOcrProcessModeListener;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.OcrSdkCore;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.component.CommonDialog2;
import com.tencent.ocr.sdk.component.CommonDialogView;
import com.tencent.ocr.sdk.entity.OcrModeReq;
import com.tencent.ocr.sdk.entity.OcrProcessModeError;
import com.tencent.ocr.sdk.entity.OcrProcessModeResult;
import com.tencent.ocr.sdk.entity.OcrProcessStartConfig;
import com.tencent.ocr.sdk.enums.OcrProcessType;
import com.tencent.ocr.sdk.manager.ProcessListener;
import com.tencent.ocr.sdk.utils.SdkLog;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one session's data in public mutable fields that the camera callbacks, the network
 * callback and dialog click handlers all read and write. startConfig must be assigned before
 * startOcrProcessMode, because it is read here without null checks.
 */
public class OcrProcessModeHelper {

    /**
     * Volatile because network and UI callbacks may read it on different threads. It is set to
     * null after the final success or after the first reported failure, so any result that arrives
     * later reaches no one.
     */
    public volatile ISdkOcrProcessModeListener listener;
    /**
     * Supplies the token, process type, back-side flag, warning switches, retry limit and both
     * delays. Callers must assign it before starting.
     */
    public OcrProcessStartConfig startConfig;

    /**
     * Copied from startConfig at start. It is sent in every request body, hashed into the summary
     * header and returned in every result or error.
     */
    public String token = "";

    /**
     * Each side's result holds the OCRResult JSON text for that side, stored by handleResult. The
     * result is stored even when warnings lead to a retry.
     */
    public String firstResult = "";
    public String backResult = "";
    /**
     * Each side's image holds the Base64 image last captured for that side. resetEngine clears
     * only the side being retried.
     */
    public String frontImageBase64 = "";
    public String backImageBase64 = "";
    /**
     * Counts the warnings shown since the last clean result or reset. showWarnOrRetry compares it
     * against the configured retry limit.
     */
    public int warnCount = 0;
    /**
     * The warning dialog is created once per session and reused on later warnings. resetData drops
     * it, so the next session builds a new one.
     */
    public CommonDialog2 commonDialog = null;
    /**
     * The exit dialog is likewise created once and reused, and it is cleared by resetData.
     */
    public Dialog exitDialog = null;
    /**
     * Set when the exit button is pressed, so that the delayed auto-exit in showErrorDialog
     * neither dismisses the dialog nor reports the failure a second time.
     */
    public boolean exitClicked = false;

    /**
     * Maps error code strings, from the server or from this SDK, to localized string resource ids
     * for getErrorMessage. A code that is absent keeps the message the caller passed.
     */
    public Map<String, Integer> errorCodeMap = new HashMap<>();
    public WeakReference<Activity> activityRef;


    /**
     * Fills the lookup table once per instance. Because the holders below create a single shared
     * instance, the table is built once per process.
     */
    public OcrProcessModeHelper() {
        errorCodeMap.put("FailedOperation.CardSideError", R.string.txy_ocr_mode_xm_failedoperation_cardsideerror);
        errorCodeMap.put("FailedOperation.DownLoadError", R.string.txy_ocr_mode_xm_failedoperation_downloaderror);
        errorCodeMap.put("FailedOperation.EmptyImageError", R.string.txy_ocr_mode_xm_failedoperation_emptyimageerror);
        errorCodeMap.put("FailedOperation.IdCardInfoIllegal", R.string.txy_ocr_mode_xm_failedoperation_idcardinfoillegal);
        errorCodeMap.put("FailedOperation.IdCardTooSmall", R.string.txy_ocr_mode_xm_failedoperation_idcardtoosmall);
        errorCodeMap.put("FailedOperation.ImageBlur", R.string.txy_ocr_mode_xm_failedoperation_imageblur);
        errorCodeMap.put("FailedOperation.ImageDecodeFailed", R.string.txy_ocr_mode_xm_failedoperation_imagedecodefailed);
        errorCodeMap.put("FailedOperation.ImageNoIdCard", R.string.txy_ocr_mode_xm_failedoperation_imagenoidcard);
        errorCodeMap.put("FailedOperation.ImageSizeTooLarge", R.string.txy_ocr_mode_xm_failedoperation_imagesizetoolarge);
        errorCodeMap.put("FailedOperation.MultiCardError", R.string.txy_ocr_mode_xm_failedoperation_multicarderror);
        errorCodeMap.put("FailedOperation.OcrFailed", R.string.txy_ocr_mode_xm_failedoperation_ocrfailed);
        errorCodeMap.put("FailedOperation.UnKnowError", R.string.txy_ocr_mode_xm_failedoperation_unknowerror);
        errorCodeMap.put("FailedOperation.UnOpenError", R.string.txy_ocr_mode_xm_failedoperation_unopenerror);
        errorCodeMap.put("InvalidParameter.ConfigFormatError", R.string.txy_ocr_mode_xm_invalidparameter_configformaterror);
        errorCodeMap.put("InvalidParameterValue.InvalidParameterValueLimit", R.string.txy_ocr_mode_xm_invalidparametervalue_invalidparametervaluelimit);
        errorCodeMap.put("LimitExceeded.TooLargeFileError", R.string.txy_ocr_mode_xm_limitexceeded_toolargefileerror);
        errorCodeMap.put("ResourceUnavailable.InArrears", R.string.txy_ocr_mode_xm_resourceunavailable_inarrears);
        errorCodeMap.put("ResourceUnavailable.ResourcePackageRunOut", R.string.txy_ocr_mode_xm_resourceunavailable_resourcepackagerunout);
        errorCodeMap.put("ResourcesSoldOut.ChargeStatusException", R.string.txy_ocr_mode_xm_resourcessoldout_chargestatusexception);
        errorCodeMap.put("UnsupportedOperation", R.string.txy_ocr_mode_xm_unsupportedoperation);
        errorCodeMap.put("ResourceInUse", R.string.txy_ocr_mode_xm_resourceinuse);
        errorCodeMap.put("InternalError", R.string.txy_ocr_mode_xm_internalerror);
        errorCodeMap.put("RequestLimitExceeded", R.string.txy_ocr_mode_xm_requestlimitexceeded);
        errorCodeMap.put("AuthFailure.SecretIdNotFound", R.string.txy_ocr_mode_xm_authfailure_secretidnotfound);
        errorCodeMap.put("LimitExceeded", R.string.txy_ocr_mode_xm_limitexceeded);
        errorCodeMap.put("NoSuchVersion", R.string.txy_ocr_mode_xm_nosuchversion);
        errorCodeMap.put("ResourceNotFound", R.string.txy_ocr_mode_xm_resourcenotfound);
        errorCodeMap.put("AuthFailure.SignatureFailure", R.string.txy_ocr_mode_xm_authfailure_signaturefailure);
        errorCodeMap.put("AuthFailure.SignatureExpire", R.string.txy_ocr_mode_xm_authfailure_signatureexpire);
        errorCodeMap.put("UnsupportedRegion", R.string.txy_ocr_mode_xm_unsupportedregion);
        errorCodeMap.put("UnauthorizedOperation", R.string.txy_ocr_mode_xm_unauthorizedoperation);
        errorCodeMap.put("InvalidParameter", R.string.txy_ocr_mode_xm_invalidparameter);
        errorCodeMap.put("ResourceUnavailable", R.string.txy_ocr_mode_xm_resourceunavailable);
        errorCodeMap.put("AuthFailure.MFAFailure", R.string.txy_ocr_mode_xm_authfailure_mfafailure);
        errorCodeMap.put("AuthFailure.UnauthorizedOperation", R.string.txy_ocr_mode_xm_authfailure_unauthorizedoperation);
        errorCodeMap.put("AuthFailure.InvalidSecretId", R.string.txy_ocr_mode_xm_authfailure_invalidsecretid);
        errorCodeMap.put("AuthFailure.TokenFailure", R.string.txy_ocr_mode_xm_authfailure_tokenfailure);
        errorCodeMap.put("DryRunOperation", R.string.txy_ocr_mode_xm_dryrunoperation);
        errorCodeMap.put("FailedOperation", R.string.txy_ocr_mode_xm_failedoperation);
        errorCodeMap.put("UnknownParameter", R.string.txy_ocr_mode_xm_unknownparameter);
        errorCodeMap.put("UnsupportedProtocol", R.string.txy_ocr_mode_xm_unsupportedprotocol);
        errorCodeMap.put("InvalidParameterValue", R.string.txy_ocr_mode_xm_invalidparametervalue);
        errorCodeMap.put("InvalidAction", R.string.txy_ocr_mode_xm_invalidaction);
        errorCodeMap.put("MissingParameter", R.string.txy_ocr_mode_xm_missingparameter);
        errorCodeMap.put("ResourceInsufficient", R.string.txy_ocr_mode_xm_resourceinsufficient);
        errorCodeMap.put("FailedOperation.ArrearsError", R.string.txy_ocr_mode_xm_failedoperation_arrearserror);
        errorCodeMap.put("FailedOperation.CountLimitError", R.string.txy_ocr_mode_xm_failedoperation_countlimiterror);
        errorCodeMap.put("FailedOperation.DetectFailed", R.string.txy_ocr_mode_xm_failedoperation_detectfailed);
        errorCodeMap.put("FailedOperation.EngineRecognizeTimeout", R.string.txy_ocr_mode_xm_failedoperation_enginerecognizetimeout);
        errorCodeMap.put("FailedOperation.ImageNoBusinessCard", R.string.txy_ocr_mode_xm_failedoperation_imagenobusinesscard);
        errorCodeMap.put("FailedOperation.ImageNoText", R.string.txy_ocr_mode_xm_failedoperation_imagenotext);
        errorCodeMap.put("FailedOperation.InvoiceMismatch", R.string.txy_ocr_mode_xm_failedoperation_invoicemismatch);
        errorCodeMap.put("FailedOperation.LanguageNotSupport", R.string.txy_ocr_mode_xm_failedoperation_languagenotsupport);
        errorCodeMap.put("InvalidParameter.EngineImageDecodeFailed", R.string.txy_ocr_mode_xm_invalidparameter_engineimagedecodefailed);
        errorCodeMap.put("InvalidParameter.InvalidGTINError", R.string.txy_ocr_mode_xm_invalidparameter_invalidgtinerror);
        errorCodeMap.put("ResourceNotFound.NoInvoice", R.string.txy_ocr_mode_xm_resourcenotfound_noinvoice);
        errorCodeMap.put("OcrSdk.UserCancelOcr", R.string.txy_ocr_mode_xm_ocrsdk_usercancelocr);
        errorCodeMap.put("OcrSdk.InnerOcrError", R.string.txy_ocr_mode_xm_ocrsdk_innerocrerror);
        errorCodeMap.put("OcrSdk.CallInitFirst", R.string.txy_ocr_mode_xm_ocrsdk_callinitfirst);
        errorCodeMap.put("OcrSdk.InnerOcrErrorClipError", R.string.txy_ocr_mode_xm_ocrsdk_innerocrerrorcliperror);
        errorCodeMap.put("OcrSdk.PermissionError", R.string.txy_ocr_mode_xm_ocrsdk_permissionerror);
        errorCodeMap.put("OcrSdk.PermissionError_GoSetting", R.string.txy_ocr_mode_xm_ocrsdk_permissionerror_gosetting);
        errorCodeMap.put("OcrSdk.AutoModeTimeOut", R.string.txy_ocr_mode_xm_ocrsdk_automodetimeout);
        errorCodeMap.put("OcrSDK.CheckOcrTyp", R.string.txy_ocr_mode_xm_ocrsdk_checkocrtyp);
        errorCodeMap.put("OcrSdk.ParamCheckError", R.string.txy_ocr_mode_xm_ocrsdk_paramcheckerror);
        errorCodeMap.put("OcrSdk.WarnErrorManyTimes", R.string.txy_ocr_mode_xm_ocrsdk_warnerrormanytimes);
        errorCodeMap.put("CopyWarn", R.string.txy_ocr_mode_xm_copywarn);
        errorCodeMap.put("BorderCheckWarn", R.string.txy_ocr_mode_xm_bordercheckwarn);
        errorCodeMap.put("ReshootWarn", R.string.txy_ocr_mode_xm_reshootwarn);
        errorCodeMap.put("DetectPsWarn", R.string.txy_ocr_mode_xm_detectpswarn);
        errorCodeMap.put("TempIdWarn", R.string.txy_ocr_mode_xm_tempidwarn);
    }

    /**
     * Lazy holder. The JVM creates the instance when this class is first accessed, and class
     * initialization makes that creation thread-safe.
     */
    public static final class InstanceHolder {
        public static final OcrProcessModeHelper instance = new OcrProcessModeHelper();
    }

    /**
     * An alias holder. Its instance is the same object as InstanceHolder.instance, so both names
     * reach one shared helper.
     */
    public static final class Holder {
        public static final OcrProcessModeHelper instance = InstanceHolder.instance;
    }

    /**
     * An empty ProcessListener that only keeps a reference to the enclosing helper.
     */
    public final class InsideEventCallBack implements ProcessListener {
        public final OcrProcessModeHelper outer = OcrProcessModeHelper.this;
    }

    /**
     * Both text wrappers return "" when no Context can be found, as described for getString.
     */
    public String getText(int resId) {
        return getString(resId);
    }

    public String getResString(int resId) {
        return getString(resId);
    }

    /**
     * Returns -2 when no Resources are available. -2 is the same value startOcrProcessMode treats
     * as an unset color, so a missing context leaves those colors unset.
     */
    public int getResColor(int resId) {
        return getColor(resId);
    }

    /**
     * Converts a string code into a numeric code through failWithCode. Image data is always
     * attached to the report.
     */
    public void reportEvent(String errorCode, String errorMsg, boolean stopOcrAndCameraView) {
        failWithCode(errorCode, errorMsg, stopOcrAndCameraView);
    }

    /**
     * Same as startOcrProcessMode. A stored activityRef still takes priority over the activity
     * passed here.
     */
    public void proceed(Activity activity) {
        startOcrProcessMode(activity);
    }

    /**
     * Synchronized with resetEngine so the two clears do not interleave. Only per-session data is
     * cleared; listener, startConfig, activityRef and the lookup table are kept. Dropping both
     * dialog references makes the next warning or error build fresh dialogs.
     */
    public final synchronized void resetData() {
        if (SdkLog.InstanceHolder.instance.logEnabled) {
            AiLog.debug("OcrProcessModeHelper", "get! resetData");
        }
        warnCount = 0;
        token = "";
        firstResult = "";
        backResult = "";
        frontImageBase64 = "";
        backImageBase64 = "";
        exitClicked = false;
        exitDialog = null;
        commonDialog = null;
    }


    /**
     * Looks for a Context in a fixed order: the app context, then the core context, then the
     * weakly held activity. Returns null only when all three are missing.
     */
    public final Resources getResources() {
        Context context = OcrSdkCore.InstanceHolder.instance.getAppContext();
        if (context == null) {
            context = OcrSdkCore.InstanceHolder.instance.getContext();
        }
        if (context == null && activityRef != null) {
            context = activityRef.get();
        }
        return context == null ? null : context.getResources();
    }

    /**
     * Returns "" instead of throwing when no Resources are available.
     */
    public String getString(int resId) {
        Resources resources = getResources();
        return resources == null ? "" : resources.getString(resId);
    }

    /**
     * -2 doubles as the "unset" marker used for custom UI colors.
     */
    public int getColor(int resId) {
        Resources resources = getResources();
        return resources == null ? -2 : resources.getColor(resId);
    }

    /**
     * 向ocr后台发送图片
     */
    public static void sendOcrRequest(final OcrProcessModeHelper mHelper, String ocrImageBase64) {
        // Only the length is logged, so the image data itself never reaches the log.
        if (ocrImageBase64 != null) {
            if (SdkLog.InstanceHolder.instance.logEnabled) {
                AiLog.debug("OcrProcessModeHelper", "get! sendSuccessCallBack" + ocrImageBase64.length());
            }
        }

        // state 1 is the front side, state 2 the back side
        int currentDoubleState = OcrSDKKitBase.getInstance().getCurrentDoubleState();
        // Which side the request describes follows the kit's current double-side state. For a
        // state other than 1 or 2, neither the side nor an image is set, but the request is still
        // sent with the token.
        OcrModeReq req = new OcrModeReq();
        if (currentDoubleState == 1) {
            req.setCardSide("FRONT");
            req.setFrontImageBase64(ocrImageBase64);
        }
        if (currentDoubleState == 2) {
            req.setCardSide("BACK");
            req.setBackImageBase64(ocrImageBase64);
        }
        req.setToken(mHelper.token);
        // The same JSON string is used both as the request body and as the input to the hash
        // below, so the two must stay identical.
        String content = new Gson().toJson(req);

        Map<String, String> map = new HashMap<>();
        // The summary header is the lowercase hex MD5 of the body followed by the token. It is
        // sent so the receiver can check it against the body it gets.
        String permission_content = content + mHelper.token;
        String md5 = "";
        if (!TextUtils.isEmpty(permission_content)) {
            byte[] unencryptedContent = permission_content.getBytes();
            try {
                MessageDigest mdInst = MessageDigest.getInstance("MD5");
                mdInst.update(unencryptedContent);
                byte[] encryption = mdInst.digest();
                StringBuilder strBuf = new StringBuilder();
                if (encryption != null && encryption.length > 0) {
                    for (byte anEncryption : encryption) {
                        // Masking with 0xFF turns a signed byte into 0..255 before hex conversion.
                        // For example, byte -13 becomes 243, which is "f3", and byte 10 becomes
                        // "a", which gets a leading zero to become "0a". Every byte therefore adds
                        // exactly two characters, giving 32 hex characters in all.
                        if (Integer.toHexString(0xFF & anEncryption).length() < 2)
                            strBuf.append(0);
                        strBuf.append(Integer.toHexString(0xFF & anEncryption));
                    }
                    md5 = strBuf.toString().toLowerCase();
                }
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, md5 stays "" and the request is still sent with an empty
                // summary header.
                if (SdkLog.InstanceHolder.instance.logEnabled) {
                    AiLog.error("OcrPublicConst", "md5 error: " + e.getLocalizedMessage());
                }
            }
        }

        map.put("summary", md5);

        if (SdkLog.InstanceHolder.instance.logEnabled) {
            AiLog.debug("OcrProcessModeHelper", "get! send url: " + "https://ocr-service.example/ocr/saas/api/cardOcr");
        }
        if (SdkLog.InstanceHolder.instance.logEnabled) {
            AiLog.debug("OcrProcessModeHelper", "get! send request: " + req.toString());
        }
        // A POST with an uncompressed body and the summary header, which the network layer retries
        // up to two times.
        NetWorkParam netWorkParam = NetWorkParam.NetWorkParamBuilder
                .newBuilder()
                .setUrl("https://ocr-service.example/ocr/saas/api/cardOcr")
                .setHttpMethod(HttpMethod.POST)
                .setRequestData(content)
                .setGzip(false)
                .setRequestHeaders(map)
                .setRetryTimes(2)
                .createNetWorkParam();

        // The send time goes to the callback along with the helper, so the callback can relate the
        // reply to this request.
        final long start = System.currentTimeMillis();

        TXCHttp.sendRequest(netWorkParam, new OcrRequestCallback(mHelper, start));

    }


    /**
     * 解析结果
     */
    public static void decodeResult(OcrProcessModeHelper mHelper, String data) {
        // Checks the reply in layers: the top-level ErrorCode, then the OCRResult Code, then
        // IDCardInfo WarnCodes. For example,
        // {"ErrorCode":0,"OCRResult":{"Code":"Success","IDCardInfo":{"WarnCodes":[-9102]}}}
        // reaches handleResult with the OCRResult text and the list [-9102].
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("ErrorCode")) {
                int error_code = jsonObject.optInt("ErrorCode");
                // A nonzero top-level code is final: the UI closes, and no images are attached to
                // the error.
                if (error_code != 0) {
                    //错误了, error_msg
                    String error_msg = jsonObject.optString("ErrorMsg");
                    mHelper.notifyFailed(error_code, error_msg, true, false);
                    return;
                }
                // A reply with ErrorCode 0 but no OCRResult returns without notifying anyone, so
                // the session stays open with no result.
                if (!jsonObject.has("OCRResult")) {
                    return;
                }
                JSONObject jsonObject1 = jsonObject.getJSONObject("OCRResult");

                if (!jsonObject1.has("Code")) {
                    if (SdkLog.InstanceHolder.instance.logEnabled) {
                        AiLog.error("OcrProcessModeHelper", "decodeResult do not have Code");
                    }
                    // A missing Code is treated as a final failure, and both images are attached
                    // to the error.
                    mHelper.notifyFailed(300102, "json is Code!", true, true);
                } else {
                    String code = jsonObject1.optString("Code");

                    // 300102 is kept as the numeric code whenever the reply has no IntCode.
                    int intCode = 300102;
                    if (jsonObject1.has("IntCode")) {
                        intCode = jsonObject1.optInt("IntCode");
                    }
                    // A wrong-side reply is not treated as a failure. It is turned into the marker
                    // list [-999] and passed on as a result, so it goes through the warn-and-retry
                    // path and getWarnMessage asks the user to show the other side.
                    if ("FailedOperation.CardSideError".equals(code)) {
                        ArrayList<Integer> result = new ArrayList<>();
                        result.add(-999);
                        mHelper.handleResult(true, jsonObject1.toString(), result);
                        return;
                    }
                    if (!"Success".equals(code)) {
                        String msg = "";
                        if (jsonObject1.has("Message")) {
                            msg = jsonObject1.optString("Message");
                        }
                        // Any other non-Success code ends the session. The localized text for the
                        // code is used when one exists; otherwise the server's Message, or "" if
                        // there is none.
                        mHelper.notifyFailed(intCode, mHelper.getErrorMessage(code, msg), true, true);
                        return;
                    }
                }

                // A Success reply without IDCardInfo returns without notifying anyone.
                if (!jsonObject1.has("IDCardInfo")) {
                    return;
                }

                JSONObject jsonObject2 = jsonObject1.getJSONObject("IDCardInfo");
                if (!jsonObject2.has("WarnCodes")) {
                    // When there are no warnings, handleResult gets null, which getWarnMessage
                    // treats as a clean result.
                    mHelper.handleResult(true, jsonObject1.toString(), null);
                    return;
                }
                JSONArray jsonArray = jsonObject2.getJSONArray("WarnCodes");
                if (jsonArray.length() <= 0) {
                    mHelper.handleResult(true, jsonObject1.toString(), null);
                    return;
                }
                ArrayList<Integer> result = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getInt throws a JSONException for a non-numeric entry. The catch below then
                    // reports the error with code 300102.
                    result.add(jsonArray.getInt(i));
                }
                mHelper.handleResult(true, jsonObject1.toString(), result);
            } else {
                if (SdkLog.InstanceHolder.instance.logEnabled) {
                    AiLog.error("OcrProcessModeHelper", "decodeResult do not have ErrorCode");
                }
                mHelper.notifyFailed(300102, "json is ErrorCode!", true, false);
                return;
            }

        } catch (JSONException e) {
            if (SdkLog.InstanceHolder.instance.logEnabled) {
                AiLog.error("OcrProcessModeHelper", "get! decodeResult" + e.getMessage());
            }
            // Malformed JSON, or a missing nested object, ends the session with code 300102 and no
            // images attached.
            mHelper.notifyFailed(300102, "json is error!", true, false);
        }
    }

    /**
     * Stores the result for the current side before deciding anything. An empty warning message
     * counts as success for that side. A front-side success either finishes the session, when no
     * back side is needed, or reports a partial success and moves the camera flow to the back
     * side.
     */
    public final void handleResult(boolean result, String content, List<Integer> warnCode) {
        if (!result) {
            return;
        }
        int currentDoubleState = OcrSDKKitBase.getInstance().getCurrentDoubleState();
        if (currentDoubleState == 1) {
            firstResult = content;
            String warnMessage = getWarnMessage(currentDoubleState, warnCode);
            if (TextUtils.isEmpty(warnMessage)) {
                if (SdkLog.InstanceHolder.instance.logEnabled) {
                    AiLog.debug("OcrProcessModeHelper", "CURRENT_FIRST_STATE Success!");
                }
                // A clean side resets the warning count, so the retry limit applies to each side
                // separately.
                warnCount = 0;
                if (!startConfig.isNeedBackSide()) {
                    notifySucceed(true);
                    return;
                }
                // Reports partial success first, so the listener receives the front result before
                // the back-side capture begins.
                notifySucceed(false);
                OcrSDKKitBase.getInstance().updateTipsTxtAndColor(getString(R.string.txy_doubule_side_dialog_title), true, getColor(R.color.txy_white));
                OcrSDKKitBase.getInstance().ocrProcessModeToNextStepOnlyUI();
                // Restarts recognition only after the configured interval, giving the user time to
                // turn the card over.
                OcrSDKKitBase.getInstance().postEventRunnable(new Runnable() {
                    @Override
                    public void run() {
                        OcrSDKKitBase.getInstance().realResetEngine();
                    }
                }, startConfig.getOcrIntervalTime());
                return;
            }
            // Gets here only when the front side carried warnings. The state-2 check below does
            // not match, so nothing else runs afterward.
            showWarnOrRetry(warnMessage);
        }
        if (currentDoubleState == 2) {
            backResult = content;
            String warnMessage = getWarnMessage(currentDoubleState, warnCode);
            if (TextUtils.isEmpty(warnMessage)) {
                if (SdkLog.InstanceHolder.instance.logEnabled) {
                    AiLog.debug("OcrProcessModeHelper", "CURRENT_FIRST_STATE Success!");
                }
                warnCount = 0;
                notifySucceed(true);
                return;
            }
            showWarnOrRetry(warnMessage);
        }
    }

    /**
     * Allows as many warnings as the retry limit, then ends the session. For example, with a limit
     * of 2: the first two warnings show a warning dialog and raise warnCount to 1 and then 2, and
     * the third warning finds 2 >= 2 and shows the exit dialog instead.
     */
    public final void showWarnOrRetry(String warnMessage) {
        if (warnCount >= startConfig.getWarnRetryTimes()) {
            if (SdkLog.InstanceHolder.instance.logEnabled) {
                AiLog.debug("OcrProcessModeHelper", "get! warnCount to many!");
            }
            long exitTime = startConfig.getOcrWarnExitTime();
            //退出ocr，弹窗提示
            String errorString = getString(R.string.txy_ocr_try_times_error_info) + (exitTime / 1000) + getString(R.string.txy_ocr_try_times_error_info_2) + getString(R.string.txy_ocr_try_times_error_info_3);
            showErrorDialog(errorString);
        } else {
            warnCount++;
            showWarnDialog(warnMessage);
        }
    }


    /**
     * Sends the token with both sides' images and results. On a partial success, the back-side
     * fields still hold "" from resetData. Only the final success closes the UI and drops the
     * listener.
     */
    public void notifySucceed(boolean isAllOcrFinished) {
        String tips = getString(R.string.txy_ocr_mode_current_success);
        OcrSDKKitBase.getInstance().updateTipsTxtAndColor(tips, true, getColor(R.color.txy_ocr_pro_mode_success));

        if (listener != null) {
            OcrProcessModeResult modeResult = new OcrProcessModeResult();
            modeResult.setOcrToken(token);
            modeResult.setAllOcrFinish(isAllOcrFinished);
            //带上识别结果
            modeResult.setOcrImageBase64(frontImageBase64);
            modeResult.setOcrBackImageBase64(backImageBase64);
            modeResult.setOcrResult(firstResult);
            modeResult.setOcrBackResult(backResult);

            listener.onProcessSucceed(modeResult);
        }
        if (isAllOcrFinished) {
            OcrSDKKitBase.getInstance().closeAllUi();
            listener = null;
        }
    }

    /**
     * Reports at most one failure per listener, because the listener is cleared right after the
     * callback. isFinalResult closes the UI even when no listener is left to notify.
     */
    public void notifyFailed(int errorCode, String errorMsg, final boolean isFinalResult, boolean isReportError) {
        if (listener != null) {
            OcrProcessModeError modeError = new OcrProcessModeError();
            modeError.setErrorCode(errorCode);
            modeError.setErrorMsg(errorMsg);
            modeError.setOcrToken(token);
            if (isReportError) {
                modeError.setImageBase64(frontImageBase64);
                modeError.setImageBackBase64(backImageBase64);
            }

            listener.onProcessFailed(modeError);
            listener = null;
        } else {
            if (SdkLog.InstanceHolder.instance.logEnabled) {
                AiLog.error("OcrProcessModeHelper", "mSdkOcrProcessModeListener is null");
            }
        }
        if (isFinalResult) {
            OcrSDKKitBase.getInstance().closeAllUi();
        }

    }

    /**
     * Clears only the current side's image and result, so a retry on the back side keeps the front
     * data. Then it restarts recognition.
     */
    public final synchronized void resetEngine() {
        int currentDoubleState = OcrSDKKitBase.getInstance().getCurrentDoubleState();
        if (currentDoubleState == 1) {
            firstResult = "";
            frontImageBase64 = "";
        }
        if (currentDoubleState == 2) {
            backResult = "";
            backImageBase64 = "";
        }
        OcrSDKKitBase.getInstance().realResetEngine();
    }

    /**
     * Only logs. It is wired as the first click handler of the exit dialog, so pressing that
     * button leaves the timer to end the session.
     */
    public static void onOtherClick(View view) {
        if (SdkLog.InstanceHolder.instance.logEnabled) {
            AiLog.debug("OcrProcessModeHelper", "click other!");
        }
    }

    /**
     * Retry handler: dismisses the warning dialog and restarts recognition for the same side.
     * warnCount is not reset here.
     */
    private void onRightClick(View view) {
        if (SdkLog.InstanceHolder.instance.logEnabled) {
            AiLog.debug("OcrProcessModeHelper", "click right!");
        }
        OcrSDKKitBase.getInstance().localDialogDismiss(commonDialog);
        resetEngine();
    }

    /**
     * Cancel handler: dismisses the dialog and ends the session. failWithCode maps the code to
     * 200101, and the UI closes.
     */
    private void onLeftClick(View view) {
        if (SdkLog.InstanceHolder.instance.logEnabled) {
            AiLog.debug("OcrProcessModeHelper", "click left!");
        }
        OcrSDKKitBase.getInstance().localDialogDismiss(commonDialog);
        failWithCode("OcrSdk.UserCancelOcr", InstanceHolder.instance.getString(R.string.txt_user_cancel_ocr), true);
    }

    /**
     * Without a current activity, or when warning dialogs are turned off, it shows the warning as
     * colored tip text and retries by itself after the interval. Otherwise it shows a two-button
     * dialog, which is built once and reused.
     */
    public final void showWarnDialog(final String msg) {
        Activity currentActivity = OcrSDKKitBase.getInstance().getCurrentActivity();
        if (currentActivity == null || !startConfig.isShowWarnDialog()) {
            OcrSDKKitBase.getInstance().updateTipsTxtAndColor(msg, true, getColor(R.color.txy_ocr_pro_mode_warn));
            OcrSDKKitBase.getInstance().postEventRunnable(new Runnable() {
                @Override
                public void run() {
                    resetEngine();
                }
            }, startConfig.getOcrIntervalTime());
            return;
        }

        boolean isLandscape = false;
        CustomConfigUi customConfigUi = OcrSdkCore.InstanceHolder.instance.customConfigUi;
        if (customConfigUi != null) {
            isLandscape = customConfigUi.isLandscape();
        }
        String retryTitle = getString(R.string.txy_ocr_mode_warn_dialog_title);
        String retryBtnLeft = getString(R.string.txy_ocr_mode_warn_dialog_retry);
        String retryBtnRight = getString(R.string.txy_ocr_mode_warn_dialog_retry_exit);

        if (this.commonDialog == null) {
            commonDialog = OcrUtils.createCommonDialog(
                    currentActivity,
                    retryTitle,
                    msg,
                    retryBtnRight,
                    retryBtnLeft,
                    isLandscape,
                    false,
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLeftClick(v);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRightClick(v);
                        }
                    });
        }
        // The message is set again on every call, because a reused dialog still holds the message
        // it was created with.
        CommonDialogView view = this.commonDialog.view;
        if (view != null) {
            view.setMsg(msg);
        }
        OcrSDKKitBase.getInstance().showDialogInMainThread(this.commonDialog);
    }

    /**
     * Without a current activity, or when dialogs are turned off, it shows red tip text and fails
     * after the exit time. Otherwise it shows the exit dialog and starts the same timer. Either
     * way, the session ends with code 300113.
     */
    public final void showErrorDialog(final String msg) {
        Activity currentActivity = OcrSDKKitBase.getInstance().getCurrentActivity();
        if (currentActivity == null || !startConfig.isShowWarnDialog()) {
            OcrSDKKitBase.getInstance().updateTipsTxtAndColor(msg, true, getColor(R.color.txy_ocr_pro_mode_error));

            OcrSDKKitBase.getInstance().postEventRunnable(new Runnable() {
                @Override
                public void run() {
                    failWithCode("OcrSdk.WarnErrorManyTimes", "OcrSdk.WarnErrorManyTimes", true);
                }
            }, startConfig.getOcrWarnExitTime());
            return;
        }
        // Both buttons get the same exit label. The first handler only logs; the second ends the
        // session at once.
        if (this.exitDialog == null) {
            boolean isLandscape = false;
            CustomConfigUi customConfigUi = OcrSdkCore.InstanceHolder.instance.customConfigUi;
            if (customConfigUi != null) {
                isLandscape = customConfigUi.isLandscape();
            }
            String exitBtn = getString(R.string.txy_ocr_mode_warn_dialog_title_exit);
            exitDialog = OcrUtils.createCommonDialog(
                    currentActivity,
                    getString(R.string.txy_ocr_mode_warn_dialog_title),//错误标题
                    msg,
                    exitBtn,
                    exitBtn,
                    isLandscape,
                    true,
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOtherClick(v);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onExitClick(v);
                        }
                    });
        }
        OcrSDKKitBase.getInstance().showDialogInMainThread(exitDialog);

        // Auto-exit. If the exit button was not pressed within the exit time, this dismisses the
        // dialog and ends the session.
        OcrSDKKitBase.getInstance().postEventRunnable(new Runnable() {
            @Override
            public void run() {
                if (!exitClicked) {
                    OcrSDKKitBase.getInstance().localDialogDismiss(exitDialog);
                    failWithCode("OcrSdk.WarnErrorManyTimes", "OcrSdk.WarnErrorManyTimes", true);
                }
            }
        }, startConfig.getOcrWarnExitTime());
    }

    /**
     * The flag is set before failing, so the pending auto-exit timer does nothing when it fires.
     */
    private void onExitClick(View view) {
        exitClicked = true;
        if (SdkLog.InstanceHolder.instance.logEnabled) {
            AiLog.debug("OcrProcessModeHelper", "click exit!");
        }
        OcrSDKKitBase.getInstance().localDialogDismiss(exitDialog);
        failWithCode("OcrSdk.WarnErrorManyTimes", "OcrSdk.WarnErrorManyTimes", true);
    }

    /**
     * Returns "" when warnings are turned off or the list is empty, and the caller treats "" as
     * success. Only the first entry is checked for the wrong-side marker. For the state number, 1
     * selects the front-side string and any other value selects the back-side string.
     */
    public final String getWarnMessage(int currentDoubleState, List<Integer> warnCode) {
        if (!startConfig.isNeedWarn()) {
            return "";
        }

        if (null == warnCode || warnCode.size() == 0) {
            return "";
        }

        // -999 marks a wrong card side
        if (warnCode.get(0) == -999) {
            if (currentDoubleState == 1) {
                return getString(R.string.ocr_card_orientation_head_side);
            } else {
                return getString(R.string.ocr_card_orientation_badge_side);
            }
        }

        // If any warning code matches one of these values, the ps message is returned. If none
        // matches, the covered message is returned. For example, [-9101, -9106] matches -9106 and
        // gives the ps message, while [-9101] gives the covered message.
        int[] result = {-9102, -9108, -9103, -9104, -9106};
        boolean is_warn_ps = false;
        for (int r : warnCode) {
            for (int i : result) {
                if (r == i) {
                    is_warn_ps = true;
                    break;
                }
            }
        }
        if (is_warn_ps) {
            return getString(R.string.txy_ocr_error_warn_msg_ps);
        } else {
            return getString(R.string.txy_ocr_error_warn_msg_covered);
        }

    }

    /**
     * Uses the same Context order as getResources. A code missing from errorCodeMap returns MSG
     * unchanged. If no context is found, calling getString on it throws, and the catch returns
     * MSG, as it does for any other exception.
     */
    public final String getErrorMessage(String errorCode, String MSG) {
        try {
            Context context = OcrSdkCore.InstanceHolder.instance.getAppContext();
            if (context == null) {
                context = OcrSdkCore.InstanceHolder.instance.getContext();
            }
            if (context == null && activityRef != null) {
                context = activityRef.get();
            }
            if (context == null) {
                context = null;
            }
            // The lookup is an exact match, so "FailedOperation.Foo" does not fall back to the
            // "FailedOperation" entry.
            Integer msgId = errorCodeMap.get(errorCode);
            String msg = MSG;
            if (msgId == null) {
                return msg;
            }
            return context.getString(msgId);
        } catch (Exception e) {
            SdkLog.InstanceHolder.instance.debug(e.getMessage());
            return MSG;
        }
    }

    /**
     * Turns a string code into the numeric code given to listeners. Any code not listed, including
     * "", becomes 300110. For example, "OcrSdk.UserCancelOcr" gives 200101 together with the
     * localized text for that code, or with errorMsg when no text is found.
     */
    public void failWithCode(String errorCode, String errorMsg, boolean stopOcrAndCameraView) {
        int errorCodeResult;
        if (errorCode.equals("OcrSdk.ParamError")) {
            errorCodeResult = 100100;
        } else if (errorCode.equals("OcrSdk.InnerOcrError")) {
            errorCodeResult = 300110;
        } else if (errorCode.equals("OcrSdk.UserCancelOcr")) {
            errorCodeResult = 200101;
        } else if (errorCode.equals("OcrSdk.AuthLicenseError")) {
            errorCodeResult = 300107;
        } else if (errorCode.equals("OcrSdk.CallInitFirst")) {
            errorCodeResult = 300101;
        } else if (errorCode.equals("OcrSdk.PermissionError")
                || errorCode.equals("OcrSdk.PermissionError_GoSetting")) {
            errorCodeResult = 100103;
        } else if (errorCode.equals("OcrSdk.AutoModeTimeOut")) {
            errorCodeResult = 300109;
        } else if (errorCode.equals("FailedOperation.OcrFailed")) {
            errorCodeResult = 300102;
        } else if (errorCode.equals("OcrSdk.InnerOcrErrorClipError")) {
            errorCodeResult = 300111;
        } else if (errorCode.equals("OcrSDK.CheckOcrType")) {
            errorCodeResult = 300112;
        } else if (errorCode.equals("OcrSdk.WarnErrorManyTimes")) {
            errorCodeResult = 300113;
        } else {
            errorCodeResult = 300110;
        }
        // Image data is always attached here. stopOcrAndCameraView decides whether the UI closes.
        notifyFailed(errorCodeResult, getErrorMessage(errorCode, errorMsg), stopOcrAndCameraView, true);
    }

    /**
     * A stored activityRef that is still alive is used in place of the activity passed in.
     * resetData must run before the token is copied, or the copied token would be wiped.
     */
    public void startOcrProcessMode(Activity context) {
        Activity activityBase = null;
        if (activityRef != null) {
            activityBase = activityRef.get();
        }
        if (activityBase == null) {
            activityBase = context;
        }
        resetData();
        token = startConfig.getOcrToken();
        if (SdkLog.InstanceHolder.instance.logEnabled) {
            AiLog.debug("OcrProcessModeHelper", "realStartOcrProcessMode");
        }
        OcrProcessType ocrProcessType = startConfig.getOcrProcessType();
        DoubleSideConfig config = new DoubleSideConfig();
        // Only ID_CARD sets the two side types. Other process types leave them as the
        // DoubleSideConfig defaults.
        if (ocrProcessType == OcrProcessType.ID_CARD) {
            config.setFirstType(OcrType.IDCardOCR_FRONT);
            config.setSecondType(OcrType.IDCardOCR_BACK);
        }
        // Token mode is on and the kit's own dialog is off, so results and warnings are handled
        // here instead.
        config.setOcrTokenMode(true);
        config.setShowDialog(false);
        CustomConfigUi customConfigUi = startConfig.getCustomConfigUi();
        if (customConfigUi == null) {
            customConfigUi = new CustomConfigUi();
        }
        // -2 marks an attribute that was not set
        int color = -2;
        // Each attribute still at -2 gets the SDK default. If getColor also returns -2 because no
        // context exists, that color remains unset.
        if (customConfigUi.getWarnErrorTextColor() == color) {
            customConfigUi.setWarnErrorTextColor(getColor(R.color.txy_ocr_pro_mode_warn));
        }
        if (customConfigUi.getSuccessRemindTextColor() == color) {
            customConfigUi.setSuccessRemindTextColor(getColor(R.color.txy_ocr_pro_mode_success));
        }
        if (customConfigUi.getCardFrameColor() == color) {
            customConfigUi.setCardFrameColor(getColor(R.color.txy_ocr_pro_mode_success));
        }
        if (customConfigUi.getCardFrameDefaultColor() == color) {
            customConfigUi.setCardFrameDefaultColor(getColor(R.color.txy_ocr_pro_mode_default));
        }
        if (customConfigUi.getPortraitLayoutResId() == color) {
            customConfigUi.setPortraitLayoutResId(R.layout.txy_public_ocr_detect_fragment);
        }
        if (customConfigUi.getLandscapeLayoutResId() == color) {
            customConfigUi.setLandscapeLayoutResId(R.layout.txy_public_ocr_detect_hor_fragment);
        }
        // The title bar is always hidden, even if the caller's custom UI enabled it.
        customConfigUi.setShowTitleBar(false);
        // The kit reports each captured side through this listener. Each image is stored before it
        // is sent, so later results and errors can include it.
        OcrSDKKitBase.getInstance().startDoubleSideOcr(activityBase, config, customConfigUi, false, new ISDKDoubleSideListener() {
            @Override
            public void onProcessSucceed(Map<String, String> params) {
                if (params.containsKey("onSuccessFirstImage")) {
                    String imageBase64 = params.get("onSuccessFirstImage");
                    frontImageBase64 = imageBase64;
                    sendOcrRequest(OcrProcessModeHelper.this, frontImageBase64);
                }

                if (params.containsKey("onSuccessSecondImage")) {
                    String imageBase64 = params.get("onSuccessSecondImage");
                    backImageBase64 = imageBase64;
                    sendOcrRequest(OcrProcessModeHelper.this, backImageBase64);
                }
            }

            @Override
            public void onProcessFailed(Map<String, String> params) {
                // A missing key becomes "", which failWithCode maps to 300110. The failure is
                // reported without closing the UI.
                String errorCode = params.containsKey("onFailErrorCode") ? params.get("onFailErrorCode") : "";
                String errorMsg = params.containsKey("onFailErrorMsg") ? params.get("onFailErrorMsg") : "";
                failWithCode(errorCode, errorMsg, false);
            }
        });

        // Replaces the core's process listener with an empty one for this session.
        OcrSdkCore.InstanceHolder.instance.processListener = new ProcessListener() {
        };
    }
}
