/*
 * Presenter base for binding a payment account to a login identity, holding its view weakly and
 * sending every exit or finish event through the controller registered as "queryAccountBind".
 * bindPayAccount records the display and encrypted account ids on the controller, then posts the
 * encrypted account to account_bind_urs.htm. A returned token is passed into the "register" route
 * by switchLoginAccount, and a successful register result reaches onBindSuccess. onBindSuccess
 * either finishes at once or first checks the short password through get_account_info.htm and, if
 * needed, the "setPwd" route. Bind failures either show a dialog by retcode, reopen the entrance
 * action's view, or exit with the server's code. Subclasses shape the request by overriding
 * getBindParams and turn on the short password check through needSetShortPwd.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AES;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.bindurs.QueryAccountBindInfoController;
import com.netease.epay.sdk.bindurs.model.BindUrsAccountResp;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Generic over the view type so a subclass can require an extended view interface and still reach
 * it through viewRef.
 */
public class BaseBindAccountPresenter<T extends BaseBindAccountPresenter.View> {

    /**
     * Weak so the presenter does not keep the activity alive; get() can return null once the view
     * is gone, which is why most paths check it before use.
     */
    protected final WeakReference<T> viewRef;
    /**
     * Looked up by route name and cast, so it must be a QueryAccountBindInfoController; exits,
     * success and completion all end in its deal method.
     */
    protected final QueryAccountBindInfoController controller;

    public BaseBindAccountPresenter(T view) {
        viewRef = new WeakReference<>(view);
        controller = (QueryAccountBindInfoController) ControllerRouter.getController("queryAccountBind");
    }

