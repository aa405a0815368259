package com.netease.epay.sdk.base.network.netpreintercepter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.INetCallback;

/**
 * H5网络请求前置拦截器接口
 * 用于在开始调用h5是进行特殊处理，并可根据需要阻止请求继续执行
 */
public interface RequestInterceptor {

    /**
     * 判断H5网络请求是否需要被拦截
     * @param rpcName h5请求的resultId
     * @param params 请求参数
     * @return 如果需要拦截则返回true，否则返回false
     */
    boolean shouldIntercept(String rpcName, Object params);

    /**
     * 拦截H5请求的处理方法
     * @param rpcName h5请求的resultId
     * @param params 请求参数
     * @param fragmentHost 当前的FragmentActivity，可用于显示UI等操作
     * @param callback 拦截处理完成后的回调
     */
    void intercept(String rpcName, Object params, FragmentActivity fragmentHost, InterceptCallback callback);

    /**
     * 拦截回调接口
     */
    abstract class InterceptCallback {
        /**
         * The network callback of the request being checked, so an interceptor can report straight
         * to it.
         */
        public final INetCallback originalCallback;

        /**
         * Each interceptor must call exactly one of the two methods below, or the chain of later
         * interceptors stops.
         */
        public InterceptCallback(INetCallback originalCallback) {
            this.originalCallback = originalCallback;
        }

        /**
         * 拦截成功完成，请求将继续执行
         */
        public abstract void onInterceptSuccess();

        /**
         * 拦截失败，请求将被取消并通知网络回调
         */
        public abstract void onInterceptFailure(String errorCode, String errorMessage);
    }
}
