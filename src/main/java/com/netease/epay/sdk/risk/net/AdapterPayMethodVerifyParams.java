/*
 * Writes verification fields into a payMethod request, but only while the "risk" controller's
 * latest response is marked riskFromVerify; otherwise params stay untouched. buildParams takes
 * verifyValue from onceToken's validContent in security-verify-submit mode, or otherwise maps the
 * user's verifyItem to a key in onceToken's challengeInfo through getVerifyValue, and then copies
 * the user's choice fields. The controller is looked up through ControllerRouter on every call, so
 * both the guard and the mode follow whichever controller is registered at that moment.
 */
package com.netease.epay.sdk.risk.net;

import android.text.TextUtils;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

/*
* adapter  risk_verify  params  in payMethod
* */
public class AdapterPayMethodVerifyParams {

    /**
     * build payMethod params in verify process
     *
     * @param params          request  params
     * @param payInfoFromUser infos from user choice
     * @param onceToken       verify result holding validContent or challengeInfo
     */
    public static void buildParams(JSONObject params, JSONObject payInfoFromUser, JSONObject onceToken) {
        if (!riskFromVerify()) {
            return;
        }
        // Order of choice: security submit with a token gives validContent; otherwise a present
        // challengeInfo gives the mapped value; otherwise an empty string. getVerifyValue may
        // rewrite verifyItem in payInfoFromUser before the next line reads it.
        String verifyValue = shouldUseSecurityVerifySubmit() && onceToken != null ? onceToken.optString("validContent") : (onceToken != null && onceToken.optJSONObject("challengeInfo") != null ? getVerifyValue(onceToken.optJSONObject("challengeInfo"), payInfoFromUser) : "");
        LogicUtil.jsonPut(params, "verifyValue", verifyValue);
        // payInfoFromUser is dereferenced without a check, so callers must pass a non-null object.
        LogicUtil.jsonPut(params, "verifyItem", payInfoFromUser.optString("verifyItem"));
        LogicUtil.jsonPut(params, "quickPayId", payInfoFromUser.optString("quickPayId"));
        LogicUtil.jsonPut(params, "bankId", payInfoFromUser.optString("bankId"));
        LogicUtil.jsonPut(params, "payMethod", payInfoFromUser.optString("payMethod"));
        LogicUtil.jsonPut(params, "scene", payInfoFromUser.optString("scene"));
        LogicUtil.jsonPut(params, "operateBiometrics", payInfoFromUser.optJSONObject("operateBiometrics"));
    }

    /**
     * switch verifyItem to short password in verify process
     */
    public static void convertFpToPassword(JSONObject params) {
        if (!riskFromVerify()) {
            return;
        }
        // This overwrites any verifyItem that buildParams wrote, such as BIOMETRICS, while leaving
        // verifyValue as it was.
        String verifyItem = "SHORT_PAY_PASSWORD";
        LogicUtil.jsonPut(params, "verifyItem", verifyItem);
    }


    /**
     * get verify value from  challengeInfo, verifyItem is mapped to its key in challengeInfo
     */
    public static String getVerifyValue(JSONObject challengeInfo, JSONObject payInfo) {
        // payInfo is read before any check, so it must not be null.
        String verifyItem = payInfo.optString("verifyItem");
        if (challengeInfo == null || TextUtils.isEmpty(verifyItem)) {
            return "";
        }
        String key = "payFingerPrint";
        //优先返回指纹
        if (!TextUtils.isEmpty(challengeInfo.optString(key)) && !TextUtils.equals(verifyItem, "BIOMETRICS")) {
            LogicUtil.jsonPut(payInfo, "verifyItem", "BIOMETRICS");
            LogicUtil.jsonPut(payInfo, "verifyValue", challengeInfo.optString("payFingerPrint"));
            return challengeInfo.optString("payFingerPrint");
        } else {
            // Both password kinds read the same payShortPassword key.
            if ("PAY_PASSWORD".equals(verifyItem) || "SHORT_PAY_PASSWORD".equals(verifyItem)) {
                key = "payShortPassword";
            } else {
                if ("SMS".equals(verifyItem) || "MOBILE_SMS".equals(verifyItem) || "QUICK_PAY_SMS".equals(verifyItem)) {
                    key = "sms";
                } else if ("FACE_RECOGNITION".equals(verifyItem)) {
                    key = "faceDetect";
                } else if ("RISK_VERIFY_FACE_RECOGNITION".equals(verifyItem)) {
                    key = "fraud_base_verify";
                } else if ("BIOMETRICS".equals(verifyItem)) {
                    key = "payFingerPrint";
                } else if ("MOBILE_VVC".equals(verifyItem)) {
                    key = "sms_mobile_vvc";
                } else if ("QUICK_PAY_VVC".equals(verifyItem)) {
                    key = "sms_qp_vvc";
                } else if ("RISK_NOTICE".equals(verifyItem)) {
                    key = "riskNotice";
                } else {
                    // An unrecognised verifyItem reads validContent directly.
                    key = "validContent";
                }
            }
            String value = challengeInfo.optString(key);
            // An empty mapped value falls back to validContent. For example, "SMS" with no sms
            // entry returns validContent, or "" if that is also absent.
            return TextUtils.isEmpty(value) ? challengeInfo.optString("validContent") : value;
        }
    }

    /**
     * is risk result from verify
     */
    public static boolean riskFromVerify() {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller != null) {
            NewBaseResponse response = controller.response;
            // A missing controller or response counts as not coming from verify.
            if (response != null && response.riskFromVerify) {
                return true;
            }
        }
        return false;
    }

    /**
     * whether the risk controller uses security verify submit
     */
    protected static boolean shouldUseSecurityVerifySubmit() {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        // Without a controller, buildParams takes the challengeInfo path.
        if (controller == null) {
            return false;
        }
        return controller.shouldUseSecurityVerifySubmit();
    }
}
