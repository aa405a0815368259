/*
 * An IOException with a separate code, so it can be thrown through OkHttp interceptors. The
 * message joins code and text; for example, "E1" and "timeout" give "E1:timeout".
 */
package com.netease.epay.sdk.base.network.security;

import java.io.IOException;

/**
 * A failure of the security channel, with its code; thrown from the interceptor as an IOException.
 */
public class SecurityChannelException extends IOException {
    private final String code;

    public SecurityChannelException(String code, String message) {
        super(code + ":" + message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
