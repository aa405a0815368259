/*
 * Fetches the password-free-pay base info from the server before a settings screen opens, then
 * hands it to a subclass through next. execute sends the request keyed by the controller's
 * passwdFreePayId. A failed response goes to the controller as an event, and data that fails
 * validation ends the flow through a failure callback. An empty default pay sequence list shows a
 * tip dialog whose button routes back to the controller. Otherwise the requesting activity is
 * finished and next receives the data.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.AbsPreCheckAction;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.BaseSetPasswordFreePayPropController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Description : 拉取 openBaseInfo 信息的事件，被 setPasswdFreePaySequence, setPasswdFreePayLimit 使用
 */
@Keep
public abstract class PreFetchPasswdFreePayInfoAction extends AbsPreCheckAction {
    /**
     * Held as the specific controller type so execute can read passwdFreePayId; the constructor
     * casts whatever controller it gets, so a non-null controller of another type throws
     * ClassCastException.
     */
    final BaseSetPasswordFreePayPropController controller;

    @Keep
    protected PreFetchPasswdFreePayInfoAction(SdkActivity act, BaseController controller) {
        super(act, controller);
        this.controller = (BaseSetPasswordFreePayPropController) controller;
    }

    /**
     * 针对某些特殊情况下，直接退出收银台的事件处理
     */
    private void dealEvent(String code, String msg, String buttonCode, String buttonDesc) {
        // A null controller cannot receive the event, so the error is reported and the whole flow
        // exits through the failure callback instead.
        if (controller == null) {
            ExceptionUtil.uploadSentry("EP2102", "PreFetchPasswdFreePayInfoAction controller is null");
            ExitUtil.failCallback("FC2201", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
        } else {
            // The event carries the dialog's own code and message, not the pressed button's code
            // or text.
            controller.deal(new BaseEvent(code, msg, act));
        }
    }

    /**
     * 弹出针对提示某种错误的 dialog
     */
    private void showDialogTips(String code, final String msg) {
        // The button listener replays the same code and message into dealEvent, so the controller
        // decides what happens after the user dismisses the tip.
        OnlyMessageFragment dialog = OnlyMessageFragment.getInstance(code, msg,
                (buttonCode, buttonDesc) -> dealEvent(code, msg, buttonCode, buttonDesc));
        LogicUtil.showFragmentInActivity(dialog, act);
    }

    @Override
    public void execute() {
        // The request body starts from the SDK's common JsonBuilder fields, plus the id of the
        // password-free-pay agreement being edited.
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "passwdFreePayId", controller.passwdFreePayId);

        HttpClient.startRequest("get_passwd_free_pay.htm", json, false, act, new AbsNetCallback<OpenBaseInfo>() {
            @Override
            public void onUnhandledFail(FragmentActivity fragment, NewBaseResponse baseResponse) {
                // The base callback does its default handling first, and then the server's retcode
                // and retdesc are forwarded to the controller as an event.
                super.onUnhandledFail(fragment, baseResponse);
                controller.deal(new BaseEvent(baseResponse.retcode, baseResponse.retdesc, act));
            }

            @Override
            public void success(FragmentActivity fragment, OpenBaseInfo baseInfo) {
                // Data that fails validateForOpen cannot be shown at all, so it is logged and
                // reported, and the flow ends with a failure callback rather than a dialog.
                if (!OpenBaseInfo.validateForOpen(baseInfo)) {
                    LogUtil.e("PreFetchPasswdFreePayInfoAction", "success: info is null");
                    ExceptionUtil.uploadSentry("EP2101", "PreFetchPasswdFreePayInfoAction info is null");
                    ExitUtil.failCallback("FC2203", "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u6709\u8bef");
                } else {
                    List<DefaultPaySequence> defaultPaySequenceList = baseInfo.passwdFreePayInfo.defaultPaySequenceList;
                    // Null and empty lists are treated alike: a tip dialog is shown and next is
                    // not called.
                    if (defaultPaySequenceList == null || defaultPaySequenceList.size() == 0) {
                        showDialogTips("FC2206", fragment.getString(R.string.epaysdk_passwd_free_pay_no_banks));
                    } else {
                        // The activity that ran the request is closed before next starts the
                        // following screen.
                        fragment.finish();
                        next(baseInfo);
                    }
                }
            }
        });

    }

    /**
     * Called only after validateForOpen passed and the default pay sequence list is non-empty, so
     * passwdFreePayInfo is non-null here.
     */
    protected abstract void next(OpenBaseInfo baseInfo);

}
