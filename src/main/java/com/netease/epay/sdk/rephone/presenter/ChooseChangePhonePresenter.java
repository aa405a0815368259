/*
 * Routes the user through identity verification before a new phone can be bound. startOperation
 * maps its single verifyType argument onto one of two routes: password verification followed by
 * SMS verification, or face recognition. Both routes use the same uuid, generated from the top bus
 * sessionId and kept in a field. A successful route ends in finalControllerCallback, which starts
 * BindNewPhoneActivity with that uuid. A verifyType matching none of the three strings does
 * nothing.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.StringUtils;
import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;

import org.json.JSONObject;

public class ChooseChangePhonePresenter extends AbsPresenter<ChangePhoneActivity> {

    /**
     * Set anew on each startOperation call and read later by the routes and by
     * finalControllerCallback, so the uuid given to BindNewPhoneActivity is the one that
     * verification ran with.
     */
    private String uuid;

    @Keep
    public ChooseChangePhonePresenter(ChangePhoneActivity activity) {
        super(activity);
    }

    @Override
    boolean validateParam(String... param) {
        return param != null && param.length == 1;
    }

    /**
     * 验证身份：
     * verifyType :SHORT_PAY_PASSWORD&MOBILE_SMS  短密码
     * PAY_PASSWORD&MOBILE_SMS 长密码
     * FACE_RECOGNITION 人脸
     */
    @Override
    public void startOperation(final String... param) {
        if (!validateParam(param))
            return;
        String verifyType = param[0];
        String sessionId = ControllerRouter.getTopBus().sessionId;
        // The uuid must exist before any route runs, because both JSON builders below take it.
        uuid = StringUtils.generateUuid(sessionId);

        if (TextUtils.equals(verifyType, "SHORT_PAY_PASSWORD&MOBILE_SMS")) {
            route2PasswordValidate(1);
        } else if (TextUtils.equals(verifyType, "PAY_PASSWORD&MOBILE_SMS")) {
            route2PasswordValidate(2);
        } else if (TextUtils.equals(verifyType, "FACE_RECOGNITION")) {
            route2FaceValidate();
        }
    }

    /**
     * Shared end point of both routes; a null or unsuccessful result leaves the user on the
     * current screen.
     */
    private ControllerCallback finalControllerCallback = new ControllerCallback() {
        @Override
        public void dealResult(ControllerResult result) {
            if (result != null && result.isSuccess) {
                BindNewPhoneActivity.start(activity, uuid);
            }
        }
    };

    private void route2FaceValidate() {
        String bizType = "verify_noAudit";
        JSONObject json = ControllerJsonBuilder.getFaceJson(bizType, uuid);
        ControllerRouter.route("face", activity, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    finalControllerCallback.dealResult(result);
                }
            }
        });
    }

    private void route2PasswordValidate(final int payType) {
        // payType is 1 for the short password and 2 for the long password, as chosen in
        // startOperation.
        JSONObject json = ControllerJsonBuilder.getVerifyPwdJson(payType, 3, uuid,null);
        ControllerRouter.route("verifyPwd", activity, json, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // SMS verification is routed only after the password step succeeds, so both must
                // pass before finalControllerCallback runs.
                if (result.isSuccess) {
                    //验证短信
                    ControllerRouter.route("verifySms", activity, ControllerJsonBuilder.getSMSJson(uuid,null,false), finalControllerCallback);
                }
            }
        });
    }
}
