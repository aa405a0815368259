/*
 * Sends an SMS code through the service registered on the proxy manager. The view is held through
 * a weak reference, and loading is shown or hidden only while the view is still alive. Success
 * goes to the caller's callback, login success is ignored, and errors go to the error helper with
 * the view's activity, or null once the view is gone.
 */
package com.netease.epay.sdk.bindurs.ui;

import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IUrsService;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epaysdk.sac.urs.UrsErrorHelper;
import com.netease.epaysdk.sac.util.EpayUrsUtil;

import java.lang.ref.WeakReference;

public class SendUrsSmsBiz<V extends BaseBindAccountPresenter.View> {

    protected final WeakReference<V> viewRef;

    private SendUrsSmsBiz(WeakReference<V> viewRef) {
        this.viewRef = viewRef;
    }

    /**
     * Wraps the given reference without copying it; the view type is not checked at this call.
     */
    public static <V> SendUrsSmsBiz of(WeakReference<V> viewRef) {
        return new SendUrsSmsBiz(viewRef);
    }

    void sendUrsSms(String mobile, final SendUrsSmsCallback callback) {
        if (viewRef.get() != null) {
            viewRef.get().showLoading();
        }
        // The handler is registered again on each call, built from the current view's activity, so
        // the following visit uses a handler tied to that activity.
        ApiProxyManager.get().register(IUrsService.class, EpayUrsUtil.getUrsHandlerInstance(viewRef.get().getActivity()));
        ApiProxyManager.get().visit(IUrsService.class).sendSms(mobile, new IUrsService.Callback() {
            @Override
            public void onSmsSuccess() {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().hideLoading();
                }
                if (callback != null) {
                    callback.onSendSmsSuccess();
                }
            }

            @Override
            public void onLoginSuccess(UserCredentialsInternal userCredentials) {
            }

            @Override
            public void onError(String code, Object result) {
                if (viewRef.get() != null) {
                    viewRef.get().hideLoading();
                }

                // The error code is turned into a string, so a null code arrives as the text
                // "null".
                UrsErrorHelper.handle(viewRef.get() == null ? null : viewRef.get().getActivity(), String.valueOf(code), result);
            }
        });
    }

    interface SendUrsSmsCallback {
        void onSendSmsSuccess();
    }
}
