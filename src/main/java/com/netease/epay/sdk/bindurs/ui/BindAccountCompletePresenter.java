/*
 * Presenter for the account-completion screen: it logs the user in by SMS and then binds the
 * account through the base flow. sendSms delegates to SendUrsSmsBiz with the weak view reference.
 * bind registers a URS handler with ApiProxyManager, calls smsLogin, and on success stores the
 * credentials and calls bindPayAccount with the login ssn. getBindParams adds the login token and
 * id from those stored credentials, so a bind request only works after a successful login.
 * needSetShortPwd returns true, so a completed bind also checks for a short password.
 */
package com.netease.epay.sdk.bindurs.ui;

import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IUrsService;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epaysdk.sac.util.EpayUrsUtil;

import org.json.JSONObject;

public class BindAccountCompletePresenter extends BaseBindAccountPresenter<BindAccountCompletePresenter.View> {
    /**
     * Set only in onLoginSuccess and read by getBindParams, so it is null until an SMS login has
     * succeeded.
     */
    private UserCredentialsInternal userCredentials;

    public BindAccountCompletePresenter(View view) {
        super(view);
        // The controller is given the view's activity at construction, while the view is still
        // held.
        controller.attachActivity(getActivity());
    }

    void sendSms(String mobile) {
        // The weak reference is passed on so the SMS helper can find the view's activity without
        // holding it.
        SendUrsSmsBiz.of(viewRef).sendUrsSms(mobile, () -> showSendSmsSuccess());
    }

    private void showSendSmsSuccess() {
        ToastUtil.show(getActivity(), "验证码发送成功");
    }

    void bind(String mobile, String smsCode) {
        if (viewRef == null || viewRef.get() == null) {
            exitError("FC0302", "SDK内部出现错误退出");
        } else {
            viewRef.get().showLoading();
            // The handler is registered before every login call so visit finds a service bound to
            // the current activity.
            ApiProxyManager.get().register(IUrsService.class, EpayUrsUtil.getUrsHandlerInstance(getActivity()));
            ApiProxyManager.get().visit(IUrsService.class).smsLogin(mobile, smsCode, new IUrsService.Callback() {
                /**
                 * 短信相关的操作：发送成功和登录成功
                 */
                @Override
                public void onSmsSuccess() {

                }

                @Override
                public void onLoginSuccess(UserCredentialsInternal credentials) {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().hideLoading();
                        // Stored before bindPayAccount because getBindParams reads it while
                        // building the request.
                        userCredentials = credentials;
                        // The login ssn is what the base flow sends as the urs identity.
                        bindPayAccount(credentials.ssn);
                    } else {
                        exitError("FC0302", "SDK内部出现错误退出");
                    }
                }

                @Override
                public void onError(String code, Object value) {
                    if (viewRef.get() == null) {
                        exitError("FC0302", "SDK内部出现错误退出");
                    } else {
                        viewRef.get().hideLoading();
                        // The loading state is cleared before the error is shown, so the user can
                        // retry.
                        viewRef.get().showVerifySmsError(code, value);
                    }
                }
            });
        }
    }

    @Override
    JSONObject getBindParams(String urs) {
        JSONObject jo = super.getBindParams(urs);
        LogicUtil.jsonPut(jo, "challengeType", "ursToken");
        // Adds the login token and login id from the stored credentials, along with challengeType
        // "ursToken", to the encrypted account from the base class.
        LogicUtil.jsonPut(jo, "loginToken", userCredentials.loginToken);
        LogicUtil.jsonPut(jo, "loginId", userCredentials.loginId);
        return jo;
    }

    @Override
    boolean needSetShortPwd() {
        // Turns on the short password check that onBindSuccess runs after a successful bind.
        return true;
    }

    interface View extends BaseBindAccountPresenter.View {
        void showVerifySmsError(String code, Object value);
    }
}
