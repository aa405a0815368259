/*
 * Drives the real-name guide: after card routing succeeds, it posts an empty JSON body to
 * account_bind_urs_quickpay_info.htm and branches on the reply. A bound result passes token and
 * nonce to switchLoginAccount. An unbound result hands the mobile info to the view's gotoUrsLogin.
 * An unhandled failure forwards the server's retcode and retdesc to exitError.
 */
package com.netease.epay.sdk.bindurs.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.bindurs.model.BindUrsQuickpayInfo;
import com.netease.epay.sdk.bindurs.model.MobileAccountInfo;
import com.netease.epay.sdk.model.JsonBuilder;

@SuppressWarnings("ALL")
public class BindAccountRealNamePresenter extends BaseBindAccountPresenter<BindAccountRealNamePresenter.View> {

    interface View extends BaseBindAccountPresenter.View {
        void gotoUrsLogin(MobileAccountInfo info);
    }

    public BindAccountRealNamePresenter(View view) {
        super(view);
        // The view supplies the activity, so the controller is attached before any request can be
        // made.
        controller.attachActivity(getActivity());
    }


    /**
     * 查询 URS 绑定信息：已绑定则切换登录账户，否则跳转 URS 登录
     */
    public void bindUrsAccountOrGetBankPhone() {

        HttpClient.startRequest("account_bind_urs_quickpay_info.htm", new JsonBuilder().build(), false,
                getActivity(), new AbsNetCallback<BindUrsQuickpayInfo>() {

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        // 业务结果回调
                        exitError(response.retcode, response.retdesc);
                    }

                    @Override
                    public void success(FragmentActivity activity, BindUrsQuickpayInfo response) {
                        if (response.bindResult) { // 绑urs
                            switchLoginAccount(response.token, response.nonce);
                        } else {
                            // The view is held weakly, so it is checked first; if it is gone, the
                            // unbound case ends without any callback.
                            if (viewRef.get() != null) {
                                viewRef.get().gotoUrsLogin(response.mobileInfo);
                            }
                        }

                    }
                }, true);
    }

    @Override
    boolean needSetShortPwd() {
        return true;
    }
}
