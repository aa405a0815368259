/*
 * Collects a six-digit short password twice through the grid view's change listener, keeping the
 * first entry in firstPwd. A match is encoded with the top data bus, then either returned to the
 * caller or sent to set_short_pay_pwd.htm, as the setPwd controller decides. Every ending, back
 * and abort included, goes through deal to that controller.
 */
package com.netease.epay.sdk.psw.setpwd;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.SetShortPwdController;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONObject;

/**
 * The page of "setPwd": the six digits, then the same six again; when both agree the password is
 * set (or handed back to the caller, SetShortPwdController.isNeedActivity).
 */
public class SetShortPwdActivity extends SdkActivity implements EpaySdkPasswordChangedListener {
    private GridPasswordView gpvPwd;
    private TextView tvTips;
    /**
     * The first complete entry. It is null while the first entry is still awaited, and a mismatch
     * or a failed request sets it back to null.
     */
    private String firstPwd;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_set_short_pwd);
        ActivityTitleBar atb = findViewById(com.netease.epay.sdk.base.R.id.atb);
        atb.setBackListener(v -> back(v));
        tvTips = findViewById(R.id.tvTips);
        gpvPwd = findViewById(R.id.et_payshorty_pwd);
        gpvPwd.setOnPasswordChangedListener(this);
        gpvPwd.showKeyBoard();
    }

    @Override
    public void back(android.view.View v) {
        // Back from the title bar and system back both end the flow as a user abort through the
        // controller.
        deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    @Override
    public void onPwdChanged(boolean finish, String allPwd) {
        // Partial input is ignored; only a full entry moves the state on.
        if (!finish) {
            return;
        }
        // Example: typing 123456 stores it and asks again. Then 123457 shows the not-same toast
        // and starts over, while 123456 encodes the password and sets it.
        if (firstPwd == null) {
            firstPwd = allPwd;
            tvTips.setText(R.string.epaysdk_psw_set_again);
            gpvPwd.clearPassword();
        } else if (!firstPwd.equals(allPwd)) {
            ToastUtil.show(this, getString(R.string.epaysdk_psw_set_not_same));
            firstPwd = null;
            tvTips.setText(R.string.epaysdk_psw_set_first);
            gpvPwd.clearPassword();
        } else {
            // Encoded with the top bus; the server request below sends that same bus's factor as
            // shortPwdEncodeFactor.
            setPwd(DigestUtil.encode(allPwd, ControllerRouter.getTopBus()));
        }
    }

    private void setPwd(String pwd) {
        SetShortPwdController controller = ControllerRouter.getController("setPwd");
        // With no controller there is nobody to report to, so the page just closes.
        if (controller == null) {
            finish();
            return;
        }
        if (controller.isNeedActivity) {
            // The encoded password goes back in obj under psw. SetShortPwdController.deal hands it
            // to the callback as the result's JSON.
            BaseEvent event = new BaseEvent("000000", null, this);
            JSONObject psw = new JSONObject();
            LogicUtil.jsonPut(psw, "psw", pwd);
            event.obj = psw;
            deal(event);
            return;
        }
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "shortPayPwd", pwd);
        LogicUtil.jsonPut(json, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(json, "uuid", controller.uuid);
        HttpClient.startRequest("set_short_pay_pwd.htm", json, false, this, new SetPwdNetCallBack(this) {
            @Override
            protected void goNextStep(boolean success) {
                if (success) {
                    deal(new BaseEvent("000000", null, SetShortPwdActivity.this));
                } else {
                    // A failed set returns to the first entry, so both entries must be typed
                    // again.
                    firstPwd = null;
                    tvTips.setText(R.string.epaysdk_psw_set_first);
                    gpvPwd.clearPassword();
                }
            }
        });
    }

    private void deal(BaseEvent event) {
        // The controller is looked up again here instead of being kept; if setPwd is no longer
        // routed, the page simply closes.
        SetShortPwdController controller = ControllerRouter.getController("setPwd");
        if (controller != null) {
            controller.deal(event);
        } else {
            finish();
        }
    }
}
