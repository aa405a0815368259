/*
 * Network callback for setting the short payment password; it records a result data point, then
 * hands control to the subclass through goNextStep. On success it marks BaseData.hasShortPwd and
 * continues with true. On failure, retcodes "062026" and "062027" open a message dialog whose
 * reset button logs a click and routes to the "setPwd" controller, then continues with that
 * controller's result. Any other failure continues with false at once, and parseFailureBySelf
 * returns true on both paths.
 */
package com.netease.epay.sdk.together;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.datacoll.DataPointWrapper;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SdkDataPointWrapper;
import com.netease.epay.sdk.transport.R;

import org.json.JSONObject;

public abstract class SetPwdNetCallBack extends NetCallback<Object> {

    private static final String CATEGORY_SET_SHORT = "setShortPassword";
    private static final String GET_SET_PWD_RESULT = "getSetShortPasswordResult";
    private static final String EVENT_ID_SET_AGAIN_CLICK = "setAgainClick";
    private static final String LABEL_PAY_PASS_VERIFY_FAIL_POP = "payPassVerifyFailPop";
    private static final String STATE_BIRTH = "1";
    private static final String STATE_PHONE = "2";

    /**
     * This activity shows the failure dialog, supplies the reset button text and is passed to the
     * setPwd route; success uses its own activity parameter instead.
     */
    FragmentActivity activity;

    protected SetPwdNetCallBack(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse response) {
        DataPointWrapper dp = new SdkDataPointWrapper()
                .category(CATEGORY_SET_SHORT)
                .label(GET_SET_PWD_RESULT).eventId(GET_SET_PWD_RESULT)
                .appendAttrs("result", "fail")
                .appendAttrs("resultdesc", response.toString());

        // retcode 062026 maps to state "1" and 062027 to state "2"; any other code leaves state
        // null and skips the dialog.
        String state;
        // 出生日期校验失败
        if ("062026".equals(response.retcode)) {
            state = STATE_BIRTH;
        } else if ("062027".equals(response.retcode)) {
            state = STATE_PHONE;
        } else {
            state = null;
        }
        // The reported state attribute is "1" for every failure, whatever state was chosen above.
        DataCollect.append(dp.appendAttrs("state", STATE_BIRTH)
                .appendAttrs("bizType", "0")
                .build());
        if (state != null) {
            // 校验失败时弹出提示框
            String finalState = state;
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.newInstance(response.retcode, response.retdesc,
                    activity.getString(R.string.epaysdk_reset),
                    new OnlyMessageFragment.IOnlyMessageCallback() {
                        @Override
                        public void callback(String process, String action) {
                            DataCollect.append(new SdkDataPointWrapper()
                                    .category(CATEGORY_SET_SHORT)
                                    .label(LABEL_PAY_PASS_VERIFY_FAIL_POP)
                                    .eventId(EVENT_ID_SET_AGAIN_CLICK)
                                    .appendAttrs("state", finalState)
                                    .build());


                            JSONObject extra = new JSONObject();
                            LogicUtil.jsonPut(extra, "isNeedPsw", false);
                            LogicUtil.jsonPut(extra, "isForgetPwd", false);
                            ControllerRouter.route("setPwd", activity, extra, new ControllerCallback() {

                                @Override
                                public void dealResult(ControllerResult result) {
                                    // A null result counts as failure, so goNextStep runs once the
                                    // controller reports back, with false unless it succeeded.
                                    boolean isSuccess = result != null && result.isSuccess;
                                    SetPwdNetCallBack.this.goNextStep(isSuccess);
                                }
                            });
                        }
                    }), activity);
        } else {
            // Unrecognised failures continue straight away with false.
            goNextStep(false);
        }
        return true;
    }

    @Override
    public void success(FragmentActivity activity, Object retObj) {
        // Success is recorded with state "1" and bizType "0", the same attributes the failure
        // point uses.
        DataCollect.append(new SdkDataPointWrapper()
                .category(CATEGORY_SET_SHORT)
                .label(GET_SET_PWD_RESULT).eventId(GET_SET_PWD_RESULT)
                .appendAttrs("result", "success")
                .appendAttrs("state", STATE_BIRTH)
                .appendAttrs("bizType", "0")
                .build());
        // hasShortPwd is set before goNextStep, so the subclass already sees the new password
        // state.
        BaseData.hasShortPwd = true;
        goNextStep(true);
    }

    /**
     * Runs once per response on the direct paths. On the dialog path it runs only from the setPwd
     * controller's result, so it waits until the user taps reset.
     */
    protected abstract void goNextStep(boolean success);

}
