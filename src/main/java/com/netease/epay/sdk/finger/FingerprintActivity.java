/*
 * Transparent activity that runs the fingerprint steps chosen by FingerController:
 * gotoFingerprintActivity passes flag, type and uuid as extras, and onCreateSdkActivity branches
 * on them. VERIFY uses fingerprint only when the flag is positive and the server reports
 * fingerprint pay as usable, and otherwise falls back to the short password. OPEN checks the
 * password before fingerprint enrolment, and the pay types and OPEN_DIRECT go straight to
 * fingerprint capture. Results return to the "finger" controller as a FingerEvent through exit.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.wallet.model.FingerprintStatus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class FingerprintActivity extends SdkActivity {

    public static final String KEY_TYPE = "finger_type";
    private static final String KEY_FLAG = "finger_flag";
    private static final String KEY_UUID = "finger_uuid";

    private String uuid;

    /**
     * Used by the message shown when no fingerprint is set up on the device, so dismissing it ends
     * the flow with that message's code.
     */
    private OnlyMessageFragment.IOnlyMessageCallback mOnlyMessageCallback = new OnlyMessageFragment.IOnlyMessageCallback() {
        @Override
        public void callback(String code, String desp) {
            exit(code, desp);
        }
    };

    /**
     * The activity finishes first, and then the controller handles the event.
     */
    private void exit(String code, String desp) {
        finish();
        FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(new FingerEvent(code, desp));
        }
    }

    /**
     * 打开指纹页面
     */
    public static void gotoFingerprintActivity(Context context, int flag, int type, String uuid) {
        Intent intent = new Intent(context, FingerprintActivity.class);
        intent.putExtra(KEY_FLAG, flag);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_UUID, uuid);
        context.startActivity(intent);
    }

    private void gotoVerifyShort() {
        // Forwards the uuid from the intent to the verifyPwd controller; its code and message
        // become this flow's result whether verification succeeds or fails.
        JSONObject data = ControllerJsonBuilder.getVerifyPwdJson(1, 3, uuid);
        ControllerRouter.route("verifyPwd", this, data, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                exit(result.code, result.msg);
            }
        });
    }

    private void queryCanUseFinger() {
        JSONObject params = new JsonBuilder().build();
        HttpClient.startRequest("query_fingerprint.htm", params, false, this, new NetCallback<FingerprintStatus>() {
            @Override
            public void success(FragmentActivity host, FingerprintStatus response) {
                // Needs both a permission object and its isCanUseFingerprintPay flag; a missing
                // object leads to the password path.
                if (response.fingerprintPermissionDto != null && response.fingerprintPermissionDto.isCanUseFingerprintPay) {
                    FingerprintVerifyFragment fragment = new FingerprintVerifyFragment();
                    fragment.show(FingerprintActivity.this, uuid);

                } else {
                    gotoVerifyShort();
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse bean) {
                // A failed query also falls back to the short password instead of ending the flow.
                gotoVerifyShort();
            }
        });
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // Missing extras read as 0, so an absent flag behaves like a flag of 0.
        int flag = getIntent().getIntExtra(KEY_FLAG, 0);
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        uuid = getIntent().getStringExtra(KEY_UUID);

        if (type == FingerController.VERIFY) {
            // Covers -1 from FingerController (below API 23, or no stored token) as well as 0.
            if (flag <= 0) {
                gotoVerifyShort();//直接验证短密码
            } else {
                queryCanUseFinger();
            }
        } else if (type == FingerController.OPEN) {
            // Only 0 shows the system settings message; -1 and positive flags both go on to
            // password verification.
            if (flag == 0) {
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance("FC0000",
                        "请在系统设置中完成指纹设置，以便在示例钱包中使用指纹支付",
                        mOnlyMessageCallback), FingerprintActivity.this);

            } else {
                JSONObject verifyData = ControllerJsonBuilder.getVerifyPwdJson(1, 1, null);
                // Sets validate_pwd.htm as the verification URL. The authentication fragment opens
                // only after this check succeeds, and any failure exits with its code and message.
                LogicUtil.jsonPut(verifyData, "verify_url_choose", "validate_pwd.htm");
                ControllerRouter.route("verifyPwd", FingerprintActivity.this, verifyData, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            FingerprintAuthenticationFragment.getInstance(FingerprintActivity.this, type);
                        } else {
                            exit(result.code, result.msg);
                        }
                    }
                });

            }
        } else if (type == FingerController.OPEN_DIRECT || type == FingerController.PAY_VERIFY || type == FingerController.PAY_SET_FINGER) {
            //直接进入指纹采集
            FingerprintAuthenticationFragment.getInstance(FingerprintActivity.this, type);
        }
    }
}
