/*
 * The caller supplies a ResponseConvertor that turns the raw string into T. convert may throw, and
 * failures arrive as code and message strings.
 */
package com.netease.epay.sdk.base.network;

/**
 * A request answered without the SDK's parsing, loading or errors: the reply is converted by the
 * caller.
 */
public interface SilentCallback<T> {
    void onSuccess(T t);

    void onFailure(String errorCode, String errorMessage);

    ResponseConvertor<T> responseConvertor();

    interface ResponseConvertor<T> {
        T convert(String result) throws Exception;
    }
}
