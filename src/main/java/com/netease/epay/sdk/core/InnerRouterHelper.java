/*
 * Each public method builds a JSONObject of arguments and hands it, with a route key, the caller's
 * context and the caller's callback, to ControllerRouter.route. verifyJson supplies the shared
 * uuid, tips and h5cScene fields, and each route then adds its own keys, such as pwdType, type or
 * quickPayId. Because the callback is passed straight through, the verification's result reaches
 * the caller without passing through this class.
 */
package com.netease.epay.sdk.core;

import android.content.Context;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * Routes to the SDK's verifications (password, fingerprint, SMS, face...) inside a running business.
 * Each takes the verification's uuid, and its result comes back through the callback.
 */
public class InnerRouterHelper {

    /**
     * Shared base for the routes' arguments. Every value, null ones included, is handed to
     * LogicUtil.jsonPut, so what a null tips or scene leaves in the JSON depends on that helper.
     */
    private static JSONObject verifyJson(String uuid, String tips, String h5cScene) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "uuid", uuid);
        LogicUtil.jsonPut(json, "tips", tips);
        LogicUtil.jsonPut(json, "h5cScene", h5cScene);
        return json;
    }

    public static void routeToVerifyPwd(Context context, String uuid, String tips, String h5cScene, ControllerCallback callback) {
        JSONObject json = verifyJson(uuid, tips, h5cScene);
        // Short and long password checks share the "verifyPwd" key and differ only in this field:
        // pwdType 1 here and 2 in routeToVerifyLongPwd.
        LogicUtil.jsonPut(json, "pwdType", 1);
        ControllerRouter.route("verifyPwd", context, json, callback);
    }

    public static void routeToVerifyLongPwd(Context context, String uuid, String tips, String h5cScene, ControllerCallback callback) {
        JSONObject json = verifyJson(uuid, tips, h5cScene);
        LogicUtil.jsonPut(json, "pwdType", 2);
        ControllerRouter.route("verifyPwd", context, json, callback);
    }

    public static void routeToVerifyFinger(Context context, String uuid, String h5cScene, ControllerCallback callback) {
        // No tips are passed, and type is fixed at 4, unlike the 1 to 3 that OnlyForApp's
        // fingerprint entries use.
        JSONObject json = verifyJson(uuid, null, h5cScene);
        LogicUtil.jsonPut(json, "type", 4);
        ControllerRouter.route("finger", context, json, callback);
    }

    public static void routeToVerifySms(Context context, String quickPayId, String uuid, String tips, boolean isVoice, String mobileMask,
                                        ControllerCallback callback) {
        // This shorter overload passes null for businessType and apiScene, so the resulting JSON
        // has no scene and no business type.
        routeToVerifySms(context, quickPayId, uuid, tips, isVoice, mobileMask, null, null, callback);
    }

    public static void routeToVerifySms(Context context, String quickPayId, String uuid, String tips, boolean isVoice, String mobileMask,
                                        String businessType, String apiScene, ControllerCallback callback) {
        // apiScene is stored under the key h5cScene, the same key the other routes fill from their
        // h5cScene argument.
        JSONObject json = verifyJson(uuid, tips, apiScene);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        LogicUtil.jsonPut(json, "isVoice", isVoice);
        LogicUtil.jsonPut(json, "mobileMask", mobileMask);
        LogicUtil.jsonPut(json, "businessType", businessType);
        ControllerRouter.route("verifySms", context, json, callback);
    }

    public static void routeToVerifyFace(Context context, String uuid, String quickPayId, ControllerCallback callback) {
        JSONObject json = verifyJson(uuid, null, null);
        LogicUtil.jsonPut(json, "sceneType", "verify");
        LogicUtil.jsonPut(json, "bizType", "verify");
        // The uuid is written twice, under "uuid" from verifyJson and again under "UUID", so both
        // keys carry the same value.
        LogicUtil.jsonPut(json, "UUID", uuid);
        LogicUtil.jsonPut(json, "quickPayId", quickPayId);
        ControllerRouter.route("face", context, json, callback);
    }

    /**
     * Same face route as routeToVerifyFace, but with sceneType "modify_phone" and no quickPayId.
     */
    public static void routeToVerifyFaceForModifySecretSecurityPhoneNumber(Context context, String uuid, ControllerCallback callback) {
        JSONObject json = verifyJson(uuid, null, null);
        LogicUtil.jsonPut(json, "sceneType", "modify_phone");
        LogicUtil.jsonPut(json, "bizType", "verify");
        LogicUtil.jsonPut(json, "UUID", uuid);
        ControllerRouter.route("face", context, json, callback);
    }

    public static void routerToFace(Context context, JSONObject config, ControllerCallback callback) {
        // The caller's config is passed unchanged: no uuid or other field is added.
        ControllerRouter.route("face", context, config, callback);
    }

    public static void routeToVerifyIdLast4(Context context, String uuid, ControllerCallback callback) {
        ControllerRouter.route("verifyIdLast4", context, verifyJson(uuid, null, null), callback);
    }

    public static void routeToVerifyForApp(Context context, String uuid, String verifyItemList, ControllerCallback callback) {
        JSONObject json = verifyJson(uuid, null, null);
        // verifyItemList is passed as a single string, not parsed into a JSON array.
        LogicUtil.jsonPut(json, "verifyItemList", verifyItemList);
        ControllerRouter.route("verifyForApp", context, json, callback);
    }
}
