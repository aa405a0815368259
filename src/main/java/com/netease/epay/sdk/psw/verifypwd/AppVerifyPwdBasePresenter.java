/*
 * Reuses the SDK's own check request and adds the controller's uuid to it; the request address and
 * the result handling stay the same.
 */
package com.netease.epay.sdk.psw.verifypwd;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.psw.VerifyPwdController;

import org.json.JSONObject;

/**
 * The app's password check (VerifyPwdController.type 3): the check answers the app's verification,
 * named by its uuid.
 */
public class AppVerifyPwdBasePresenter extends SdkInnerVerifyPwdBasePresenter {
    public AppVerifyPwdBasePresenter(VerifyPwdBaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected JSONObject getParams(VerifyPwdController controller, String pwd) {
        JSONObject json = super.getParams(controller, pwd);
        // Null when the caller gave no uuid.
        LogicUtil.jsonPut(json, "uuid", controller.uuid);
        return json;
    }
}