    /**
     * Queries account info. If a short password exists, it sets the global BaseData flag and
     * finishes; otherwise it routes to password setup. If accountInfo is null, nothing is
     * dispatched.
     */
    private void checkShortPwd() {
        HttpClient.startRequest("get_account_info.htm", new JsonBuilder().build(), false, getActivity(), new NetCallback<AccountInfoDto>() {
            @Override
            public void success(FragmentActivity FragmentActivity, AccountInfoDto data) {
                if (data.accountInfo != null) {
                    if (data.accountInfo.hasShortPwd) {
                        BaseData.hasShortPwd = true;
                        doSucess();
                    } else {
                        gotoSetShortPwd();
                    }
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity FragmentActivity, NewBaseResponse baseResponse) {
                // A failed lookup does not block the flow: it finishes as if the password existed,
                // but leaves BaseData.hasShortPwd untouched.
                doSucess();
            }


            // Sends the same completion event that onBindSuccess sends when no password check is
            // needed.
            void doSucess() {
                controller.deal(new BaseEvent("000000", "", BaseBindAccountPresenter.this.getActivity()));
            }
        });
    }

    /**
     * The setup result is ignored, so the controller gets the completion event whether or not a
     * password was set.
     */
    private void gotoSetShortPwd() {
        ControllerRouter.route("setPwd", getActivity(), ControllerJsonBuilder.getSetPwdJson(false, false, null, 1), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                controller.deal(new BaseEvent("000000", "", getActivity()));
            }
        });
    }

    private void showBindSuccessTip() {
        // Uses the activity that FrameworkActivityManager reports as current, not the view's
        // activity, so the toast does not depend on viewRef.
        ToastUtil.show(FrameworkActivityManager.getInstance().currentActivity(), "登录成功");
    }

    /**
     * urs is the login identity the account is bound to; the request body comes from
     * getBindParams(urs), which subclasses extend.
     */
    void bindPayAccount(String urs) {

        // Without a view there is no activity or account ids to send, so the flow exits with the
        // same code as exitByExitAbnormal.
        if (viewRef.get() == null) {
            exitByExitAbnormal();
            return;
        }

        // Stored before the request so the controller already holds both ids when a later step
        // reads them.
        controller.updateBindAccountId(urs, viewRef.get().getDisplayAccountId(), viewRef.get().getEncryptMobileAccount());

        HttpClient.startRequest("account_bind_urs.htm", getBindParams(urs), false, viewRef.get().getActivity(),
                new NetCallback<BindUrsAccountResp>() {
                    @Override
                    public void success(FragmentActivity activity, BindUrsAccountResp resp) {
                        // The result is reported to the view before the token check, so an empty
                        // token still counts as a successful bind in tracking.
                        onBindResult(clientRequestId, true, null);
                        // The token becomes the register route's epayToken; without it the flow
                        // cannot continue and exits with FC2501.
                        if (resp != null && !TextUtils.isEmpty(resp.token)) {
                            switchLoginAccount(resp.token, resp.nonce);
                        } else {
                            exitError("FC2501", "返回token为空");
                        }
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse baseResponse) {
                        onBindResult(clientRequestId, false, baseResponse);
                        // Three retcodes get their own dialogs; any other failure falls through to
                        // the default handling below.
                        if ("050025".equals(baseResponse.retcode)) {
                            showBindRiskBlockDialog(activity, baseResponse.retdesc);
                        } else if ("069054".equals(baseResponse.retcode)) {
                            showTerminalDialog(activity, baseResponse);
                        } else if ("069081".equals(baseResponse.retcode)) {
                            showRealNameNotMatchDialog(activity, baseResponse.retdesc);
                        } else {
                            // When this view is gone or hidden, showCurrentViewAgain tries to
                            // bring back the entrance action's view, or exits; the default failure
                            // handling still runs after it.
                            if (viewRef.get() == null || !viewRef.get().isViewVisible()) {
                                showCurrentViewAgain(baseResponse);
                            }
                            super.onUnhandledFail(activity, baseResponse);
                        }
                    }

                    @Override
                    public void onRiskBlock(FragmentActivity activity, NewBaseResponse baseResponse) {
                        // For these three codes the user returns to the bind view instead of the
                        // default risk-block handling.
                        if ("069056".equals(baseResponse.retcode)
                                || "050002".equals(baseResponse.retcode)
                                || "050025".equals(baseResponse.retcode)) {
                            showCurrentViewAgain(baseResponse);
                        } else {
                            super.onRiskBlock(activity, baseResponse);
                        }
                    }

                    // The right button opens the epay app's security page or falls back to the
                    // download URL; the left button has no override here, so its behaviour is
                    // TwoBtnFragCallback's default.
                    private void showBindRiskBlockDialog(FragmentActivity activity, String msg) {
                        final TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoBtnFragCallback() {

                            @Override
                            public String getMsg() {
                                return msg;
                            }

                            @Override
                            public String getLeft() {
                                return "更换其他账号";
                            }

                            @Override
                            public String getRight() {
                                return "前往申诉";
                            }

                            @Override
                            public void rightClick() {
                                AppUtils.goEpayAppOrFallbackUrl(BaseBindAccountPresenter.this.getActivity(), "epay163://epay.163.com/security", BaseData.epayAppDownloadURL);
                            }
                        });
                        LogicUtil.showFragmentWithConfig(fragment, "TwoButtonMessageFragment#risk", BaseBindAccountPresenter.this.getActivity(), false, true);
                    }

                    // The right button hands control back to the view to enter a different
                    // account; the left button exits with the same code as exitByCancel.
                    void showRealNameNotMatchDialog(FragmentActivity activity, String msg) {
                        final TwoButtonMessageFragment fragment = TwoButtonMessageFragment.getInstance(new TwoBtnFragCallback() {

                            @Override
                            public String getMsg() {
                                return msg;
                            }

                            @Override
                            public String getLeft() {
                                return "取消";
                            }

                            @Override
                            public String getRight() {
                                return "更换其他手机号";
                            }

                            @Override
                            public void rightClick() {
                                // Without a view there is nothing to reset, so the flow exits with
                                // the abnormal-exit code.
                                if (viewRef != null && viewRef.get() != null) {
                                    viewRef.get().onChangeAccountClick();
                                } else {
                                    exitError("FC0302", "SDK内部出现错误退出");
                                }
                            }

                            @Override
                            public void leftClick() {
                                exitError("FC0000", "用户手动退出该业务");
                            }
                        });
                        LogicUtil.showFragmentWithConfig(fragment, "TwoButtonMessageFragment#notmatch", BaseBindAccountPresenter.this.getActivity(), false, true);
                    }

                    // Single-button notice whose only action ends the flow with the server's
                    // retcode and retdesc.
                    private void showTerminalDialog(FragmentActivity activity, NewBaseResponse baseResponse) {
                        TitleMessageFragment fragment = new TitleMessageFragment.Builder()
                                .setMsg(baseResponse.retdesc)
                                .setBtnContent("我知道了")
                                .setCallback(() -> exitByResponse(baseResponse))
                                .build();
                        LogicUtil.showFragmentKeepAll(fragment, fragment.getClass().getSimpleName(), activity);
                    }


                    // Finds the topmost CommonEntranceActivity. If it is running a
                    // QueryAccoutBindInfoAction, that action is shown again and the flow stays
                    // open; otherwise it exits with the server's code and description.
                    private void showCurrentViewAgain(NewBaseResponse baseResponse) {
                        Activity currentSdkActivity = FrameworkActivityManager.getInstance().findFirstTop(i -> i instanceof CommonEntranceActivity);
                        if (currentSdkActivity instanceof CommonEntranceActivity) {
                            Object action = ((CommonEntranceActivity) currentSdkActivity).getAction();
                            if (action instanceof QueryAccoutBindInfoAction) {
                                ((QueryAccoutBindInfoAction) action).showAgain();
                                return;
                            }
                        }
                        exitError(baseResponse.retcode, baseResponse.retdesc);
                    }

                    private void exitByResponse(NewBaseResponse baseResponse) {
                        exitError(baseResponse.retcode, baseResponse.retdesc);
                    }
                }, true);
    }

    /**
     * frid is the callback's clientRequestId, forwarded so the view can tag its tracking; it does
     * nothing when the view is gone.
     */
    void onBindResult(String frid, boolean success, NewBaseResponse baseResponse) {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().bindResult(frid, success, baseResponse);
        }
    }

    void exitByCancel() {
        exitError("FC0000", "用户手动退出该业务");
    }

    void exitByExitAbnormal() {
        exitError("FC0302", "SDK内部出现错误退出");
    }

    /**
     * Every exit helper funnels here. The event's activity comes from getActivity, so it is null
     * once the view has been released.
     */
    protected void exitError(String code, String msg) {
        controller.deal(new BaseEvent(code, msg, getActivity()));
    }

    /**
     * Returns null when the weak reference has been cleared, rather than throwing.
     */
    protected FragmentActivity getActivity() {
        return viewRef.get() == null ? null : viewRef.get().getActivity();
    }

    /**
     * The agreement list shown to the user comes from the controller, not from the view.
     */
    List<SignAgreementInfo> getAgreementInfo() {
        return controller.getRegisterAgreements();
    }

    /**
     * 将用户填写的支付账号用当前业务的 aesKey 加密，并做 Base64 编码
     * @param accountInput 用户填写的支付账号
     */
    JSONObject getBindParams(String accountInput) {
        JSONObject jo = new JsonBuilder().build();
        // The AES key is derived from the top controller bus, and the cipher bytes are
        // Base64-encoded so they fit in a JSON string.
        byte[] bindAccountCipher = AES.encode(accountInput, DigestUtil.getAesKey(ControllerRouter.getTopBus()));
        String bindAccountEncode = SdkBase64.encode(bindAccountCipher);
        LogicUtil.jsonPut(jo, "bindAccount", bindAccountEncode);
        return jo;
    }

    /**
     * Hook that defaults to skipping the short password check; a subclass returns true to run
     * checkShortPwd after binding.
     */
    boolean needSetShortPwd() {
        return false;
    }

    /**
     * The bind response's token and nonce become the register request's epayToken and
     * reRegisterSalt. A successful result continues to onBindSuccess, a failed one exits with its
     * code, and a null result dispatches nothing.
     */
    void switchLoginAccount(String token, String nonce) {
        // 进行后续的注册流程
        JSONObject registJo = ControllerJsonBuilder.getRegisterJson(false, true);
        LogicUtil.jsonPut(registJo, "epayToken", token);
        LogicUtil.jsonPut(registJo, "reRegisterSalt", nonce);
        ControllerRouter.route("register", getActivity(), registJo, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult != null) {
                    if (controllerResult.isSuccess) {
                        onBindSuccess();
                    } else {
                        exitError(controllerResult.code, controllerResult.msg);
                    }
                }
            }
        });
    }

    /**
     * 绑定成功后，处理不同ui框架的后续逻辑
     */
    protected void onBindSuccess() {
        showBindSuccessTip();
        // The controller's bind-support flag is updated before either completion path runs, so it
        // is already set when deal is called.
        controller.updateSupportBindAcountFlag();
        if (needSetShortPwd()) {
            checkShortPwd();
        } else {
            controller.deal(new BaseEvent("000000", "", getActivity()));
        }
    }

    /**
     * 绑定流程中界面需要提供的能力
     */
    interface View {
        FragmentActivity getActivity();

        /**
         * 本地显示的绑定的支付账号
         */
        String getDisplayAccountId();

        /**
         * 加密的手机号账号，无预置信息时为输入的手机号
         */
        String getEncryptMobileAccount();

        /**
         * No-op defaults let a view override only the callbacks it needs; the base presenter
         * itself calls only bindResult, isViewVisible and onChangeAccountClick.
         */
        default void showLoading() {
        }

        default void hideLoading() {
        }

        /**
         * Called once per bind response, with a null baseResponse on success and the failing
         * response otherwise.
         */
        default void bindResult(String frid, boolean success, NewBaseResponse baseResponse) {
        }

        /**
         * view是否可见
         */
        boolean isViewVisible();

        /**
         * Called from the real-name mismatch dialog to let the user enter another account.
         */
        default void onChangeAccountClick() {
        }
    }
}
